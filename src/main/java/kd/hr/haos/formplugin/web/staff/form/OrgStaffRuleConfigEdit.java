/*
 * Form plugin for editing a staffing rule configuration: a header with org, year and staffcycle,
 * plus an "entryentity" grid whose rows each hold a multi-select of admin orgs in "staffruleorg"
 * and may link to a "refstaff" record. After binding, it locks fields on records that already
 * exist, shows the refstaff columns only when some row has one, and fills in an id. Admin-org
 * picking, through the F7 or the "tb_addorg" modal list, is limited to the chosen org and leaves
 * out orgs already used on the page. Deleting rows that have a refstaff goes through a confirm
 * dialog and then a per-row check. Saving rebuilds "orgpermentryentity" from all selected admin
 * orgs.
 */
package kd.hr.haos.formplugin.web.staff.form;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.hr.haos.business.domain.repository.staff.StaffRuleConfigRepository;
import kd.hr.haos.business.service.staff.service.StaffCommonService;
import kd.hr.haos.business.util.BaseDataHelper;
import kd.hr.haos.business.util.ConcurrentIdCreator;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.haos.common.constants.staff.OrgStaffRuleConfigConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @desc 员工编制规则设置编辑页面插件
 */
public class OrgStaffRuleConfigEdit extends HRDataBaseEdit implements OrgStaffConstants, OrgStaffRuleConfigConstants,
        BeforeF7SelectListener {

    /**
     * Callback id for the delete confirm dialog; it has the same text as the "deleteentry" operate
     * key but is only matched in confirmCallBack.
     */
    private String CALLBACK_ID_DELETE_ENTRY = "deleteentry";

    @Override
    public void registerListener(EventObject event) {
        // The same plugin instance handles both F7 fields, and beforeF7Select tells them apart by
        // property name.
        super.registerListener(event);
        BasedataEdit staffProjectEdit = getView().getControl("staffproject");
        staffProjectEdit.addBeforeF7SelectListener(this);
        BasedataEdit staffRuleOrgEdit = getView().getControl("staffruleorg");
        staffRuleOrgEdit.addBeforeF7SelectListener(this);
        addItemClickListeners("advcontoolbarap");
    }

    /**
     * 绑定数据后设置字段可用性、可见性、按钮显示及id
     */
    @Override
    public void afterBindData(EventObject e) {
        // Runs before setId, so for a new record the existence query uses id 0 and nothing is
        // locked.
        setFieldEnable();

        // 设置影响字段显示
        setFieldVisible();

        setButtonVisibleForPerm();

        setId();
    }

    /**
     * 设置影响字段显示
     */
    private void setFieldVisible() {
        // 设置关联编制显示
        setRefStaffVisible();
    }

    /**
     * 设置关联编制显示
     */
    private void setRefStaffVisible() {
        // Also called after an org change and after confirmed deletes, so the column visibility
        // follows the current rows. If no row has a refstaff, both refstaff and refstaffenable are
        // hidden.
        DynamicObjectCollection ruleConfigEntryEntity = getView().getModel().getEntryEntity("entryentity");
        Boolean needShowRefStaff = Boolean.TRUE;
        if (CollectionUtil.isEmpty(ruleConfigEntryEntity)) {
            needShowRefStaff = Boolean.FALSE;
        } else {
            // 只要分录中有一行存在关联编制，则显示
            needShowRefStaff = ruleConfigEntryEntity.stream().anyMatch(entry -> Objects.nonNull(entry.getDynamicObject("refstaff")));
        }
        getView().setVisible(needShowRefStaff, "refstaff");
        getView().setVisible(needShowRefStaff, "refstaffenable");
    }

    private void setId() {
        IDataModel model = getView().getModel();
        // An id of 0 marks an unsaved record, and it gets an id from ConcurrentIdCreator while
        // still on screen.
        long id = model.getDataEntity().getLong("id");
        if (id == 0) {
            ConcurrentIdCreator idCreator = new ConcurrentIdCreator();
            model.setValue("id", idCreator.getId());
        }
    }

    private void setButtonVisibleForPerm() {
        // In ADDNEW status only btnsave is shown; in every other status only btnchangesave is
        // shown, so exactly one of the two is visible.
        OperationStatus status = getView().getFormShowParameter().getStatus();
        if (OperationStatus.ADDNEW.equals(status)){
            getView().setVisible(Boolean.TRUE, "btnsave");
            getView().setVisible(Boolean.FALSE, "btnchangesave");
        } else {
            getView().setVisible(Boolean.FALSE, "btnsave");
            getView().setVisible(Boolean.TRUE, "btnchangesave");
        }
    }

    /**
     * 设置字段是否可编辑
     */
    private void setFieldEnable() {
        long ruleConfigId = getView().getModel().getDataEntity().getLong("id");
        // Locking depends on whether the id is already stored, not on the form status. When the
        // record is not stored, nothing here re-enables fields.
        boolean ruleConfigIsExist = StaffRuleConfigRepository.getInstance().isExist(new QFilter("id", "=", ruleConfigId));
        // 已存在的数据
        if (ruleConfigIsExist) {
            // 影响字段不能修改
            getView().setEnable(Boolean.FALSE, "org", "year" ,"staffcycle");
            // 设置分录中的字段是否可修改
            setEntryEnable();
        }
    }

    private void setEntryEnable() {
        DynamicObjectCollection ruleConfigEntryCol = getModel().getEntryEntity("entryentity");
        // Field names come from the first row's type, since every row shares it. A row is fully
        // editable only when its refstaff is empty; for example, if row 1 has a refstaff, all of
        // its fields are disabled, while row 0 with none stays editable.
        if (ruleConfigEntryCol.size() > 0) {
            DataEntityPropertyCollection entryProperties = ruleConfigEntryCol.get(0).getDynamicObjectType()
                    .getProperties();
            List<String> entryPropertyNameList = entryProperties.stream().map(entryProperty -> entryProperty.getName())
                    .collect(Collectors.toList());
            for (int i = 0; i < ruleConfigEntryCol.size(); i++) {
                DynamicObject ruleConfigEntry = ruleConfigEntryCol.get(i);
                getView().setEnable(Objects.isNull(ruleConfigEntry.getDynamicObject("refstaff")), i, entryPropertyNameList.toArray(new String[0]));
            }
        }
    }

    /**
     * 编辑事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {

        String name = e.getProperty().getName();

        // 组织发生变更，分录初始化
        if (HRStringUtils.equals(name, "org")) {
            // Clearing every row keeps the rows' admin orgs consistent with the new org, because
            // both pickers filter by org.
            getView().getModel().deleteEntryData("entryentity");
            // 设置关联编制显示
            setRefStaffVisible();
        }

    }

    /**
     * F7限定
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter listForm = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();

        // 编制项目F7，根据主体组织查询数据
        if ("staffproject".equals(propertyName)) {
            // Staff projects are limited by the data permission that StaffCommonService builds for
            // the current org.
            QFilter filter = StaffCommonService.getBaseDataAuthByOrg((DynamicObject) getModel().getValue("org"), "haos_staffproject");
            listForm.getListFilterParameter().setFilter(filter);
        }

        // 编制计算组织，
        else if("staffruleorg".equals(propertyName)) {
            // The filter combines three conditions: same org, the admin-org base-data filter for
            // that org, and the exclusion of orgs already on the page. showBaseDataForm builds the
            // same filter.
            long orgId = getModel().getDataEntity().getLong("org.id");
            // 主体组织过滤
            QFilter orgIdFilter = new QFilter("org", "=", orgId);
            // 管理组织过滤
            orgIdFilter.and(BaseDataHelper.getAdminOrgBaseDataFilter("staffruleorg", Collections.singletonList(orgId)));
            // 排除当前页面已选的组织
            orgIdFilter.and(getPageExistAdminOrgFilter());
            listForm.getListFilterParameter().setFilter(orgIdFilter);
        }
    }

    /**
     * 获取当前页面未被选择的管理组织
     * @return 管理组织被移除的范围
     */
    private QFilter getPageExistAdminOrgFilter() {

        // A row counts toward the exclusion unless its refstaff.enable is "0", which the code
        // treats as disabled. The first selected row always counts, even if disabled.
        List<Long> existAdminOrgIdList = Lists.newArrayListWithExpectedSize(16);
        DynamicObjectCollection ruleConfigEntryCol = getView().getModel().getEntryEntity("entryentity");
        int[] selectRowArray = ((EntryGrid) getView().getControl("entryentity")).getSelectRows();
        for (int i = 0; i < ruleConfigEntryCol.size(); i++) {
            DynamicObject ruleConfigEntry = ruleConfigEntryCol.get(i);
            // 已禁用并且不为选中行的不作数
            if (!HRStringUtils.equals(ruleConfigEntry.getString("refstaff.enable"), "0")
                || (selectRowArray.length > 0 && selectRowArray[0] == i)) {
                DynamicObjectCollection staffRuleOrgCol = ruleConfigEntry.getDynamicObjectCollection("staffruleorg");
                for (DynamicObject staffRuleOrg : staffRuleOrgCol) {
                    existAdminOrgIdList.add(staffRuleOrg.getLong("fbasedataid.id"));
                }
            }
        }

        // With nothing to exclude, the always-true "1 = 1" filter is returned so the caller can
        // still and() it. Otherwise, if rows already hold orgs 101 and 102, the result is id not
        // in (101, 102).
        if (CollectionUtil.isEmpty(existAdminOrgIdList)) {
            return new QFilter("1", "=", 1);
        } else {
            return new QFilter("id", "not in", existAdminOrgIdList);
        }
    }

    /**
     * 操作前校验
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // 新增分录前校验主体组织是否有值
        if (HRStringUtils.equals("newentry", operateKey)) {
            DynamicObject org = getView().getModel().getDataEntity().getDynamicObject("org");
            // 主体组织为空
            if (Objects.isNull(org)) {
                getView().showErrorNotification(ResManager.loadKDString("请先填写“组织体系管理组织”。", "OrgStaffRuleConfigEdit_04",
                        "hrmp-haos-formplugin", new Object[]{}));
                args.setCancel(Boolean.TRUE);
            }
        }
        // 删除分录前校验
        else if (HRStringUtils.equals("deleteentry", operateKey)) {
            // With no selected rows, an error is shown but the operation is not cancelled.
            int[] selectRowArray = ((EntryGrid) getView().getControl("entryentity")).getSelectRows();
            if (selectRowArray.length == 0) {
                getView().showErrorNotification(
                        ResManager.loadKDString("请选择需要删除的数据。", "OrgStaffRuleConfigEdit_02", "hrmp-haos-formplugin", new Object[]{}));
                return;
            }
            // If none of the selected rows has a refstaff, the operation goes ahead unchanged. If
            // any does, it is cancelled here and the rows are removed later in confirmCallBack.
            Boolean needToShowTip = Boolean.FALSE;
            DynamicObjectCollection ruleConfigEntryEntity = getView().getModel().getEntryEntity("entryentity");
            for (int selectRow : selectRowArray) {
                DynamicObject ruleConfigEntry = ruleConfigEntryEntity.get(selectRow);
                if (Objects.nonNull(ruleConfigEntry.getDynamicObject("refstaff"))) {
                    needToShowTip = Boolean.TRUE;
                }
            }

            if (needToShowTip) {
                // 删除选中的记录后将同步删除待启用的关联编制信息，确认要删除记录吗？
                getView().showConfirm(ResManager.loadKDString("删除选中的记录后将同步删除待启用的关联编制信息，确认要删除记录吗？",
                                "OrgStaffRuleConfigEdit_01", "hrmp-haos-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CALLBACK_ID_DELETE_ENTRY, this));
                args.setCancel(true);
            }
        }
        //保存前校验
        else if (HRStringUtils.equals("save", operateKey) || HRStringUtils.equals("saveforchange", operateKey)) {
            // Both save and saveforchange need at least one entry row, and both then rebuild the
            // permission entry before the operation continues.
            if (CollectionUtils.isEmpty(getModel().getEntryEntity("entryentity"))) {
                getView().showTipNotification(
                        ResManager.loadKDString("请至少添加一行分录数据。", "OrgStaffRuleConfigEdit_05", "hrmp-haos-formplugin", new Object[]{}));
                args.setCancel(true);
                return;
            }
            DynamicObject dataEntity = getView().getModel().getDataEntity(true);
            setPermEntry(dataEntity);
        }

    }

    /**
     * 设置组织权限分录
     * 编制组织管理多选下的内容都设置权限
     * @param dataEntity 数据对象
     */
    private void setPermEntry(DynamicObject dataEntity) {
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // The permission entry is cleared both in the model and in the passed data entity, so
        // stale rows from an earlier save do not remain.
        model.deleteEntryData("orgpermentryentity");
        DynamicObjectCollection ruleConfigEntryEntity = dataEntity.getDynamicObjectCollection("entryentity");
        DynamicObjectCollection ruleOrgPermEntryEntity = dataEntity.getDynamicObjectCollection("orgpermentryentity");
        ruleOrgPermEntryEntity.clear();
        if (CollectionUtils.isEmpty(ruleConfigEntryEntity)) {
            return;
        }

        // Admin org ids from all rows are flattened in row order, and duplicates are kept. For
        // example, rows holding {A, B} and {C} give three permission rows: A, B, C.
        List<Long> staffRuleOrgIdList = Lists.newArrayListWithExpectedSize(ruleConfigEntryEntity.size());
        for (DynamicObject ruleConfigEntry : ruleConfigEntryEntity) {
            DynamicObjectCollection staffRuleOrgDynCol = ruleConfigEntry.getDynamicObjectCollection("staffruleorg");
            staffRuleOrgIdList.addAll(staffRuleOrgDynCol.stream()
                    .map(dyn -> dyn.getLong("fbasedataid.id"))
                    .collect(Collectors.toList()));
        }

        TableValueSetter vs = new TableValueSetter(new String[0]);
        vs.addField("staffruleorgperm", new Object[0]);
        for (Long staffRuleOrgId : staffRuleOrgIdList) {
            vs.addRow(new Object[]{staffRuleOrgId});
        }
        // The rows are created in batch between beginInit and endInit, then the grid is refreshed
        // so the new rows are displayed.
        model.beginInit();
        model.batchCreateNewEntryRow("orgpermentryentity", vs);
        model.endInit();
        getView().updateView("orgpermentryentity");
    }

/**
 * 确定删除分录
 */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (HRStringUtils.equals(callBackId, CALLBACK_ID_DELETE_ENTRY)) {
            // Only the Yes result deletes anything; any other result leaves the rows as they are.
            if (messageBoxClosedEvent.getResult() ==  MessageBoxResult.Yes) {
                int[] selectRowArray = ((EntryGrid) getView().getControl("entryentity")).getSelectRows();
                DynamicObjectCollection ruleConfigEntryCol = getView().getModel().getEntryEntity("entryentity");
                List<Integer> needToSelectRowList = Lists.newArrayListWithExpectedSize(16);
                // A selected row is deleted if it has no refstaff, or if its refstaff.enable is
                // "10", which the code's message treats as pending. Any other row stays and gets
                // its own error naming its orgs, so a mixed selection is deleted only in part.
                for (int selectRow : selectRowArray) {
                    DynamicObject ruleConfigEntry = ruleConfigEntryCol.get(selectRow);
                    // 有关联编制时仅待启用的可以删除，无关联编制可以删除
                    if (Objects.nonNull(ruleConfigEntry.getDynamicObject("refstaff"))) {
                        // 待启用的可以删除
                        if (HRStringUtils.equals("10", ruleConfigEntry.getString("refstaff.enable"))) {
                            needToSelectRowList.add(selectRow);
                        } else {
                            // “%s”关联编制信息不为“待启用”，不可删除。
                            getView().showErrorNotification(String.format(
                                    ResManager.loadKDString("“%s”关联编制信息不为“待启用”，不可删除。", "OrgStaffRuleConfigEdit_03",
                                            "hrmp-haos-formplugin", new Object[0]), getEntryRowOrgNameStr(ruleConfigEntry)));
                        }
                    } else {
                        needToSelectRowList.add(selectRow);
                    }
                }

                // After the deletion, visibility and editability are worked out again from the
                // rows that remain.
                getView().getModel().deleteEntryRows("entryentity", needToSelectRowList.stream().mapToInt(i -> i).toArray());
                // 设置关联编制显示
                setRefStaffVisible();
                // 设置组织等字段的可用
                setFieldEnable();
            }
        }

    }

    /**
     * Joins the row's admin org names with "、" and then removes the trailing separator, so orgs A
     * and B give "A、B".
     */
    private String getEntryRowOrgNameStr(DynamicObject ruleConfigEntry) {
        StringBuilder orgNameSb = new StringBuilder();
        ruleConfigEntry.getDynamicObjectCollection("staffruleorg").stream()
                .forEach(org -> orgNameSb.append(org.getString("fbasedataid.name")).append("、"));
        return orgNameSb.deleteCharAt(orgNameSb.length() - 1).toString();
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        // 新增组织前校验选中行
        if ("tb_addorg".equals(evt.getItemKey())) {
            // Exactly one row must be selected. closedCallBack relies on this when it reads
            // getSelectRows()[0].
            int[] selectRowArray = ((EntryGrid) getView().getControl("entryentity")).getSelectRows();
            // 未选中列
            if (selectRowArray.length == 0) {
                getView().showTipNotification(
                        ResManager.loadKDString("请选择要执行的数据。", "OrgStaffRuleConfigEdit_06", "hrmp-haos-formplugin", new Object[]{}));
                evt.setCancel(true);
                return;
            } else if (selectRowArray.length > 1) {
                getView().showTipNotification(
                        ResManager.loadKDString("请选择一行数据。", "OrgStaffRuleConfigEdit_07", "hrmp-haos-formplugin", new Object[]{}));
                evt.setCancel(true);
                return;
            }

            DynamicObject selectedEntry = getView().getModel().getEntryEntity("entryentity").get(selectRowArray[0]);
            DynamicObject refStaff = selectedEntry.getDynamicObject("refstaff");
            // 已被引用的已被禁用的单据无法新增管理组织
            if (Objects.nonNull(refStaff)) {
                // Adding orgs is blocked only when the row's refstaff has enable "0". A row with
                // no refstaff, or with any other value, may take more orgs.
                if (HRStringUtils.equals(refStaff.getString("enable"), "0")) {
                    getView().showTipNotification(ResManager.loadKDString("已禁用的编制不允许新增组织。", "OrgStaffRuleConfigEdit_08",
                            "hrmp-haos-formplugin", new Object[]{}));
                    evt.setCancel(true);
                    return;
                }
            }
        }
    }

    /**
     * 新增管理组织
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        // The actionId "tb_addorg" set here is the key that closedCallBack uses to handle the
        // list's return data.
        if (HRStringUtils.equals("tb_addorg", evt.getItemKey())) {
            CloseCallBack closeCallBack = new CloseCallBack();
            closeCallBack.setClassName(this.getPluginName());
            closeCallBack.setActionId("tb_addorg");
            showBaseDataForm(closeCallBack);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnDataObject = closedCallBackEvent.getReturnData();
        if (returnDataObject != null && "tb_addorg".equals(actionId)) {
            // Uses the single selected row that beforeItemClick required when the list was opened.
            int selectrow  = ((EntryGrid) getView().getControl("entryentity")).getSelectRows()[0];

            DynamicObjectCollection entryentity = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");

            DynamicObject selectRowDyn  = entryentity.get(selectrow);

            MulBasedataDynamicObjectCollection staffruleorg = (MulBasedataDynamicObjectCollection) selectRowDyn.getDynamicObjectCollection("staffruleorg");
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)returnDataObject;

            // Loads the admin org records for the primary keys picked in the list and adds each
            // one as a new entry in the row's multi-select collection.
            DynamicObject[] orgDyns = new HRBaseServiceHelper("haos_adminorgdetail")
                    .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", returnData.getPrimaryKeyValues())});
            for (DynamicObject orgdata : orgDyns) {
                DynamicObject newData = staffruleorg.addNew();
                newData.set("fbasedataid",orgdata);
            }

            // Writes the collection back through the model, so the row's staffruleorg value is set
            // through setValue rather than only changed in place.
            getModel().setValue("staffruleorg", staffruleorg, selectrow);
        }
    }

    private void showBaseDataForm(CloseCallBack closeCallBack) {
        long orgId = getModel().getDataEntity().getLong("org.id");
        // 主体组织过滤
        QFilter orgIdFilter = new QFilter("org", "=", orgId);
        // 管理组织过滤
        orgIdFilter.and(BaseDataHelper.getAdminOrgBaseDataFilter("staffruleorg", Collections.singletonList(orgId)));
        // 排除当前页面已选的组织
        orgIdFilter.and(getPageExistAdminOrgFilter());
        // 显示管理组织，基础资料字段控制显示
        ListShowParameter formView = new ListShowParameter();
        // Opens a 960×620 modal lookup over haos_adminorgdetail, using that entity's configured F7
        // list form, and filters it the same way as the staffruleorg F7.
        formView.getOpenStyle().setShowType(ShowType.Modal);
        formView.setBillFormId("haos_adminorgdetail");
        formView.setFormId(FormMetadataCache.getListFormConfig("haos_adminorgdetail").getF7ListFormId());
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("960px");
        cssValue.setHeight("620px");
        formView.getOpenStyle().setInlineStyleCss(cssValue);
        formView.setLookUp(true);
        formView.setShowTitle(false);
        formView.setHasRight(true);
        formView.getListFilterParameter().getQFilters().add(orgIdFilter);
        formView.setCloseCallBack(closeCallBack);
        getView().showForm(formView);
    }
}
