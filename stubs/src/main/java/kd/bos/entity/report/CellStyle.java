// Stand-in for the platform: the style of one cell of a grid.
package kd.bos.entity.report;

public class CellStyle {
    private String backColor;
    private String fieldKey;
    private int row;

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setRow(int row) {
        this.row = row;
    }
}
