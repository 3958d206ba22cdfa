// Stand-in for the platform: a selected list row (pk and name).
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;
    private String name;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public ListSelectedRow(Object primaryKeyValue, String name) {
        this.primaryKeyValue = primaryKeyValue;
        this.name = name;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return String.valueOf(primaryKeyValue);
    }
}
