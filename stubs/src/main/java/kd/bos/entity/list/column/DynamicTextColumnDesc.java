// Stand-in for the platform: a computed text list column.
package kd.bos.entity.list.column;

public class DynamicTextColumnDesc extends AbstractColumnDesc {
    public DynamicTextColumnDesc(String key, String fieldKey) {
        super(key, fieldKey);
    }
}
