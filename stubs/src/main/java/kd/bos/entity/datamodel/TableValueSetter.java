// Stand-in for the platform: field values for a batch of new entry rows.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {
    private final List<String> fields = new ArrayList<>();
    private final List<List<Object>> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    /** Adds a field column; the values go to rows 0, 1, ... */
    public void addField(String field, Object... values) {
        int col = fields.size();
        fields.add(field);
        for (int i = 0; i < values.length; i++) {
            while (rows.size() <= i) {
                rows.add(new ArrayList<>());
            }
            List<Object> row = rows.get(i);
            while (row.size() < col) {
                row.add(null);
            }
            row.add(values[i]);
        }
    }

    /** Adds a row with values in field order. */
    public void addRow(Object... values) {
        rows.add(new ArrayList<>(Arrays.asList(values)));
    }

    public List<String> getFields() {
        return fields;
    }

    public int getCount() {
        return rows.size();
    }

    public Object getValue(int row, int col) {
        List<Object> r = rows.get(row);
        return col < r.size() ? r.get(col) : null;
    }
}
