/*
 * Edit plugin for combined staffing dimensions. The combdim multi-select picker is narrowed to
 * records whose iscombdim is 0, and every operation first flags the current record as combined by
 * setting iscombdim to true. After a successful save, the parent view, if there is one, is
 * refreshed. Once data is bound, the combdim field is disabled when the record is already
 * referenced elsewhere.
 */
package kd.hr.haos.formplugin.web.staff.form;

import java.util.EventObject;
import java.util.Map;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.constants.staff.DimensionConstants;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 人编组合维度扩展插件
 */
public class OrgStaffCombDimensionEdit extends HRDataBaseEdit implements BeforeF7SelectListener, DimensionConstants {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The cast assumes combdim is a multi-basedata field; any other control type throws here.
        Control combdimEdit = this.getView().getControl("combdim");
        ((MulBasedataEdit)combdimEdit).addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent)
    {
        // The listener is attached only to combdim, but the name check keeps the filter off any
        // other property.
        if (HRStringUtils.equals("combdim", beforeF7SelectEvent.getProperty().getName())) {
            beforeF7SelectEvent.addCustomQFilter(new QFilter("iscombdim", "=","0"));}
}

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // This runs before every operation key, not only save, so the flag is set whatever
        // operation is triggered.
        IDataModel model = this.getModel();

        // 设置组合维度
        model.setValue("iscombdim", true);
    }




    /**
     * 处理操作之后的监听事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        super.afterDoOperation(afterDoOperationEventArgs);
        if ("save".equals(afterDoOperationEventArgs.getOperateKey()) &&
                afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // A form opened without a parent has nothing to refresh.
            if(this.getView().getParentView() == null)
                return;
            this.getView().getParentView().invokeOperation("refresh");
            // Sending the parent's queued actions lets the client show the refreshed data.
            getView().sendFormAction(getView().getParentView());
        }
    }

    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setFieldLocked();
    }


    /***
     * 设置组合维度是否被引用，如果被引用，则对组合维度字段设置不可编辑
     */
    private void setFieldLocked() {

       // An id of 0 means a new, unsaved record, which cannot be referenced yet.
       Long id = this.getModel().getDataEntity().getLong("id");

       // 新增
       if (id == 0){return;}

        boolean isReferenced = isReferenced("haos_dynamicdimension",id);

        if(isReferenced){
            this.getView().setEnable(false, "combdim");
        }
    }


    /**
     * 判断该条数据，是否被引用
     * @param entityId 实体
     */
    private boolean isReferenced(String entityId,Long id) {
        if(id == 0){ return false;}

        BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
        // Draft data that points at the record also counts as a reference.
        checker.setDraftValidReference(true);
        Object[] ids = new Object[] { id };
        BasedataEntityType baseEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(entityId);
        Map<Object, BaseDataCheckRefrenceResult> checkResult = checker.checkRef(baseEntityType, ids);
        // Any entry in the map means at least one referrer; for example, checking id 5 with one
        // referencing record gives a one-entry map and therefore true.
        return !checkResult.isEmpty();
    }
}
