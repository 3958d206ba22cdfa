/*
 * Drives an edit page for one organization's place in a structure project whose id arrives as the
 * "structproject" custom parameter. On bind it reads the organization's structure row and uses it
 * for two things: a root keeps the modify button only when it is a virtual organization, and a
 * non-root must have a parent. Running modify switches the page to edit mode. A successful save
 * puts the new parent's boid and this record's id into the parent view's cache and makes the
 * parent run "searchnode". Parent F7 lookups leave out this organization's subordinates. Import
 * hooks reject repeated virtual-org numbers and clear fields that the source row leaves blank.
 */
package kd.hr.haos.formplugin.web.structproject;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.haos.business.servicehelper.OrgBatchBillHelper;
import kd.hr.haos.business.servicehelper.VirtualOrgHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 组织架构-虚拟组织详情编辑页
 *
 */
public class StructOrgDetailPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Used both as operation keys compared in the operation hooks and as control keys passed to
     * setVisible.
     */
    private static final String MODIFYBTN = "modifybtn";
    private static final String SAVEBTN = "savebtn";

    /**
     * Numbers of virtual-org rows already seen by initImportData; nothing in this class clears it,
     * so repeats are caught across every call on the same plugin instance.
     */
    private Set<String> virtualOrgNumberSet = Sets.newHashSetWithExpectedSize(16);

    @Override
    public void registerListener(EventObject event) {
        // The plugin itself answers beforeF7Select for the parent-org field.
        BasedataEdit parentEdit = this.getView().getControl("struct_parent_org");
        parentEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 存组织的boid
        getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "boid");
        // Keeps the custom parameter added above with the page's cached show parameter.
        getView().cacheFormShowParameter();
        // 默认隐藏“保存”按钮和单选下拉框structName
        this.getView().setVisible(Boolean.FALSE, SAVEBTN, "parent_struct_name");
        String structProjectIdStr = (String) getView().getFormShowParameter().getCustomParam("structproject");
        // With no project the modify button stays visible and the parent field stays optional.
        if(HRStringUtils.isEmpty(structProjectIdStr)){
            return;
        }
        long boId = getView().getModel().getDataEntity().getLong("boid");
        QFilter structProjectFilter = new QFilter("structproject", "=", Long.valueOf(structProjectIdStr));
        QFilter adminOrgFilter = new QFilter("adminorg", "=", boId);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgstruct");
        // Only rows that are initialized, current-version and in effect are considered.
        DynamicObject adminOrgStructDyn = helper.queryOne("adminorg, isroot",
                new QFilter[]{structProjectFilter,
                adminOrgFilter,
                QFilterHelper.createInitFinishedFilter(),
                QFilterHelper.createCurrentVersionDataFilter(),
                QFilterHelper.createEffectingDataFilter()
        });
        boolean isRoot = adminOrgStructDyn.getBoolean("isroot");
        // A root never gets a required parent; for it only the modify button's visibility is
        // decided.
        if (isRoot) {
            // 虚拟组织可修改
            boolean isVirtualOrg = adminOrgStructDyn.getBoolean("adminorg.isvirtualorg");
            if (!isVirtualOrg) {
                getView().setVisible(false, MODIFYBTN);
            }
        } else {
            // 非根组织，上级组织必录
            BasedataEdit structParentOrgEdit = getView().getControl("struct_parent_org");
            structParentOrgEdit.setMustInput(true);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldKey = e.getProperty().getName();
        if (fieldKey.equals("struct_parent_org")) {
            // The new value of the first change decides the displayed long name.
            DynamicObject parentDy = (DynamicObject) e.getChangeSet()[0].getNewValue();
            // Clearing the parent also clears its displayed name.
            if (parentDy == null) {
                this.getModel().setValue("parent_struct_name", null);
                return;
            }
            String structProjectIdStr = (String) getView().getFormShowParameter().getCustomParam("structproject");

            // 上级组织用长名称展示
            String orgLongName = OrgBatchBillHelper.getOrgLongName(parentDy.getLong("id"), new Date(),
                structProjectIdStr);
            this.getModel().setValue("parent_struct_name", orgLongName);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (HRStringUtils.equals(operateKey, SAVEBTN)) {
            OperateOption op = operate.getOption();
            // Passes the page's project parameter, as JSON, to the save operation through the
            // option variable "struct_project_ids".
            op.setVariableValue("struct_project_ids", SerializationUtils.toJsonString(this.getView().getFormShowParameter().getCustomParam("structproject")));
        } else if (HRStringUtils.equals(operateKey, MODIFYBTN)) {
            // Runs before modify executes, so the cache holds the parent boid from before editing,
            // or "" when there is none.
            getView().getParentView().getPageCache().put("oldModifyParentId", getParentIdStr());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        super.afterDoOperation(eventArgs);
        String operateKey = eventArgs.getOperateKey();
        // Failed operations leave visibility and the parent view untouched.
        if (!eventArgs.getOperationResult().isSuccess()) {
            return;
        }
        if (operateKey.equals(MODIFYBTN)) {
            // 点击修改按钮后，状态变成编辑状态，显示保存按钮，显示单选下拉框，隐藏结构名称
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().setVisible(Boolean.TRUE, SAVEBTN, "parent_struct_name");
            this.getView().setVisible(Boolean.FALSE, MODIFYBTN, "struct_name");
        } else if (HRStringUtils.equals(operateKey, SAVEBTN)) {
            // 保存成功后，刷新父页面并定位到上级节点
            getModel().setDataChanged(false);
            IPageCache pageCache = getView().getParentView().getPageCache();
            // The parent searches for the new parent's boid and receives this record's id as the
            // modified node.
            pageCache.put("searchnode", getParentIdStr());
            pageCache.put("modifyNodeId", getModel().getDataEntity().getString("id"));
            getView().getParentView().invokeOperation("searchnode");
            // Pushes the operation just queued on the parent view to the client.
            getView().sendFormAction(getView().getParentView());
        }
    }

    /**
     * Supplies the boid of the selected parent, or "" when none is set, for both parent-cache
     * keys.
     */
    private String getParentIdStr() {
        DynamicObject parentDy = getModel().getDataEntity().getDynamicObject("struct_parent_org");
        if (parentDy == null) {
            return "";
        }
        return parentDy.getString("boid");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String fieldKey = event.getProperty().getName();
        // 上级组织过滤：排除本组织的下级组织
        if ("struct_parent_org".equals(fieldKey)) {
            String structProjectIdStr = (String) getView().getFormShowParameter().getCustomParam("structproject");
            Long structProjectId = HRStringUtils.isEmpty(structProjectIdStr) ? null : Long.valueOf(structProjectIdStr);
            event.getFormShowParameter().setCaption(ResManager.loadKDString("上级组织", "VirtualOrgDetailPlugin_0", "hrmp-haos-formplugin"));
            // Restricts the selector to this single project and hides its project chooser.
            event.getFormShowParameter().setCustomParam("struct_project_ids", SerializationUtils.toJsonString(Collections.singletonList(structProjectIdStr)));
            event.getFormShowParameter().setCustomParam("struct_project_visible", String.valueOf(Boolean.FALSE));
            // The subordinate exclusion applies to every F7 path, both the dialog and typed
            // lookup.
            event.getCustomQFilters().add(new QFilter("id", "not in", this.getSubOrgSet(structProjectId)));
            // For typed lookups only, results are also limited to the project's organizations that
            // match the control's search filter, and then to permitted ones.
            if ("getLookUpList".equals(event.getSourceMethod())) {
                Set<Long> orgSet = VirtualOrgHelper.getStructOrgSet(structProjectId, ((BasedataEdit) event.getSource()).getSearchFilter());
                event.getCustomQFilters().add(new QFilter("id", "in", orgSet));
                // 权限过滤
                VirtualOrgHelper.setPermFilter(event.getCustomQFilters(), structProjectId);
            }
        }
    }

    /**
     * Subordinates of this organization within the project, as of the current date.
     */
    private Set<Long> getSubOrgSet(Long structProjectId) {
        Long orgId = this.getModel().getDataEntity().getLong("boid");
        Date effectDate = HRDateTimeUtils.getNowDate();
        return VirtualOrgHelper.getSubOrgSet(orgId, structProjectId, effectDate);
    }

    public void initImportData(InitImportDataEventArgs initImportDataEventArgs) {
        List<Map<String, Object>> sourceDataList = initImportDataEventArgs.getSourceDataList();
        for (int sourceDataIndex = 0; sourceDataIndex < sourceDataList.size(); sourceDataIndex++) {
            // Copied into an effectively final local so the lambda can use it as the row index.
            int index = sourceDataIndex;
            Map<String, Object> sourceData = sourceDataList.get(index);
            // 虚拟组织
            if (Objects.equals(sourceData.get("isvirtualorg"), Boolean.TRUE)) {
                Optional.ofNullable(sourceData.get("number"))
                    .map(Object::toString)
                    .ifPresent(number -> {
                        // The literal "NULL" is exempt; add returns false on a repeat, so the
                        // first row keeps the number and later ones fail. For numbers A, B, A,
                        // only the third row is cancelled.
                        if (!isSpecialNumber(number) && !virtualOrgNumberSet.add(number)) {
                            String errorMsg = String.format(Locale.ROOT,
                                ResManager.loadKDString("组织编码“%s”在本模板已存在，请修改。", "StructOrgDetailPlugin_1", "hrmp-haos-formplugin"),
                                number);
                            // Cancels the row at this index with the formatted message.
                            initImportDataEventArgs.addCancelMessage(index, 0, 0, errorMsg);
                        }
                    });
            }
        }
    }

    public void afterImportData(ImportDataEventArgs eventArgs) {
        DynamicObject dataEntity = getModel().getDataEntity();
        Map<String, Object> sourceData = eventArgs.getSourceData();
        // 上级组织
        setNull(sourceData, dataEntity, "parentorg");
        // Non-virtual rows clear bsed when it is blank, and virtual rows clear org.
        if (!Objects.equals(sourceData.get("isvirtualorg"), Boolean.TRUE)) {
            setNull(sourceData, dataEntity, "bsed");
        } else {
            setNull(sourceData, dataEntity, "org");
        }
        // 编码特殊处理
        if (isSpecialNumber(dataEntity.getString("number"))) {
            dataEntity.set("number", null);
        }
    }

    /**
     * Clears the entity field only when the source row has no value for it; a present value keeps
     * what was imported.
     */
    private void setNull(Map<String, Object> sourceData, DynamicObject dataEntity, String field) {
        Object value = sourceData.get(field);
        if (Objects.isNull(value)) {
            dataEntity.set(field, null);
        }
    }

    private boolean isSpecialNumber(String number) {
        return HRStringUtils.equals("NULL", number);
    }
}
