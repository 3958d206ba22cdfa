// Stand-in for the platform: the grid of a tree entry (cell styles).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.report.CellStyle;
import kd.bos.form.FormView;

public class TreeEntryGrid extends EntryGrid {
    private final List<CellStyle> cellStyles = new ArrayList<>();

    public TreeEntryGrid(String key, FormView view) {
        super(key, view);
    }

    public void setCellStyle(List<CellStyle> styles) {
        cellStyles.addAll(styles);
    }
}
