// Stand-in for the platform: the columns of an in-memory data set.
package kd.bos.algo;

public class RowMeta {
    private final Field[] fields;

    public RowMeta(Field... fields) {
        this.fields = fields;
    }

    public int getFieldIndex(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("no column " + name);
    }
}
