// Stand-in for the platform: a date or date-time field property.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
    public DateTimeProp(String name, String fieldType) {
        super(name, fieldType);
    }
}
