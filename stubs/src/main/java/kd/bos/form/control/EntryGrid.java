// Stand-in for the platform: the grid of an entry (focus, selection, row clicks).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends Control {
    private final EntryState entryState = new EntryState(this);
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public EntryGrid(String key, FormView view) {
        super(key, view);
    }

    public String getEntryKey() {
        return getKey();
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public int getRowCount() {
        return getView().getModel() == null ? 0 : getView().getModel().getEntryRowCount(getKey());
    }

    public int[] getSelectRows() {
        return entryState.getSelectedRows();
    }

    /** Selects the rows; the first one gets the focus. */
    public void selectRows(int... rows) {
        entryState.setSelectedRows(rows);
        if (rows.length > 0) {
            entryState.setFocusRow(rows[0]);
        }
    }

    public void addRowClickListener(RowClickEventListener listener) {
        if (!rowClickListeners.contains(listener)) {
            rowClickListeners.add(listener);
        }
    }

    /** Focuses and selects the row, then tells the row-click listeners. */
    public void entryRowClick(int row) {
        if (row >= 0) {
            selectRows(row);
        }
        RowClickEvent evt = new RowClickEvent(this, row);
        for (RowClickEventListener l : new ArrayList<>(rowClickListeners)) {
            l.entryRowClick(evt);
        }
    }
}
