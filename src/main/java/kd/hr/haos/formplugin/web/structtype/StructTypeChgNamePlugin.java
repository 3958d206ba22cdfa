/*
 * Shows a popup that renames one haos_otherstructtype record, whose key arrives as the "pkid"
 * custom parameter. The current name is shown in "bchgname" and the new one is entered in
 * "achgname". Before any operation it checks rename permission and rejects a name that another
 * record already uses. After a successful "btnsave" it writes the new name to the record and to
 * records with the same key in hbss_teamtype, haos_otclassify and hbss_numberprefix. It then
 * renames the number-prefix metadata and the menu and refreshes the parent view.
 */
package kd.hr.haos.formplugin.web.structtype;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.StructProjectPermUitl;
import kd.hr.haos.business.domain.repository.CommonRepository;
import kd.hr.haos.business.meta.StructClassHelper;
import kd.hr.haos.business.util.EntityMetadataUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * @explain：架构类型-变更名称表单
 */
public class StructTypeChgNamePlugin extends HRDynamicFormBasePlugin {

    private static final String CLOSETIP = "closetip";
    /**
     * One static helper shared by all instances of this form.
     */
    private static final HRBaseServiceHelper NUMBERPREFIX_HELPER = new HRBaseServiceHelper("hbss_numberprefix");

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Clicking the close vector hides the "tipflex" panel.
        Vector closeTip = this.getControl(CLOSETIP);
        closeTip.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (CLOSETIP.equals(key)) {
            this.getView().setVisible(Boolean.FALSE, "tipflex");
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Object pkid = showParameter.getCustomParam("pkid");
        DynamicObject structTypeDy = CommonRepository.queryDynamicObjectByPk("haos_otherstructtype", "",pkid);
        ILocaleString name = structTypeDy.getLocaleString("name");
        // Shows the current name as the before-change value.
        this.getModel().setValue("bchgname", name);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The permission check runs for every operation passed through this hook, not only save.
        if (!StructProjectPermUitl.checkSturctTypeCngName()) {
            getView().showErrorNotification(ResManager.loadKDString("无“架构类型”的“变更名称”权限，请联系管理员。", "StructTypeListPlugin_5",
                "hrmp-haos-formplugin"));
            args.setCancel(true);
            return;
        }
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        Object pkid = showParameter.getCustomParam("pkid");
        ILocaleString localName = getModel().getDataEntity().getLocaleString("achgname");

        // Compares against the current-locale value only, and excludes the record itself, so
        // keeping its own name passes.
        QFilter filter = new QFilter("id","!=", pkid).and("name", "=", localName.getLocaleValue());
        DynamicObject dy = CommonRepository.queryDynamicObject("haos_otherstructtype", "", new QFilter[]{filter});
        if (dy != null) {
            // Reports the number of the record found and cancels the operation.
            getView().showErrorNotification(String.format(ResManager.loadKDString("变更名称与编码为“%s”的名称相同。", "StructTypeListPlugin_2", "hrmp-haos-formplugin"), dy.getString("number")));
            args.setCancel(true);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // A missing or failed result skips all name propagation.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        if ("btnsave".equals(operateKey)) {
            // 架构类型名称跟随修改,其他和他相关的名称也跟随修改
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            Object pkid = showParameter.getCustomParam("pkid");
            // Reloads the record so that only its name is changed before updating.
            DynamicObject structTypeDy = CommonRepository.queryDynamicObjectByPk("haos_otherstructtype", "",pkid);
            Object name = this.getModel().getValue("achgname");
            structTypeDy.set("name", name);
            CommonRepository.updateDynamicObject("haos_otherstructtype", structTypeDy);

            // The same numeric key is used to find the related team type, classification and
            // number-prefix records.
            Long pk = Long.valueOf(pkid.toString());
            updateRelateName("hbss_teamtype",name,pk);
            updateRelateName("haos_otclassify",name,pk);
            DynamicObject numberPrefixDy = NUMBERPREFIX_HELPER.queryOne("name,numberprefix", pk);
            if (numberPrefixDy != null){
                numberPrefixDy.set("name", name);
                NUMBERPREFIX_HELPER.updateOne(numberPrefixDy);

                String numberPrefix = numberPrefixDy.getString("numberprefix");
                ILocaleString chgNameLocal = getModel().getDataEntity().getLocaleString("achgname");
                // Metadata is renamed only when both the current-locale new name and the stored
                // prefix are non-empty.
                if (chgNameLocal != null && StringUtils.isNotEmpty(chgNameLocal.getLocaleValue()) && StringUtils.isNotEmpty(numberPrefix)) {
                    // 改变编码前缀配置的元数据名
                    StructClassHelper.changeMetaName(numberPrefix, chgNameLocal.getLocaleValue());
                }
            }

            // 修改菜单名称
            EntityMetadataUtils.chgMenuName(getView());

            // The refresh happens only when the form was opened from a parent view.
            if (getView().getParentView() != null) {
                getView().getParentView().invokeOperation("refresh");
                // 刷新父页面
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

    /**
     * Loads the record with the given key from the entity and, if it exists, overwrites its name;
     * if no record is found, nothing happens.
     */
    private static void updateRelateName(String entity, Object name,Long pkId){
        HRBaseServiceHelper helper =new HRBaseServiceHelper(entity);
        DynamicObject dynamicObject = helper.queryOne("number,name", pkId);
        if(dynamicObject!=null) {
            dynamicObject.set("name", name);
            helper.updateOne(dynamicObject);
        }
    }
}
