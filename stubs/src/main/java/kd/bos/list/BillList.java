// Stand-in for the platform: the list control of a list view (bill form id, focused row).
package kd.bos.list;

import kd.bos.form.FormView;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private String billFormId;
    private Object focusRowPkId;

    public BillList(String key, FormView view) {
        super(key, view);
    }

    public String getBillFormId() {
        return billFormId != null ? billFormId : getView().getEntityId();
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public void setFocusRowPkId(Object focusRowPkId) {
        this.focusRowPkId = focusRowPkId;
    }
}
