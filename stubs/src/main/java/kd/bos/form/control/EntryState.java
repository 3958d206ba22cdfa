// Stand-in for the platform: the focus row and selected rows of an entry grid.
package kd.bos.form.control;

public class EntryState {
    private final EntryGrid grid;
    private int focusRow = -1;
    private int[] selectedRows = new int[0];

    public EntryState(EntryGrid grid) {
        this.grid = grid;
    }

    /** The focused row; the first row when none was focused, -1 when there are no rows. */
    public int getFocusRow() {
        int n = grid.getRowCount();
        return focusRow >= 0 && focusRow < n ? focusRow : (n > 0 ? 0 : -1);
    }

    public void setFocusRow(int focusRow) {
        this.focusRow = focusRow;
    }

    public int[] getSelectedRows() {
        return selectedRows.clone();
    }

    public void setSelectedRows(int[] selectedRows) {
        this.selectedRows = selectedRows.clone();
    }

    public void reset() {
        focusRow = -1;
        selectedRows = new int[0];
    }
}
