// Stand-in for the platform: one column of a saved grid configuration.
package kd.bos.entity.operate;

public class GridConfigurationRow {
    private String fieldKey;
    private int colWidth;
    private boolean freeze;
    private boolean hide;
    private String textAlign;

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }
}
