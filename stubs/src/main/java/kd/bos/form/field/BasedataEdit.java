// Stand-in for the platform: the edit control of a base-data field (lookup listeners).
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> beforeF7SelectListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterF7SelectListeners = new ArrayList<>();
    private QFilter searchFilter;

    public BasedataEdit(String key, FormView view) {
        super(key, view);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        if (!beforeF7SelectListeners.contains(listener)) {
            beforeF7SelectListeners.add(listener);
        }
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        if (!afterF7SelectListeners.contains(listener)) {
            afterF7SelectListeners.add(listener);
        }
    }

    public List<BeforeF7SelectListener> getBeforeF7SelectListeners() {
        return beforeF7SelectListeners;
    }

    public List<AfterF7SelectListener> getAfterF7SelectListeners() {
        return afterF7SelectListeners;
    }

    /** The filter of the text typed into the field (null when the lookup was opened by its button). */
    public QFilter getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(QFilter searchFilter) {
        this.searchFilter = searchFilter;
    }
}
