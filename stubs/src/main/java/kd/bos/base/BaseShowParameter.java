// Stand-in for the platform: the parameters a base-data or bill form is shown with (record pk).
package kd.bos.base;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    @Override
    public String toString() {
        return super.toString() + (pkId == null ? "" : " pk=" + pkId);
    }
}
