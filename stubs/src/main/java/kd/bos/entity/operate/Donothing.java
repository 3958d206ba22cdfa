// Stand-in for the platform: an operation that does no work of its own (keys "donothing...").
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {
    public Donothing(String operateKey, OperateOption option, IFormView view, ListSelectedRowCollection selected) {
        super(operateKey, option, view, selected);
    }
}
