// Stand-in for the platform: an operation run on a form or list (with the list selection).
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {
    private final ListSelectedRowCollection listSelectedData;
    private final ListSelectedRow listFocusRow;

    public FormOperate(String operateKey, OperateOption option, IFormView view, ListSelectedRowCollection selected) {
        super(operateKey, option, view);
        this.listSelectedData = selected == null ? new ListSelectedRowCollection() : selected;
        this.listFocusRow = listSelectedData.isEmpty() ? null : listSelectedData.get(0);
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public ListSelectedRow getListFocusRow() {
        return listFocusRow;
    }
}
