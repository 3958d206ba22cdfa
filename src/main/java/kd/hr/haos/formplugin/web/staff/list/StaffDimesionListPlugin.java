/*
 * List plugin for staff dimensions that opens combined dimensions in their own modal form. After a
 * successful addcomb operation it opens haos_combdimension in add-new mode. Clicking a hyperlink
 * on a row whose dimension has iscombdim set cancels the default opening and opens that form in
 * edit mode for the row's id. Other rows keep the default hyperlink behaviour.
 */
package kd.hr.haos.formplugin.web.staff.list;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.hr.haos.business.domain.repository.staff.StaffDimensionRepository;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class StaffDimesionListPlugin extends HRDataBaseList {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if (operateKey.equals("addcomb") && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            openCombDimPage(OperationStatus.ADDNEW, null);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
        Object primaryKeyValue = list.getFocusRowPkId();

        // The focused row key is cast to Long, so the list's primary key must be a long id.
        DynamicObject dimension = StaffDimensionRepository.getInstance().getDimensionById((Long) primaryKeyValue);

        if (dimension != null && dimension.getBoolean("iscombdim")) {
            args.setCancel(true);
            openCombDimPage(OperationStatus.EDIT, dimension.getString("id"));
        }
    }

    private void openCombDimPage(OperationStatus status, String id) {
        BaseShowParameter formShowParameter = new BaseShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(status);
        formShowParameter.setFormId("haos_combdimension");
        formShowParameter.setHasRight(true);

        // In add-new mode no id is passed, so no primary key is set and the form opens empty.
        if (HRStringUtils.isNotEmpty(id)) {
            formShowParameter.setPkId(id);
        }

        this.getView().showForm(formShowParameter);
    }

}
