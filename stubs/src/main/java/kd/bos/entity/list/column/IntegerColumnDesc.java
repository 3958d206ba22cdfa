// Stand-in for the platform: an integer list column.
package kd.bos.entity.list.column;

public class IntegerColumnDesc extends AbstractColumnDesc {
    public IntegerColumnDesc(String key, String fieldKey) {
        super(key, fieldKey);
    }
}
