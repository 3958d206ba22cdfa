// Stand-in for the platform: the event before a lookup list opens (source: the field control).
package kd.bos.form.field.events;

import java.util.EventObject;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent extends EventObject {
    private final IDataEntityProperty property;
    private final FormShowParameter formShowParameter;
    private final int row;
    private final String sourceMethod;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private boolean cancel;

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, FormShowParameter formShowParameter, int row, String sourceMethod) {
        super(source);
        this.property = property;
        this.formShowParameter = formShowParameter;
        this.row = row;
        this.sourceMethod = sourceMethod;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** "click" when opened by the button, "getLookUpList" when typed in the field. */
    public String getSourceMethod() {
        return sourceMethod;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    /**
     * This stub has no setCancel, so isCancel is always false and no listener can stop the lookup,
     * unlike the platform's event, which has one.
     */
    public boolean isCancel() {
        return cancel;
    }
}
