/*
 * Backs the edit form of a staffing record: it wires F7, row-click and tab listeners, sets button
 * and tab visibility from the open status, enable value and chosen dimensions, and passes most
 * field changes to StaffFormService. On bind it first copies rows from the import template entries
 * into the use-org entry and its nested dimension entries, then deletes the template rows before
 * the normal entry load. State lives in the page cache: an import flag, a dimension-change flag,
 * per use-org-and-dimension snapshots of removed child entries, and a JSON map from use-org boid
 * to key-field ids that decides which dimension rows may be deleted. Confirm and close callbacks
 * come back to this plugin by callback id, so new ids must be added to the matching branch in
 * confirmCallBack or closedCallBack.
 */
package kd.hr.haos.formplugin.web.staff.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageCallBackType;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.domain.repository.staff.StaffRepository;
import kd.hr.haos.business.service.staff.bean.DimensionEntryParamBO;
import kd.hr.haos.business.service.staff.bean.StaffProjectBo;
import kd.hr.haos.business.service.staff.bean.UseOrgEntryParamBO;
import kd.hr.haos.business.service.staff.helper.StaffEntryTempHelperEnum;
import kd.hr.haos.business.service.staff.service.StaffCommonService;
import kd.hr.haos.business.service.staff.service.StaffEntryHelper;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;
import kd.hr.haos.business.util.BaseDataHelper;
import kd.hr.haos.business.util.TimeLogger;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.haos.formplugin.web.staff.helper.OrgStaffFormOperationHelper;
import kd.hr.haos.formplugin.web.staff.service.StaffFormService;
import kd.hr.haos.formplugin.web.staff.service.StaffInitEntryDataService;
import kd.hr.haos.formplugin.web.staff.service.StaffSummaryCalcService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 编制信息表单面板插件
 */
public class OrgStaffMainEdit extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener, RowClickEventListener, TabSelectListener, OrgStaffConstants {

    private static final Log logger = LogFactory.getLog(OrgStaffMainEdit.class);

    private TimeLogger timeLogger = TimeLogger.create();

    /**
     * 变更编制周期回调ID
     */
    private static final String STAFF_CYCLE_CHANGE_CALL_BACK = "staffCycleChangeCallBack";

    /**
     * 编制维度是否被改变
     */
    private static final String DIMENSION_CHANGE_CACHE_KEY = "dimensionChange";

    /**
     * 编制类单据帮助类
     */
    private HRBaseServiceHelper orgStaffHelper = new HRBaseServiceHelper("haos_staff");

    /**
     * Maps a dimension id to the child entry key under a use-org row. It starts empty for each
     * plugin instance and is filled by initDimMap, which propertyChanged calls before
     * setTabPageVisibleForPropertyChange reads it.
     */
    private Map<Long, String> dimensionIdVsEntryNameMap = Maps.newHashMapWithExpectedSize(3);

    /**
     * Maps a dimension id to the field prefix of its child entry. For example, 1020 maps to "d",
     * so the fields of that entry are read as "d" plus the field name. Filled together with
     * dimensionIdVsEntryNameMap.
     */
    private Map<Long, String> dimensionIdVsPrefixNameMap = Maps.newHashMapWithExpectedSize(3);

    /**
     * Supplies the extension dimensions, their prefixes and the callback-id maps for extension
     * entries. This one instance is also passed to OrgStaffFormOperationHelper, so both sides see
     * the same extension setup.
     */
    private StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();

    /**
     * Fills both dimension maps once: first the three fixed ids, then one entry per extension
     * dimension, where the entry key is the prefix plus "entryentity". The refill runs whenever
     * either map is empty. Because put overwrites, running it again gives the same contents.
     */
    private void initDimMap() {
        if (dimensionIdVsEntryNameMap.size() == 0 || dimensionIdVsPrefixNameMap.size() == 0) {
            dimensionIdVsEntryNameMap.put(1010L, "centryentity");
            dimensionIdVsEntryNameMap.put(1020L, "dentryentity");
            dimensionIdVsEntryNameMap.put(1050L, "eentryentity");
            dimensionIdVsPrefixNameMap.put(1010L, "c");
            dimensionIdVsPrefixNameMap.put(1020L, "d");
            dimensionIdVsPrefixNameMap.put(1050L, "e");

            // Each extension dimension gets its prefix from its "staffdimension" value. A
            // dimension whose prefix is "z1" would map to the entry key "z1entryentity".
            for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
                long dimId = extDim.getLong("id");
                String prefix = staffExtEntryHelper.getExtDimPrefix(extDim.getString("staffdimension"));
                // entryName在这里与entryKey的内容是一样的
                dimensionIdVsEntryNameMap.put(dimId, prefix + "entryentity");
                dimensionIdVsPrefixNameMap.put(dimId, prefix);
            }
        }
    }

    /**
     * super.registerListener runs first so the base class can register its own hooks before this
     * class adds the F7, row-click and tab listeners.
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // F7 on orgteam is filtered in beforeF7Select to the use-orgs already present in the
        // use-org entry.
        BasedataEdit orgTeam = this.getView().getControl("orgteam");
        orgTeam.addBeforeF7SelectListener(this);

        // Row clicks on the use-org grid lead to entryRowClick, which switches orgteam and the
        // dimension tabs to the clicked row.
        EntryGrid entryGrid = this.getView().getControl("bentryentity");
        entryGrid.addRowClickListener(this);

        // staffproject gets both F7 listeners: beforeF7Select filters the list by org, and
        // afterF7Select rebuilds the entries for the chosen project.
        BasedataEdit staffProject = this.getView().getControl("staffproject");
        staffProject.addAfterF7SelectListener(this);
        staffProject.addBeforeF7SelectListener(this);

        BasedataEdit useOrg = this.getView().getControl("buseorg");
        // 为使用组织添加权限
        useOrg.addBeforeF7SelectListener(this);

        // Tab switches lead to tabSelected, which keeps add, delete and export buttons visible
        // only for the selected tab.
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);

        // Toolbar clicks (bar_modify) reach itemClick only through this listener.
        this.addItemClickListeners("toolbarap");
    }

    /**
     * Acts only when the form opens in VIEW status. Each dimension's export button is shown only
     * while its own tab is current, and the use-org export and two panels are always shown.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        IFormView view = this.getView();
        if (OperationStatus.VIEW.equals(status)) {
            Tab tab = this.getControl("tabap");
            String currentTab = tab.getCurrentTab();
            // Control keys are built from each dimension key. A key "job" gives the tab
            // "tabpage_job" and the button "exportjob", so the tab and button keys in the form
            // must follow this pattern.
            for (String dimName : StaffEntryTempHelperEnum.getAllKeyFiled()) {
                String extTabName = "tabpage_" + dimName;
                String exportButtonName = "export" + dimName;
                view.setVisible(extTabName.equals(currentTab), exportButtonName);
                view.updateView(exportButtonName);
            }
            view.setVisible(Boolean.TRUE, "exportuseorgdetail", "flexpanelap5", "flexpanelap2");
            // The three fixed dimension tabs are handled by name here. Each visibility change is
            // followed by updateView so the client redraws the control.
            view.setVisible("tabpage_job".equals(currentTab), "exportjob");
            view.setVisible("tabpage_laborreltype".equals(currentTab), "exportlaborreltype");
            view.setVisible("tabpage_position".equals(currentTab), "exportposition");
            view.updateView("exportjob");
            view.updateView("exportlaborreltype");
            view.updateView("exportposition");
            view.updateView("exportuseorgdetail");
            view.updateView("flexpanelap2");
        }
    }

    /**
     * 数据绑定数据
     *
     * @param event 数据绑定事件
     */
    @Override
    public void afterBindData(EventObject event) {
        // Runs first because it copies any imported template rows into the real entries and
        // deletes the template rows. Its result shows whether such rows existed, which later
        // decides whether the totals with sub-levels are rebuilt.
        boolean haveImportData = setEntryValueForImport();

        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        IFormView view = this.getView();
        // 设置按钮可见
        setButtonVisible(view);
        // 信息联动
        setBaseInfoInteraction();
        DynamicObject org = (DynamicObject)model.getValue("org");
        // 加载填充使用组织数据
        String clickImportCacheStr = this.getPageCache().get("clickImport");
        StaffFormService staffFormService = StaffFormService.create(this.getView(), this.getModel());
        if (!HRStringUtils.equals(clickImportCacheStr, "true") && org != null ) {
            // 单据体分录数据加载
            StaffInitEntryDataService.create(view, model).loadEntryData();
            // 根据当前使用组织设置字段可见
            StaffFormService.create(view, model).setVisibleByUseOrg();
        } else {
            // The flag is removed at once, so the next bind of this page takes the normal loading
            // path again.
            this.getPageCache().remove("clickImport");
            if (haveImportData) {
                // Staff numbers that include sub-levels are recomputed from the imported values
                // without querying the database again, and only when template rows were actually
                // found.
                StaffInitEntryDataService.createWithNoQueryData(view, model).buildStaffNumWithSub(staffFormService);
            }

            if (this.getView().getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)) {
                // 导入会创建使用组织数据，但没有主动触发单据体点击事件，所以造成导入后单据体没有禁用
                // 所以这里手动触发一次
                int focusRowIndex = ((EntryGrid)this.getView().getControl("bentryentity")).getEntryState().getFocusRow();
                staffFormService.setUseOrgEntryAndMultiEntryEnableForPerm(focusRowIndex);
            }

        }

        // Runs on both paths, so a default orgteam is set whether the entries came from the
        // database or from the import.
        staffFormService.setDefaultOrgTeam();

        // 加锁
        StringBuilder errMsg = new StringBuilder();
        // Takes a "modify" mutex on this staff id for the view. If another session already holds
        // it, the save, modify, enable and disable buttons are hidden, and the reason that
        // MutexHelper wrote into errMsg is shown as a tip.
        Long staffId = this.getModel().getDataEntity().getLong("id");
        if(!MutexHelper.require(view,"haos_staff",staffId,"modify",true,errMsg)){
            this.getView().setVisible(Boolean.FALSE, "bar_save", "bar_modify", "bar_enable", "bar_disable");
            this.getView().showTipNotification(errMsg.toString());
        }
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // Repeats the VIEW-status visibility from beforeBindData after binding, this time also
        // showing flexpanelap7 and going through the configured extension dimensions from
        // staffExtEntryHelper instead of the enum keys.
        if (OperationStatus.VIEW.equals(status)) {
            Tab tab = this.getControl("tabap");
            String currentTab = tab.getCurrentTab();
            view.setVisible(Boolean.TRUE, "exportuseorgdetail", "flexpanelap5", "flexpanelap2", "flexpanelap7");
            view.setVisible("tabpage_job".equals(currentTab), "exportjob");
            view.setVisible("tabpage_laborreltype".equals(currentTab), "exportlaborreltype");
            view.setVisible("tabpage_position".equals(currentTab), "exportposition");
            view.updateView("exportjob");
            view.updateView("exportlaborreltype");
            view.updateView("exportposition");
            view.updateView("exportuseorgdetail");
            for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
                String dimName = extDim.getString("staffdimension");
                String extTabName = "tabpage_" + dimName;
                String exportButtonName = "export" + dimName;
                view.setVisible(extTabName.equals(currentTab), exportButtonName);
                view.updateView(exportButtonName);
            }
            view.updateView("flexpanelap2");
        }

        // 加载时被隐藏的控满策略相关字段数据可能未清空，保存时会校验不通过
        // 所以在页面加载的时候先将数据变更状态置为false
        model.setDataChanged(false);

        // 灵活维度的页签名称需要按维度名称重新赋值
        for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
            // Only flexible dimensions have tab titles that depend on data, so fixed and other
            // extension dimensions keep the title set in the form metadata.
            if (!StaffExtEntryHelper.isFlexDim(extDim)) {
                continue;
            }
            String dimName = extDim.getString("staffdimension");
            String extTabName = "tabpage_" + dimName;
            // The tab text is built only from the Chinese and English values of the dimension's
            // localized name. Other locales get no value from this step.
            ILocaleString localeString = extDim.getLocaleString("name");
            Map<String, Object> nameValueMap = new HashMap<String, Object>();
            nameValueMap.put("zh_CN", localeString.getLocaleValue_zh_CN());
            nameValueMap.put("en_US", localeString.getLocaleValue_en());
            Map<String, Object> controlConfigMap = new HashMap<String, Object>();
            controlConfigMap.put("text", nameValueMap);
            this.getView().updateControlMetadata(extTabName, controlConfigMap);
        }
    }

    /**
     * 判断该单据的编制方式是否为导入，如果是则赋值使用组织和各维度单据体
     */
    private boolean setEntryValueForImport() {
        // Looks for a non-empty template entry under every prefix except "a". An exception while
        // reading an entry counts as no data for that prefix. The first non-empty entry ends the
        // scan, and if none is found the method returns false without changing anything.
        List<String> prefixList = staffExtEntryHelper.getAllPrefixWithoutA();
        boolean noData = true;
        for (String prefix : prefixList) {
            String importEntryName = StaffCommonService.addPrefixAndPostfix(prefix, "entryentity");
            try {
                DynamicObjectCollection importEntryDynCol = this.getView().getModel().getEntryEntity(importEntryName);
                if (CollectionUtils.isEmpty(importEntryDynCol)) {
                    continue;
                }
                noData = false;
                break;
            } catch (Exception e) {
                continue;
            }
        }
        if (noData) {
            return false;
        }
        // Both maps are keyed by use-org number, because template rows identify their use-org by
        // number rather than by id.
        Map<String, DynamicObject> useOrgNumberVsDynMap = Maps.newHashMapWithExpectedSize(16);
        Map<String, Map<String, DynamicObject>> orgNumKeyNumVsDynMap = Maps.newHashMapWithExpectedSize(16);

        // The order matters. Template rows are indexed, then the existing child-entry keys are
        // recorded before any rows are added, then values are copied, and last the template
        // entries are deleted so the next bind finds no import data.
        buildImportEntryMap(prefixList, useOrgNumberVsDynMap, orgNumKeyNumVsDynMap);

        // This snapshot is taken before copying, so newMultiEntryDynForImport can tell existing
        // child rows from template rows that still need a new row.
        Map<Long, List<String>> orgBoIdVsPreKeyFieldStrMap = buildMultiEntryPageMap();

        setEntryValueForImport(useOrgNumberVsDynMap, orgNumKeyNumVsDynMap, orgBoIdVsPreKeyFieldStrMap);

        StaffEntryHelper.deleteEntryDataByPrefix((AbstractFormDataModel)this.getModel(), prefixList);

        return true;
    }

    /**
     * 将使用组织单据体中的各维度单据体中的字段组建成一个map，key是使用组织的boId，
     * value是由各维度单据体前缀加上各单据体中的keyField的id拼成的字符串列表
     * @return key是使用组织的boId，value是前缀加keyField的id拼成的字符串列表
     */
    private Map<Long, List<String>> buildMultiEntryPageMap() {
        // Builds, for each use-org boid, a list of strings made of a child-entry prefix and the
        // key-field id of each of its rows. For example, a "d" row whose key field has id 5 adds
        // "d5". An org whose child entries are all empty still gets an empty list.
        Map<Long, List<String>> orgBoIdVsPreKeyFieldStrMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObjectCollection useOrgEntryDynCol = this.getView().getModel().getEntryEntity("bentryentity");
        List<String> multiPrefixList = staffExtEntryHelper.getAllMulPrefix();
        for (DynamicObject useOrgEntryDyn : useOrgEntryDynCol) {
            long useOrgBoId = useOrgEntryDyn.getLong("buseorg.boid");
            for (String multiPrefix : multiPrefixList) {
                // The id path is the prefix, then the key-field name for that prefix, then ".id",
                // which matches how the child entries name their key fields.
                String keyFieldIdNameStr = multiPrefix + StaffEntryTempHelperEnum.getKeyFieldByPrefix(multiPrefix) + ".id";
                String multiEntryName = multiPrefix + "entryentity";
                DynamicObjectCollection multiEntryDynCol = useOrgEntryDyn.getDynamicObjectCollection(multiEntryName);
                // An empty child entry on a use-org that has no list yet gets an empty list, so
                // later lookups for that boid find a list instead of null.
                if (CollectionUtils.isEmpty(multiEntryDynCol)
                        && Objects.isNull(orgBoIdVsPreKeyFieldStrMap.get(useOrgBoId))) {
                    orgBoIdVsPreKeyFieldStrMap.put(useOrgBoId, Lists.newArrayListWithExpectedSize(16));
                    continue;
                }
                for (DynamicObject multiEntryDyn : multiEntryDynCol) {
                    long keyFieldId = multiEntryDyn.getLong(keyFieldIdNameStr);
                    String value = multiPrefix + keyFieldId;
                    // The list is created on the first row found for the boid and put back after
                    // each add. Rows from every child prefix of one use-org share the same list.
                    List<String> prefixKeyFieldList = orgBoIdVsPreKeyFieldStrMap.get(useOrgBoId);
                    if (prefixKeyFieldList == null) {
                        prefixKeyFieldList = Lists.newArrayListWithExpectedSize(16);
                    }
                    prefixKeyFieldList.add(value);
                    orgBoIdVsPreKeyFieldStrMap.put(useOrgBoId, prefixKeyFieldList);
                }
            }
        }
        return orgBoIdVsPreKeyFieldStrMap;
    }

    /**
     * 将模板中各缓存单据体数据拆封成使用组织和各维度缓存单据体的map
     *
     * @param prefixList 临时单据中保存的前缀名称
     * @param useOrgNumberVsDynMap 使用组织map，key是使用组织编号，value是使用组织缓存单据体DyncObject对象
     * @param orgNumKeyNumVsDynMap 其他维度map，key是使用组织编号，value是一个map，
     * 这个map的key为 维度前缀 + 各维度缓存单据体中的keyField的字段的id
     * value为各维度缓存单据体DynamicObject对象
     */
    private void buildImportEntryMap(List<String> prefixList, Map<String, DynamicObject> useOrgNumberVsDynMap, Map<String, Map<String,DynamicObject>> orgNumKeyNumVsDynMap) {
        // Indexes template rows. Rows with prefix "b" are keyed by use-org number, and if two rows
        // share a number the later one wins. Rows with any other prefix go into a nested map:
        // use-org number, then prefix plus key-field id, then the row.
        for (String prefix : prefixList) {
            String importEntryName = StaffCommonService.addPrefixAndPostfix(prefix, "entryentity");
            DynamicObjectCollection importEntryDynCol = this.getView().getModel().getEntryEntity(importEntryName);
            if (HRStringUtils.equals(prefix, "b")) {
                for (DynamicObject importEntryDyn : importEntryDynCol) {
                    // Template field names come from addPrefixAndPostfix, so the use-org number is
                    // read through the template's own use-org field, not through "buseorg".
                    useOrgNumberVsDynMap.put(importEntryDyn.getString(StaffCommonService.addPrefixAndPostfix(prefix, "useorg") + ".number"), importEntryDyn);
                }
            } else {
                for (DynamicObject importEntryDyn : importEntryDynCol) {
                    String orgNumStr = importEntryDyn.getString(StaffCommonService.addPrefixAndPostfix(prefix, "useorg") + ".number");
                    String keyField = StaffEntryTempHelperEnum.getKeyFieldByPrefix(prefix);
                    // Despite the variable name, this reads the key field's id. The nested key
                    // therefore has the same prefix-plus-id form as the strings from
                    // buildMultiEntryPageMap, for example "d5".
                    String keyFieldNumStr = importEntryDyn.getString(StaffCommonService.addPrefixAndPostfix(prefix, keyField) + ".id");
                    String prefixKeyFieldNumStr = prefix + keyFieldNumStr;
                    Map<String,  DynamicObject> prefixKeyNumVsDynMap =
                            orgNumKeyNumVsDynMap.getOrDefault(orgNumStr, Maps.newHashMapWithExpectedSize(16));
                    prefixKeyNumVsDynMap.put(prefixKeyFieldNumStr, importEntryDyn);
                    orgNumKeyNumVsDynMap.put(orgNumStr, prefixKeyNumVsDynMap);
                }
            }

        }
    }

    /**
     *将导入到模板中的缓存数据拷贝到使用组织单据体及各维度单据体中
     * @param useOrgNumberVsDynMap 模板中使用组织单据体
     * @param orgNumKeyNumVsDynMap 其他各维度单据体，key是使用组织编号，
     * value为一个map为各维度单据体数据，这个map的key为各维度前缀+各维度缓存单据体中的keyField的字段的id
     * @param orgBoIdVsPreKeyFieldStrMap 编制信息使用组织下各维度单据体数据拼接成的map，key是使用组织的boId，
     * value是由各维度单据体前缀加上各单据体中的keyField的id拼成的字符串列表
     */
    private void setEntryValueForImport(Map<String, DynamicObject> useOrgNumberVsDynMap,
                                        Map<String, Map<String, DynamicObject>> orgNumKeyNumVsDynMap, Map<Long,
                                        List<String>> orgBoIdVsPreKeyFieldStrMap) {
        // Walks the use-org rows by index. Each row is matched to the template by its use-org
        // number and to the existing-key snapshot by its boid, so both fields must be loaded on
        // the row.
        String useOrgEntryName = "bentryentity";
        DynamicObjectCollection useOrgDynCol = this.getView().getModel().getEntryEntity(useOrgEntryName);
        for (int parentIndex = 0; parentIndex < useOrgDynCol.size(); parentIndex++) {
            DynamicObject useOrgDyn = useOrgDynCol.get(parentIndex);
            String useOrgNum = useOrgDyn.getString("buseorg.number");
            Long  useOrgBoId = useOrgDyn.getLong("buseorg.boid");
            List<String> prefixKeyFieldStrList = orgBoIdVsPreKeyFieldStrMap.get(useOrgBoId);
            // The use-org row's own fields are copied before its child rows, and this runs even
            // when the template has no dimension rows for that org.
            updateUseOrgEntryForImport(useOrgNumberVsDynMap, useOrgNum, parentIndex);
            Map<String, DynamicObject> prefixKeyNumVsDynMap = orgNumKeyNumVsDynMap.get(useOrgNum);
            // When the template has dimension rows for this org, missing key values are first
            // added as new child rows, and then existing child rows with a matching key get their
            // fields overwritten. Rows added in the first step are matched again in the second.
            if (!Objects.isNull(prefixKeyNumVsDynMap)) {
                newMultiEntryDynForImport(useOrgDyn, prefixKeyFieldStrList, prefixKeyNumVsDynMap);
                updateMultiEntryDynForImport(useOrgDyn, prefixKeyNumVsDynMap, parentIndex);
            }
        }
    }

    /**
     * 更新使用组织单据体数据
     * @param useOrgNumberVsDynMap 模板中使用组织单据体
     * @param useOrgNum 使用组织编号
     * @param parentIndex 使用组织单据体的行号，用于更新使用组织到缓存中
     */
    private void updateUseOrgEntryForImport(Map<String, DynamicObject> useOrgNumberVsDynMap, String useOrgNum, int parentIndex) {
        // Copies template values into the use-org row at parentIndex through the model, so the
        // usual change events fire. Null values, empty collections and most integer zeros are
        // skipped, so blank template cells keep the current value.
        DynamicObject useOrgImportDyn = useOrgNumberVsDynMap.get(useOrgNum);
        if (Objects.nonNull(useOrgImportDyn)) {
            List<String> useOrgEntryFields = StaffEntryTempHelperEnum.getEntryFieldsByPrefix("b");
            for (String useOrgEntryField : useOrgEntryFields) {
                String entryField = StaffCommonService.addPrefix("b", useOrgEntryField);
                String importEntryField;
                // This field is read from a template column ending in "_impo", not from the name
                // that addPrefixAndPostfix builds.
                if (HRStringUtils.equals("yearstaffnumwithsub", useOrgEntryField)) {
                    importEntryField = "b" + useOrgEntryField + "_impo";
                } else {
                    importEntryField = StaffCommonService.addPrefixAndPostfix("b", useOrgEntryField);
                }
                Object importFieldValue = useOrgImportDyn.get(importEntryField);
                // 因为如果是整型的0不处理，0时整型的默认值，其他整型处理为空的情况，会返回null
                boolean intNotWrite = importFieldValue instanceof Integer && (Integer)importFieldValue == 0;
                if (intNotWrite && StaffEntryTempHelperEnum.staffNumImportFields.contains(useOrgEntryField)) {
                    intNotWrite = false;
                }
                //因为是集合类型判断集合内有没有值
                boolean colNotWrite = importFieldValue instanceof Collection && CollectionUtils.isEmpty((Collection<?>)importFieldValue);
                if (Objects.nonNull(importFieldValue)
                        && !intNotWrite
                        && !colNotWrite) {
                    this.getView().getModel().setValue(entryField, importFieldValue, parentIndex);
                }
            }
        }
    }

    /**
     * 更新使用组织分录的各维度单据体数据
     * @param useOrgDyn 使用组织分录行
     * @param prefixKeyNumVsDynMap 各维度单据体数据，key为各维度前缀+各维度缓存单据体中的keyField的字段的id
     * @param parentIndex 使用组织分录行索引
     */
    private void updateMultiEntryDynForImport(DynamicObject useOrgDyn, Map<String, DynamicObject> prefixKeyNumVsDynMap, int parentIndex) {
        // For each multi-dimension prefix, looks up every child row of this use-org in the
        // template by prefix plus key-field id, and writes each non-null template value into that
        // nested row through the model.
        List<String> multiPrefixList = staffExtEntryHelper.getAllMulPrefix();
        for (String multiPrefix : multiPrefixList) {
            DynamicObjectCollection multiEntryDynCol = useOrgDyn.getDynamicObjectCollection(StaffCommonService.addPrefix(multiPrefix, "entryentity"));
            for (int subIndex = 0; subIndex < multiEntryDynCol.size(); subIndex++) {
                DynamicObject multiDyn = multiEntryDynCol.get(subIndex);
                String keyField = StaffEntryTempHelperEnum.getKeyFieldByPrefix(multiPrefix);
                String keyFieldNum = multiDyn.getString(StaffCommonService.addPrefix(multiPrefix, keyField) + ".id");
                String prefixKeyNumStr = multiPrefix + keyFieldNum;
                DynamicObject multiImportDyn = prefixKeyNumVsDynMap.get(prefixKeyNumStr);
                if (Objects.nonNull(multiImportDyn)) {
                    List<String> multiEntryFields = StaffEntryTempHelperEnum.getEntryFieldsByPrefix(multiPrefix);
                    for (String multiEntryField : multiEntryFields) {
                        String importEntryField = StaffCommonService.addPrefixAndPostfix(multiPrefix, multiEntryField);
                        // entrydimtype is copied only for flexible-dimension prefixes. Other
                        // prefixes keep the value they already have.
                        if (multiEntryField.equals("entrydimtype") && (!StaffExtEntryHelper.isFlexDim(multiPrefix))) {
                            continue;
                        }
                        Object importFieldValue = multiImportDyn.get(importEntryField);
                        if (Objects.nonNull(importFieldValue)) {
                            // The two-index setValue writes into the child row at subIndex under
                            // the use-org row at parentIndex, not into the focused parent row.
                            this.getView().getModel().setValue(StaffCommonService.addPrefix(multiPrefix, multiEntryField), importFieldValue, subIndex, parentIndex);
                        }
                    }
                }
            }
        }
        // All child grids are refreshed, the three fixed ones and then one per extension prefix,
        // because any of them may have changed.
        this.getView().updateView("centryentity");
        this.getView().updateView("dentryentity");
        this.getView().updateView("eentryentity");
        for (String prefix : staffExtEntryHelper.getExtDimPrefix()) {
            this.getView().updateView(prefix + "entryentity");
        }
    }

    /** 在编制导入后，将不在当前单据体中的导入的数据填充到单据体中
     * @param useOrgDyn  使用组织分录动态对象
     * @param prefixKeyFieldStrList  单据体中保存的单据体前缀+keyField的字段ID的字符串，
     * @param prefixKeyNumVsDynMap 其他各维度单据体，key是各维度前缀+各维度缓存单据体中的keyField的字段的id
     * value为各维度单据体数据
     */
    private void newMultiEntryDynForImport(DynamicObject useOrgDyn, List<String> prefixKeyFieldStrList, Map<String, DynamicObject> prefixKeyNumVsDynMap) {
        // For each template dimension row of this org, the prefix comes from the row's entity type
        // name and the key id from the key field plus "_import". Rows whose prefix-plus-id is not
        // already in the snapshot become new child rows, built from an empty entry object and
        // added straight to the collection without going through the model.
        Set<Map.Entry<String, DynamicObject>> prefixKeyNumVsDynEntries = prefixKeyNumVsDynMap.entrySet();
        Set<Long> keyFieldIds = Sets.newHashSetWithExpectedSize(16);
        for (Map.Entry<String, DynamicObject> prefixKeyNumVsDynEntry : prefixKeyNumVsDynEntries) {
            DynamicObject multiImportDyn = prefixKeyNumVsDynEntry.getValue();
            String prefix = StaffExtEntryHelper.getPrefix(multiImportDyn.getDynamicObjectType().getName());
            String entryName = prefix + "entryentity";
            DynamicObjectCollection multiEntryDynCol = useOrgDyn.getDynamicObjectCollection(entryName);
            String keyFieldName = prefix + StaffEntryTempHelperEnum.getKeyFieldByPrefix(prefix);
            String keyFieldImportName = keyFieldName + "_import";
            // The key id is read from the template's "_import" key field, and the new child row
            // gets the object held in that field as its key value.
            long keyFieldId = multiImportDyn.getLong(keyFieldImportName + ".id");
            // Checked against the snapshot from buildMultiEntryPageMap, so an existing child row
            // is never duplicated and only its fields are updated later.
            if (!prefixKeyFieldStrList.contains(prefix + keyFieldId)) {
                DynamicObject multiEmptyEntryDyn = orgStaffHelper.generateEmptyEntryDynamicObject(StaffCommonService.addPrefix(prefix, "entryentity"));
                List<String> multiEntryFields = StaffEntryTempHelperEnum.getEntryFieldsByPrefix(prefix);
                for (String multiEntryField : multiEntryFields) {
                    String importEntryField = StaffCommonService.addPrefixAndPostfix(prefix, multiEntryField);
                    Object importFieldValue = multiImportDyn.get(importEntryField);
                    if (Objects.nonNull(importFieldValue)) {
                        multiEmptyEntryDyn.set(StaffCommonService.addPrefix(prefix, multiEntryField), importFieldValue);
                    }
                }
                multiEmptyEntryDyn.set(keyFieldName, multiImportDyn.get(keyFieldImportName));
                multiEntryDynCol.add(multiEmptyEntryDyn);
                keyFieldIds.add(keyFieldId);
            }
        }
        // The ids of the rows just added are merged into the page-cache map under this use-org's
        // boid. deleteJobAndLaborTypeConfirm then lets those rows be deleted even when the staff
        // record is enabled.
        putDimensionIdToCache(useOrgDyn.getLong("buseorg.boid"), keyFieldIds);
        this.getView().updateView("centryentity");
        this.getView().updateView("dentryentity");
        this.getView().updateView("eentryentity");
        for (String prefix : staffExtEntryHelper.getExtDimPrefix()) {
            this.getView().updateView(prefix + "entryentity");
        }
    }

    /**
     *
     * 信息联动与显示隐藏
     */
    private void setBaseInfoInteraction(){
        // 隐藏半年及以上，季度以上编码字段
        List<String> halfYearStaffList = StaffCommonService.getHalfYearStaff(null, "num");
        halfYearStaffList.forEach(propertyName -> this.getView().setVisible(false, propertyName));

        List<String> quarterStaffList = StaffCommonService.getQuarterStaff(null, "num");
        quarterStaffList.forEach(propertyName -> this.getView().setVisible(false, propertyName));

        DynamicObject dataEntity = this.getModel().getDataEntity();

        DynamicObject staffProjectDyn = dataEntity.getDynamicObject("staffproject");
        // 根据人力项目设置字段锁定
        if(Objects.isNull(staffProjectDyn)){
            this.getView().setEnable(Boolean.FALSE, "staffdimension");
            this.getView().setEnable(Boolean.FALSE, "staffcontrolstrategy");
        }

        // 弹性控制字段
        String staffControlStrategy = dataEntity.getString("staffcontrolstrategy");
        // 控满策略为弹性控满
        if (HRStringUtils.equals(staffControlStrategy, "3")) {
            this.getView().setVisible(Boolean.TRUE, "staffelasticcontrol", "staffelasticcount");
            ComboEdit elasticControlEdit = this.getControl("staffelasticcontrol");
            elasticControlEdit.setMustInput(true);
            DecimalEdit elasticCountEdit = this.getControl("staffelasticcount");
            elasticCountEdit.setMustInput(true);
            // 显示百分号
            StaffFormService.create(this.getView())
                    .setPercentSymbolDisplay("staffelasticcount",
                            HRStringUtils.equals(this.getModel().getDataEntity().getString("staffelasticcontrol"), "2"));
        } else {
            this.getView().setVisible(Boolean.FALSE, "staffelasticcontrol", "staffelasticcount");
            // 隐藏百分号
            StaffFormService.create(this.getView()).setPercentSymbolDisplay("staffelasticcount", false);
        }

        DynamicObject staffCycleDyn = dataEntity.getDynamicObject("staffcycle");
        // The copy buttons for use-org and multi-dimension details are hidden when no cycle is set
        // or when the cycle's number is "1020_S". They are never made visible again here.
        if (Objects.isNull(staffCycleDyn) || staffCycleDyn.getString("number").equals("1020_S")) {
            this.getView().setVisible(Boolean.FALSE, "copyuseorgdetail", "copymuldimendetail");
        }
    }

    /**
     * Any open that is not a new record is forced to VIEW status, unless the custom parameter
     * opentype is "1", which keeps the status the caller asked for.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        String openType = (String) e.getFormShowParameter().getCustomParams().get("opentype");
        if (!e.getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)
                && !HRStringUtils.equals(openType, "1")) {
            e.getFormShowParameter().setStatus(OperationStatus.VIEW);
        }
    }

    /**
     * 设置按钮可见或不可见
     */
    private void setButtonVisible(IFormView view) {
        // Chooses the toolbar buttons. With opentype "1" the parameter is cleared and cached so a
        // refresh does not repeat this branch, the status becomes EDIT and only save shows. A
        // stored record outside EDIT shows modify plus disable when enable is "1", or modify plus
        // enable for any other value. New or edited records show only save.
        DynamicObject dataEntity = view.getModel().getDataEntity();
        String enable = dataEntity.getString("enable");
        Long id = dataEntity.getLong("id");
        // This database check decides between the stored-record buttons and the save-only layout,
        // so a record that is not yet saved always gets the save button.
        boolean isExistFromDB = StaffRepository.getInstance().isExistDynById(id);
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        String openType = (String) customParams.get("opentype");
        if(HRStringUtils.equals(openType, "1")) {
            view.getFormShowParameter().getCustomParams().put("opentype", null);
            view.getFormShowParameter().setStatus(OperationStatus.EDIT);
            view.cacheFormShowParameter();
            view.setVisible(Boolean.TRUE, "bar_save");
            view.setVisible(Boolean.FALSE, "bar_modify", "bar_enable", "bar_disable");
            this.getView().setVisible(Boolean.FALSE, "flexpanelap9");
            return;
        }
        if (isExistFromDB && !this.getView().getFormShowParameter().getStatus().equals(OperationStatus.EDIT)) {
            if ("10".equals(enable)) {
                view.setVisible(Boolean.TRUE, "bar_modify", "bar_enable");
                view.setVisible(Boolean.FALSE, "bar_save", "bar_disable");
            } else if ("1".equals(enable)) {
                view.setVisible(Boolean.TRUE, "bar_modify", "bar_disable");
                view.setVisible(Boolean.FALSE, "bar_save", "bar_enable");
            } else {
                view.setVisible(Boolean.TRUE, "bar_modify", "bar_enable");
                view.setVisible(Boolean.FALSE, "bar_save", "bar_disable");
            }
        } else {
            view.setVisible(Boolean.TRUE, "bar_save");
            view.setVisible(Boolean.FALSE, "bar_modify", "bar_enable", "bar_disable");
            this.getView().setVisible(Boolean.FALSE, "flexpanelap9");
        }

        if(view.getParentView() != null && !"bos_list".equals(view.getParentView().getFormShowParameter().getFormId())) {//页面不是从列表打开时移除维护、启用、停用按钮
            this.getView().setVisible(Boolean.FALSE, "bar_modify", "bar_enable", "bar_disable");
        }

        // Caches the show parameter so that the EDIT status set in the opentype branch is kept on
        // later requests.
        view.cacheFormShowParameter();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Acts only on bar_modify, and only when the current user passes the specific permission
        // check on haos_staff. Without it the click does nothing and no message is shown. On
        // success the view switches to EDIT with only save visible, the title is prefixed to the
        // record name, and the data-changed flag is cleared.
        final String itemKey = evt.getItemKey();
        long userId = RequestContext.get().getCurrUserId();
        if("bar_modify".equals(itemKey)) {
            if (PermissionServiceHelper.hasSpecificPerm(userId, "11", "homs", "haos_staff", "4730fc9f000029ae")) {
                this.getView().setStatus(OperationStatus.EDIT);
                this.getView().setVisible(Boolean.TRUE, "bar_save");
                this.getView().setVisible(Boolean.FALSE, "bar_modify", "bar_enable", "bar_disable");
                // The "showDisable" key is removed from the page cache along with hiding the
                // embedded disable panel in flexpanelap9.
                this.getView().getPageCache().remove("showDisable");
                this.getView().setVisible(Boolean.FALSE, "flexpanelap9");
                this.getView().setFormTitle(new LocaleString(
                        ResManager.loadKDString("变更编制信息-", "OrgStaffMainEdit_2", "hrmp-haos-formplugin", new Object[0]).concat(
                                this.getModel().getDataEntity().getString("name"))));
                this.getModel().getDataEntity().getString("enable");
                this.getView().updateView();
                // Cleared after updateView, so switching to edit mode alone does not count as an
                // unsaved change.
                this.getModel().setDataChanged(false);
            }
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        // After data loads, the cycle-dependent setup runs again for the stored cycle. A record
        // without a cycle skips it.
        DynamicObject staffCycle = (DynamicObject)getModel().getValue("staffcycle");
        if(staffCycle != null){
            StaffFormService staffFormService = StaffFormService.create(this
                    .getView(), this.getModel());
            staffFormService.staffCycleChange(staffCycle.getLong("id"));
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The "ImportEntryTypeVisible" cache key is reset to "false" before every operation, then
        // the operation is passed to the helper.
        this.getPageCache().put("ImportEntryTypeVisible", "false");
        OrgStaffFormOperationHelper operationHelper = new OrgStaffFormOperationHelper(this.getView(), this.getModel(), this.getPageCache(), staffExtEntryHelper);
        // The close callback is set to this plugin's class, so forms the helper opens come back to
        // closedCallBack with ids such as "newJobCloseActionId" or "taskcloseback".
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setClassName(this.getPluginName());
        operationHelper.beforeDoOperation(args, closeCallBack);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // The confirm listener is set to this plugin with the Plugin callback type, so confirm
        // dialogs the helper raises come back through confirmCallBack.
        OrgStaffFormOperationHelper operationHelper = new OrgStaffFormOperationHelper(this, this.getView(), this.getModel(), this.getPageCache(), staffExtEntryHelper);
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener();
        confirmCallBackListener.setTypeName(this.getPluginName());
        confirmCallBackListener.setMessageCallBackType(MessageCallBackType.Plugin);
        operationHelper.afterDoOperation(afterDoOperationEventArgs, confirmCallBackListener);
    }

    /**
     * 打开F7列表前根据使用组织做权限过滤
     *
     * @param beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // For orgteam, the F7 list shows only use-orgs already in the use-org entry, combined with
        // the iscurrentversion filter and the admin-org base-data filter for haos_staff under the
        // header org, with "searchdate" set to now. For staffproject, base-data rights follow the
        // header org.
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter listForm = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        ListFilterParameter listFilterParameter = listForm.getListFilterParameter();
        if ("orgteam".equals(propertyName)) {
            DynamicObjectCollection useOrgDetails = this.getModel().getEntryEntity("bentryentity");
            // If the use-org entry is empty the id set is empty, so the "in" filter matches no
            // rows.
            Set<Long> useOrgIds = useOrgDetails.stream().map(dyn -> dyn.getLong("buseorg.id")).collect(Collectors.toSet());
            QFilter idFilter = new QFilter("id", "in", useOrgIds);
            QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "0");
            idFilter.and(isCurrentVersionFilter);
            // The header org is read without a null check, so these F7 filters expect org to be
            // filled.
            QFilter baseDataFilter =  BaseDataHelper.getAdminOrgBaseDataFilter("haos_staff", Collections.singletonList(((DynamicObject)this.getModel().getValue("org")).getLong("id")));
            idFilter.and(baseDataFilter);
            listForm.setCustomParam("searchdate", new Date());
            listFilterParameter.setFilter(idFilter);
        } else if ("staffproject".equals(propertyName)) {
            QFilter filter = StaffCommonService.getBaseDataAuthByOrg((DynamicObject)this.getModel().getValue("org"), "haos_staffproject");
            listFilterParameter.setFilter(filter);
        }

    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        // Acts only after a staff project is picked. The entry rows are refreshed for the project,
        // tab visibility follows the first use-org row, and in ADDNEW the enable rules for the
        // focused row are applied again before staffProjectChanged.
        Object source = afterF7SelectEvent.getSource();
        if(source instanceof BasedataEdit){
            BasedataEdit basedataEdit = (BasedataEdit)source;
            String key = basedataEdit.getKey();
            if("staffproject".equals(key)) {
                DynamicObject staffProject = (DynamicObject)this.getModel().getValue("staffproject");
                if(staffProject == null){
                    return;
                }
                StaffFormService staffFormService = StaffFormService.create(this
                        .getView(), this.getModel());
                staffFormService.refreshEntryStaffProject(staffProject);
                DynamicObjectCollection useOrgInfos = this.getModel().getEntryEntity("bentryentity");
                // Only the first use-org row decides the tabs here, and with no rows
                // setTabPageVisible returns at once.
                setTabPageVisible(CollectionUtils.isEmpty(useOrgInfos) ? null : useOrgInfos.get(0));

                if (this.getView().getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)) {
                    // 因为更换项目时，会删除分录，所以手动触发一次使用组织点击事件
                    int focusRowIndex = ((EntryGrid)this.getView().getControl("bentryentity")).getEntryState().getFocusRow();
                    staffFormService.setUseOrgEntryAndMultiEntryEnableForPerm(focusRowIndex);
                }
                staffFormService.staffProjectChanged(staffProject);
            }
        }
    }

    /**
     * 单据属性改变触发
     *
     * @param event
     */
    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        // initDimMap runs first so the bstaffdimension case can read the dimension maps. After the
        // case-specific work, every change, including the deferred staff-cycle case, also goes to
        // staffFormService.propertyChanged.
        Map<String, Long> customValueMap = Maps.newHashMapWithExpectedSize(16);
        String name = event.getProperty().getName();
        ChangeData[] changeSet = event.getChangeSet();
        changeSet[0].getRowIndex();
        DynamicObjectCollection useOrgInfos = this.getModel().getEntryEntity("bentryentity");
        StaffFormService staffFormService = StaffFormService.create(this
            .getView(), this.getModel());
        this.initDimMap();
        switch (name) {
            case "staffcontrolstrategy":
                // 主要信息-控满策略 变化
                staffFormService.controlStrategyChange((String) changeSet[0].getNewValue());
                break;
            case "staffelasticcount":
                // 主要信息-弹性额度 变化
                int value = (Integer)this.getModel().getValue("staffelasticcount");
                if (value < 0) {
                    this.getView().showErrorNotification(
                    ResManager.loadKDString("弹性额度只能填写正整数，请修改。", "StaffProjectPlugin_0",
                    "hrmp-haos-formplugin", new Object[0]));
                    this.getModel().setValue("staffelasticcount", null);
                }
                break;
            case "staffdimension":
                // 主要信息-编制维度 变化
                if (!CollectionUtils.isEmpty(useOrgInfos)) {
                    DynamicObjectCollection staffDimensionDynCol = (DynamicObjectCollection)changeSet[0].getNewValue();
                    for (DynamicObject useOrgInfo : useOrgInfos) {
                        DynamicObjectCollection bStaffDimensionDynCol = useOrgInfo.getDynamicObjectCollection("bstaffdimension");
                        if (CollectionUtils.isEmpty(bStaffDimensionDynCol)) {
                            useOrgInfo.set("bstaffdimension", staffDimensionDynCol);
                            getView().getPageCache().put(DIMENSION_CHANGE_CACHE_KEY, String.valueOf(true));
                        }
                    }
                    // 手动触发使用组织分录行点击
                    EntryGrid useOrgEntry = this.getControl("bentryentity");
                    int focusRow = useOrgEntry.getEntryState().getFocusRow();
                    // The focused use-org row is clicked from code so entryRowClick shows the tabs
                    // for the dimensions just copied.
                    useOrgEntry.entryRowClick(focusRow);
                    this.getView().updateView("bentryentity");
                }
                break;
            case "bstaffdimension":
                // 使用组织分录-主要信息-编制维度 变化
                if (!CollectionUtils.isEmpty(useOrgInfos)) {
                    // The row index from the change picks which use-org row's child entries are
                    // stashed, restored and redrawn.
                    setTabPageVisibleForPropertyChange(changeSet, useOrgInfos.get(changeSet[0].getRowIndex()));
                }
                break;
            case "year":
                // 自然年 变化
                staffFormService.yearStaffChange((Date) changeSet[0].getNewValue());
                break;
            case "staffcycle":
                // 主要信息-编制周期 变化
                //首先判断单据体中是否有值
                DynamicObject staffCycleNewValue = (DynamicObject) changeSet[0].getNewValue();
                DynamicObject staffCycleOldValue = (DynamicObject) changeSet[0].getOldValue();
                if(staffCycleOldValue != null) {
                    if (staffCycleNewValue != null) {
                        // When the cycle is cleared, "newValue" is left out, so the callback reads
                        // null for it.
                        customValueMap.put("newValue", staffCycleNewValue.getLong("id"));
                    }
                    long oldStaffCycleId = staffCycleOldValue.getLong("id");
                    customValueMap.put("oldValue", oldStaffCycleId);
                    if (StaffEntryHelper.entryStaffCycleHasValue(oldStaffCycleId, useOrgInfos)) {

                        this.getView().showConfirm("", ResManager.loadKDString("重新选择编制周期后，将清空已填写的编制数据，请确认是否操作？",
                            "OrgStaffMainEdit_4", "hrmp-haos-formplugin",
                            new Object[0]),MessageBoxOptions.OKCancel, ConfirmTypes.Default, new ConfirmCallBackListener(
                            STAFF_CYCLE_CHANGE_CALL_BACK, this), null, JSON.toJSONString(customValueMap));
                        // This break leaves the switch without calling staffCycleChange. The
                        // confirm callback later applies the new cycle or sets the old one back.
                        break;
                    }
                }

                staffFormService.staffCycleChange(staffCycleNewValue == null ? null : staffCycleNewValue.getLong("id"));
                break;
            case "bcontrolstrategy":
                // 使用组织分录-控满策略 变化
                staffFormService.useOrgControlStrategyChange(changeSet);
                break;
            case "orgteam":
                // 使用组织 变化
                staffFormService.orgTeamChange((DynamicObject)changeSet[0].getNewValue());
                break;
            case "org":
                // 所属组织 变化
                DynamicObject orgNewValue = (DynamicObject) changeSet[0].getNewValue();
                DynamicObject orgOldValue = (DynamicObject) changeSet[0].getOldValue();
                // The org change goes to the service with "orgChangeCallBack", so any confirmation
                // comes back to confirmCallBack and is applied or reverted there.
                staffFormService.mainOrgChange(orgOldValue, orgNewValue, new ConfirmCallBackListener("orgChangeCallBack", this));
                break;
            case "staffelasticcontrol":
                // 主要信息-弹性控制 变化
                staffFormService.setPercentSymbolDisplay("staffelasticcount", HRStringUtils.equals(this.getModel().getDataEntity().getString("staffelasticcontrol"), "2"));
                break;
            default:
                // Handles flexible-dimension value fields, leaving out names that contain "$$". A
                // missing value or id 0 counts as 0. When the id changed to a value, the other rows of the
                // same flexible entry under the parent use-org are checked for that id, and their
                // 1-based row numbers are listed in an error.
                if (name.contains("flexdim") && !name.contains("$$")) {
                    ChangeData data = event.getChangeSet()[0];
                    Object oldValue = data.getOldValue();
                    Object newValue = data.getNewValue();
                    long oldId = 0L;
                    long newId = 0L;
                    if (oldValue instanceof DynamicObject && ((DynamicObject) oldValue).getLong("id") != 0L) {
                        oldId = ((DynamicObject) oldValue).getLong("id");
                    }
                    if (newValue instanceof DynamicObject && ((DynamicObject) newValue).getLong("id") != 0L) {
                        newId = ((DynamicObject) newValue).getLong("id");
                    }
                    if (oldId != newId && newId != 0L) {
                        // The parent row index picks the use-org row, and the entry is found by
                        // the changed row's entity type name, so the check stays inside that one
                        // use-org's flexible entry.
                        int parentRowIndex = changeSet[0].getParentRowIndex();
                        DynamicObjectCollection flexCol = useOrgInfos.get(parentRowIndex)
                                .getDynamicObjectCollection(data.getDataEntity().getDataEntityType().getName());
                        List<String> repeatIndexList = new ArrayList<>();
                        for (int i = 0; i < flexCol.size(); i++) {
                            long flexId = flexCol.get(i).getLong(name + ".id");
                            if (flexId == newId && data.getRowIndex() != i) {
                                // Numbers are shown 1-based. If row 0 already holds id 42 and row
                                // 2 is changed to 42, the message lists "1". The new value is kept
                                // and only reported.
                                repeatIndexList.add(String.valueOf(i + 1));
                            }
                        }
                        if (repeatIndexList.size() > 0) {
                            this.getView().showErrorNotification(
                                    String.format(Locale.ROOT,
                                            ResManager.loadKDString("第%s行的维度值重复，请修改。", "OrgStaffMainEdit_22",
                                                    "hrmp-haos-formplugin", new Object[0]),
                                            String.join(",", repeatIndexList))
                            );
                        }
                    }
                }
                break;
        }
        staffFormService.propertyChanged(name, changeSet);

    }

    /**
     * Both a load and a new-record create try to embed the disable panel, so it appears in either
     * case.
     */
    @Override
    public void loadData(LoadDataEventArgs e) {
        showDisableButton(this.getView());
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        showDisableButton(this.getView());
    }

    /**
     * 显示禁用页面
     */
    private void showDisableButton(IFormView formView) {
        // The panel form is opened only while "showdisable" is missing from the page cache.
        // Nothing in this class puts that key.
        if (Objects.isNull(formView.getPageCache().get("showdisable"))) {
            FormShowParameter formShowParameter = new FormShowParameter();
            // haos_staffshowdisable is embedded inside flexpanelap9, the same panel that is hidden
            // in edit mode.
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey("flexpanelap9");
            formShowParameter.setFormId("haos_staffshowdisable");
            formView.showForm(formShowParameter);
        }
    }

    /**
     * 单据体点击事件
     *
     * @param evt
     */
    public void entryRowClick(RowClickEvent evt) {
        // Acts only for real rows of the use-org grid. In ADDNEW the child-entry enable rules are
        // set for the clicked row. orgteam and the tabs are switched only when orgteam is empty,
        // differs from the row's use-org, or the dimension-change flag is set. setEntryFieldEnable
        // runs for every click.
        int rowIndex = evt.getRow();
        EntryGrid entryGrid = (EntryGrid)evt.getSource();
        String entryKey = entryGrid.getEntryKey();
        StaffFormService
            staffFormService = StaffFormService.create(this.getView(), this.getModel());
        if (rowIndex >= 0 && "bentryentity".equals(entryKey)) {
            //为单据体中的数据设置权限
            OperationStatus status = this.getView().getFormShowParameter().getStatus();
            if(OperationStatus.ADDNEW.equals(status)){
                staffFormService.setMultiEntryEnableForPerm(rowIndex);
            }

            //取出当前行的使用组织和编制维度
            DynamicObject currentUseOrg = this.getModel().getEntryRowEntity("bentryentity", rowIndex);
            long useOrgId = currentUseOrg.getLong("buseorg.id");
            DynamicObject orgTeam = (DynamicObject)this.getModel().getValue("orgteam");

            String dimensionChangeCache = this.getView().getPageCache().get(DIMENSION_CHANGE_CACHE_KEY);
            // The same row clicked again with nothing changed skips the tab rebuild, which saves
            // work on repeated clicks.
            if (orgTeam == null || orgTeam.getLong("id") != useOrgId || !HRStringUtils.isEmpty(dimensionChangeCache)) {
                // 标识不需要进行数据填充
                this.getPageCache().put("useOrgEntryClick", "true");
                // The dimension-change flag is cleared before orgteam is set, so it forces only
                // one rebuild.
                this.getView().getPageCache().remove(DIMENSION_CHANGE_CACHE_KEY);
                this.getModel().setValue("orgteam", useOrgId);
                // 查询出使用组织行的编制项目下的维度
                DynamicObjectCollection dimensionInfos = currentUseOrg.getDynamicObjectCollection("bstaffdimension");
                // Dimension ids come from the row's multi-basedata entries through
                // "fbasedataid.id". The fixed ids 1010, 1020 and 1050 select the position, job and
                // labor-relation tabs.
                Set<Long> dimensionIds = dimensionInfos.stream().map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toSet());
                // A row with no dimensions hides the tab area and the multi-dimension import, and
                // shows the flexnodata2 panel.
                this.getView().setVisible(!CollectionUtils.isEmpty(dimensionIds), "tabap",
                        "importmuldimendetail");
                this.getView().setVisible(CollectionUtils.isEmpty(dimensionIds), "flexnodata2");
                this.getView().setVisible(dimensionIds.contains(1010L), "tabpage_position");
                this.getView().setVisible(dimensionIds.contains(1020L), "tabpage_job");
                this.getView().setVisible(dimensionIds.contains(1050L), "tabpage_laborreltype");
                staffFormService.setControlStrategyFieldVisible("c");
                staffFormService.setControlStrategyFieldVisible("d");
                staffFormService.setControlStrategyFieldVisible("e");
                for (DynamicObject dim : staffExtEntryHelper.getExtDim()) {
                    this.getView().setVisible(dimensionIds.contains(dim.getLong("id")), "tabpage_" + dim.getString("staffdimension"));
                    staffFormService.setControlStrategyFieldVisible(staffExtEntryHelper.getExtDimPrefix(dim.getString("staffdimension")));
                }
                // 加载tab页可见
                StaffEntryHelper.setActiveTab(this.getControl("tabap"), dimensionIds);
            }
        }
        staffFormService.setEntryFieldEnable();
    }

    /**
     *
     * @param currentUseOrg 使用组织行动态对象
     */
    private void setTabPageVisible(DynamicObject currentUseOrg) {
        // Does nothing when there is no row or its use-org id is 0. Otherwise it shows the tab
        // area only when the row has dimensions, builds the parameter object for that row, clears
        // child entries of dimensions that were not selected, and activates a visible tab.
        if (currentUseOrg == null || currentUseOrg.getLong("buseorg.id") == 0) {
            return;
        }
        // 查询出使用组织行的编制项目下的维度
        DynamicObjectCollection staffDimensions = currentUseOrg.getDynamicObjectCollection("bstaffdimension");
        this.getView().setVisible(!CollectionUtils.isEmpty(staffDimensions), "tabap");
        this.getView().setVisible(CollectionUtils.isEmpty(staffDimensions), "flexnodata2");
        if (!CollectionUtils.isEmpty(staffDimensions)) {
            Set<Long> dimensionIds = staffDimensions.stream().map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toSet());
            UseOrgEntryParamBO useOrgEntryParamBO = new UseOrgEntryParamBO();
            useOrgEntryParamBO.setStaffProjectBo(new StaffProjectBo(staffDimensions));
            useOrgEntryParamBO.setDyn(currentUseOrg);
            useOrgEntryParamBO.buildSubEntryInfoAllAndExtEntry(staffExtEntryHelper);
            // 更新单据体
            updateDimensionEntry(useOrgEntryParamBO);
            // 加载tab页可见
            StaffEntryHelper.setActiveTab(this.getControl("tabap"), dimensionIds);
        }
    }

    /**
     * Compares the old and new dimension sets of one use-org row. A removed dimension's child
     * entry is saved as JSON in the page cache under the boid followed by the dimension id, so
     * boid 100 and dimension 1020 give "1001020", and the entry is then cleared. An added
     * dimension is rebuilt from that cache if present. Position (1010) with no cache is synced
     * from data instead, and others stay empty.
     */
    private void setTabPageVisibleForPropertyChange(ChangeData[] changeSet, DynamicObject currentUseOrg) {
        if (currentUseOrg == null || currentUseOrg.getLong("buseorg.id") == 0) {
            return;
        }
        IFormView view = this.getView();
        long useOrgBoId = currentUseOrg.getLong("buseorg.boid");
        Object newValue = changeSet[0].getNewValue();
        Object oldValue = changeSet[0].getOldValue();
        List<Long> oldDimensionIdList = ((MulBasedataDynamicObjectCollection)oldValue).stream()
                .map(entry -> entry.getLong("fbasedataid.id"))
                .collect(Collectors.toList());
        List<Long> newDimensionIdList = ((MulBasedataDynamicObjectCollection)newValue).stream()
                .map(entry -> entry.getLong("fbasedataid.id"))
                .collect(Collectors.toList());
        List<Long> deleteDimensionIdList = new ArrayList<>(oldDimensionIdList);
        List<Long> addDimensionIdList = new ArrayList<>(newDimensionIdList);
        deleteDimensionIdList.removeAll(newDimensionIdList);
        addDimensionIdList.removeAll(oldDimensionIdList);
        for (Long dimensionId : deleteDimensionIdList) {
            String cacheKey = "" + useOrgBoId + dimensionId;
            String entryName = dimensionIdVsEntryNameMap.get(dimensionId);
            // The snapshot is saved before deleteEntryData, so taking a dimension away and adding
            // it back in the same session restores the unsaved rows.
            view.getPageCache().put(cacheKey, SerializationUtils.toJsonString(currentUseOrg.getDynamicObjectCollection(entryName)));
            this.getModel().deleteEntryData(entryName);
        }
        StaffInitEntryDataService initEntryDataService = StaffInitEntryDataService.createWithNoQueryData(this.getView(), this.getModel());
        for (Long dimensionId : addDimensionIdList) {
            String cacheKey = "" + useOrgBoId + dimensionId;
            String cacheValue = view.getPageCache().get(cacheKey);
            if (Objects.isNull(cacheValue)) {
                if (dimensionId == 1010) {
                    DynamicObjectCollection newUseOrgEntryCol = new DynamicObjectCollection();
                    newUseOrgEntryCol.add(currentUseOrg);
                    initEntryDataService.syncPositionEntryData(newUseOrgEntryCol);
                    view.updateView("centryentity");
                }
                continue;
            }
            // The cached JSON comes back as a list of maps keyed by prefixed field names, plus
            // "id" and the key field, which is itself a nested map.
            List<LinkedHashMap> fieldValueMapList = (List<LinkedHashMap>)SerializationUtils.fromJsonString(cacheValue, List.class);
            String entryName = dimensionIdVsEntryNameMap.get(dimensionId);
            DynamicObjectCollection dynamicObjectCollection = currentUseOrg.getDynamicObjectCollection(entryName);
            DynamicObjectType dynamicObjectType =dynamicObjectCollection.getDynamicObjectType();
            for (LinkedHashMap fieldValueMap : fieldValueMapList) {
                String prefix = dimensionIdVsPrefixNameMap.get(dimensionId);
                // Each row is rebuilt only from the prefix's field list and its id. The key-field
                // object gets just id, name and number, so other properties of the key entity are
                // left empty.
                DynamicObject entryDyn = new DynamicObject(dynamicObjectType);
                List<String> entryFieldsByPrefix = StaffEntryTempHelperEnum.getEntryFieldsByPrefix(prefix);
                for (String field : entryFieldsByPrefix) {
                    String fieldName = prefix + field;
                    entryDyn.set(fieldName, fieldValueMap.get(fieldName));
                }
                entryDyn.set("id", fieldValueMap.get("id"));
                String keyFieldEntityName = staffExtEntryHelper.getKeyFieldEntityNameByPrefix(prefix);
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(keyFieldEntityName);
                DynamicObject keyFieldDyn = serviceHelper.generateEmptyDynamicObject();
                String keyField = StaffEntryTempHelperEnum.getKeyFieldByPrefix(prefix);
                keyFieldDyn.set("id", ((Map)fieldValueMap.get(prefix + keyField)).get("id"));
                keyFieldDyn.set("name", ((Map)fieldValueMap.get(prefix + keyField)).get("name"));
                keyFieldDyn.set("number", ((Map)fieldValueMap.get(prefix + keyField)).get("number"));
                entryDyn.set(prefix + keyField, keyFieldDyn);
                dynamicObjectCollection.add(entryDyn);
            }
            view.updateView(entryName);
        }

        // After the restore, setTabPageVisible runs so unselected dimensions are cleared and
        // hidden and a visible tab is activated.
        setTabPageVisible(currentUseOrg);
    }

    /**
     * For every sub-entry of the row, a selected dimension only has its tab shown. An unselected
     * one has its child collection cleared, the use-org entry cache refreshed so the model sees
     * the clear, its tab hidden and its grid redrawn.
     */
    private void updateDimensionEntry(UseOrgEntryParamBO useOrgEntryParamBO) {
        Set<Long> dimensionIds = useOrgEntryParamBO.getStaffProjectBo().getStaffDimensionIds();
        DynamicObject currentUseOrg = useOrgEntryParamBO.getDyn();
        List<DimensionEntryParamBO> subEntryInfos = useOrgEntryParamBO.getSubEntryInfos();
        for (DimensionEntryParamBO subEntryInfo : subEntryInfos) {
            String entryName = subEntryInfo.getEntryName();
            if (dimensionIds.contains(subEntryInfo.getDimensionId())) {
                this.getView().setVisible(true, subEntryInfo.getTabPageName());
            } else {
                currentUseOrg.getDynamicObjectCollection(entryName).clear();
                this.getModel().updateEntryCache(this.getModel().getEntryEntity("bentryentity"));
                this.getView().setVisible(false, subEntryInfo.getTabPageName());
                this.getView().updateView(entryName);
            }
        }
    }

    /**
     * 弹出框回调事件
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // One handler serves every confirm dialog of this form. The callback id picks the branch,
        // and unknown ids do nothing.
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        IFormView view = this.getView();
        StaffFormService staffFormService = StaffFormService.create(view, model);
        // The summary is computed only on Yes with a cycle set, for the selected use-org rows.
        // buildSummary returns row index, then property, then value, and each value is written
        // through the model at that row.
        if ("sumCalcCallBack".equals(callBackId)) {
            DynamicObject staffCycle = (DynamicObject)model.getValue("staffcycle");
            if (MessageBoxResult.Yes.equals(result) && staffCycle != null) {
                DynamicObjectCollection useOrgInfos = model.getEntryEntity("bentryentity");
                EntryGrid entryGrid = this.getControl("bentryentity");
                int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
                StaffSummaryCalcService service = new StaffSummaryCalcService(staffCycle.getLong("id"), useOrgInfos);
                Map<Integer, Map<String, Long>> summaryInfoMap = service.buildSummary(selectedRows);
                summaryInfoMap.forEach((index, fieldInfoMap) -> {
                    fieldInfoMap.forEach((property, value) -> {
                        model.setValue(property,value, index);
                    });
                });
            }
        } else if (STAFF_CYCLE_CHANGE_CALL_BACK.equals(callBackId)) {
            String customValueStr = messageBoxClosedEvent.getCustomVaule();
            Map<String, Long> customValueMap = JSON.parseObject(customValueStr, new TypeReference<Map<String, Long>>(){});
            Long newValue = customValueMap.get("newValue");
            Long oldValue = customValueMap.get("oldValue");
            // The Yes or No outcome is applied between beginInit and endInit, and the field is
            // then redrawn explicitly with updateView.
            model.beginInit();
            if (MessageBoxResult.Yes.equals(result)) {
                // On Yes, the cycle-dependent setup runs before the new id is stored. On No, the
                // old id from the dialog's JSON is put back.
                staffFormService.staffCycleChange(newValue);
                model.setValue("staffcycle", newValue);
            } else {
                model.setValue("staffcycle", oldValue);
            }
            model.endInit();
            view.updateView("staffcycle");
        } else if ("orgChangeCallBack".equals(callBackId)) {
            String customValueStr = messageBoxClosedEvent.getCustomVaule();
            Map<String, Long> customValueMap = JSON.parseObject(customValueStr, new TypeReference<Map<String, Long>>(){});
            Long newValue = customValueMap.get("newValue");
            Long oldValue = customValueMap.get("oldValue");
            model.beginInit();
            // On Yes, data is filled from the new org and line permissions are reset. On No, the
            // old org id is restored. The org value itself is not set in the Yes branch.
            if (MessageBoxResult.Yes.equals(result)) {
                staffFormService.fillDataFromMainOrg(newValue);
                staffFormService.setEntryLineEnableForPerm();
            } else {
                model.setValue("org", oldValue);
            }
            model.endInit();
            view.updateView("org");
        } else if ("deleteJobConfirmActionId".equals(callBackId)
                || "deleteLaborConfirmActionId".equals(callBackId)
                || staffExtEntryHelper.getExtCallBackIdToEntryMap().containsKey(callBackId)) {
            if (MessageBoxResult.Yes.equals(result)) {
                deleteJobAndLaborTypeConfirm(callBackId, model, view, staffFormService);
            }
        }
    }

    /**
     *  警告弹窗回调
     * @param callBackId  警告弹窗ID
     * @param model  数据模型
     * @param view   表单视图
     * @param staffFormService  service
     */
    private void deleteJobAndLaborTypeConfirm(String callBackId, AbstractFormDataModel model, IFormView view, StaffFormService staffFormService) {

        // Deletes the selected rows of one dimension entry for the current orgteam. A row may go
        // when the staff enable value is "10", when its key id is in the cache for this use-org,
        // or when the entry is a flexible dimension. Blocked rows are listed by name, the counts
        // are shown, and deleted ids are taken out of the cache.
        IPageCache pageCache = this.getPageCache();
        // 确定单据体
        String entityName = staffExtEntryHelper.getExtCallBackIdToEntryMap().get(callBackId);
        if (HRStringUtils.isEmpty(entityName)) {
            entityName = "deleteJobConfirmActionId".equals(callBackId) ? "dentryentity" : "eentryentity";
        }
        // 查询出缓存中使用组织维度保存的BoId
        String jobLaborTypeIdStr = pageCache.get("jobLaborTypeIdPageCacheKey");
        HashMap<Long, Set<Long>> jobLaborTypeIdMap = JSON.parseObject(jobLaborTypeIdStr, new TypeReference<HashMap<Long, Set<Long>>>() { });

        // 获取当前使用组织
        Object useOrg = model.getValue("orgteam");
        // With no orgteam selected, nothing is deleted and no result page is shown.
        if (useOrg == null) {
            return;
        }
        // The cache is keyed by use-org boid, the same key that putDimensionIdToCache uses.
        long useOrgBoId = ((DynamicObject) useOrg).getLong("boid");

        DynamicObjectCollection jobInfos = model.getEntryEntity(entityName);

        EntryGrid entryGrid = view.getControl(entityName);
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        List<Integer> toDeleteRow = Lists.newArrayListWithExpectedSize(selectedRows.length);
        Set<Long> keyFieldIds = Sets.newHashSetWithExpectedSize(16);
        if (jobLaborTypeIdMap != null) {
            keyFieldIds = jobLaborTypeIdMap.getOrDefault(useOrgBoId, new HashSet<>());
        }
        StringBuilder dimensionName = new StringBuilder();
        // 当前删除行的字段名称
        String nameProperty = staffExtEntryHelper.getExtCallBackIdToPropNameMap().get(callBackId);
        if (HRStringUtils.isEmpty(nameProperty)) {
            nameProperty = "deleteJobConfirmActionId".equals(callBackId) ? "djob.name" : "elaborreltype.name";
        }
        String idProperty = staffExtEntryHelper.getExtCallBackIdToPropIdMap().get(callBackId);
        if (HRStringUtils.isEmpty(idProperty)) {
            idProperty = "deleteJobConfirmActionId".equals(callBackId) ? "djob.id" : "elaborreltype.id";
        }

        String staffEnable = this.getView().getModel().getDataEntity().getString("enable");

        Set<Long> toDeleteIds = Sets.newHashSetWithExpectedSize(16);
        for (int selectedRow : selectedRows) {
            DynamicObject jobInfo = jobInfos.get(selectedRow);
            // 编制状态为10、维度在缓存中或为灵活维度时可删除，其余记录为删除失败
            if ((HRStringUtils.equals(staffEnable, "10") || keyFieldIds.contains(jobInfo.getLong(idProperty))
                    ) || nameProperty.contains("flexdim")) {
                toDeleteRow.add(selectedRow);
                toDeleteIds.add(jobInfo.getLong(idProperty));
            } else {
                dimensionName.append(jobInfo.getString(nameProperty)).append(";");
            }
        }

        int size = toDeleteRow.size();
        if (size != 0) {
            // 删除选中的分录行
            model.deleteEntryRows(entityName, toDeleteRow.stream().mapToInt(Integer::intValue).toArray());
            // The entry collection's parent is the use-org row that owns it, and its totals that
            // include sub-levels are rebuilt after the delete.
            DynamicObject currentDyn = (DynamicObject)jobInfos.getParent();
            staffFormService.rebuildStaffNumWithSubWhenDimEntryChange(currentDyn);
        }

        String title = String.format(ResManager.loadKDString("单据总条数：%1$s，删除成功条数：%2$s，删除失败总条数：%3$s。",
                "OrgStaffMainEdit_17", "hrmp-haos-formplugin", new Object[]{}),
                selectedRows.length, size, selectedRows.length - size);
        String message = "";
        if (dimensionName.length() > 0) {
            // The trailing ";" after the last blocked name is dropped before the names go into the
            // message.
            dimensionName.deleteCharAt(dimensionName.length() - 1);
            message = String.format(ResManager.loadKDString("“%1$s”编制信息已启用，不可删除。",
                    "OrgStaffMainEdit_18", "hrmp-haos-formplugin", new Object[]{}), dimensionName.toString());
        }
        StaffFormService.create(view).showOperationResultPage(title, message, null);

        // 在这里更新最新的缓存数据
        keyFieldIds.removeAll(toDeleteIds);
        if (jobLaborTypeIdMap == null) {
            jobLaborTypeIdMap = Maps.newHashMapWithExpectedSize(16);
        }
        // A use-org with no remaining ids is removed from the map instead of keeping an empty set.
        if (CollectionUtils.isEmpty(keyFieldIds)) {
            jobLaborTypeIdMap.remove(useOrgBoId);
        } else {
            jobLaborTypeIdMap.put(useOrgBoId, keyFieldIds);
        }
        // 重新放入缓存中
        pageCache.put("jobLaborTypeIdPageCacheKey", JSON.toJSONString(jobLaborTypeIdMap));
    }


    /**
     * 单据体点击新增后回调事件
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Returns at once when nothing was returned, for example when the form was closed without
        // a selection. Add callbacks turn each selected primary key into a dimension row.
        // "taskcloseback" goes to taskCallBack, and other action ids are ignored here.
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnDataObject = closedCallBackEvent.getReturnData();
        IDataModel model = this.getModel();
        if (returnDataObject == null) {
            return;
        }
        if ("newJobCloseActionId".equals(actionId)
            || "newLaborCloseActionId".equals(actionId)
            || staffExtEntryHelper.getExtCallBackActionToEntryMap().containsKey(actionId)) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)returnDataObject;
            Object[] primaryKeyValues = returnData.getPrimaryKeyValues();
            if (primaryKeyValues == null || primaryKeyValues.length <= 0) {
                return;
            }
            List<DimensionEntryParamBO> dimensionEntryParamBOS = Lists.newArrayListWithExpectedSize(primaryKeyValues.length);
            // Every new row gets the header's control strategy, elastic control, elastic count and
            // dimensions through this shared project object.
            StaffProjectBo staffProjectBo = new StaffProjectBo(model.getValue("staffcontrolstrategy"),
                    model.getValue("staffelasticcontrol"), model.getValue("staffelasticcount"),
                    (DynamicObjectCollection)model.getValue("staffdimension"));
            Set<Long> keyFieldIds = Sets.newHashSetWithExpectedSize(primaryKeyValues.length);
            for (Object primaryKeyValue : primaryKeyValues) {
                // The entry and key-field names depend only on the action id: an extension mapping
                // is used when present, otherwise the job or labor-relation defaults.
                String entityName = staffExtEntryHelper.getExtCallBackActionToEntryMap().get(actionId);
                if (HRStringUtils.isEmpty(entityName)) {
                    entityName = "newJobCloseActionId".equals(actionId) ? "dentryentity" : "eentryentity";
                }
                String keyFieldName = staffExtEntryHelper.getExtCallBackActionToDimMap().get(actionId);
                if (HRStringUtils.isEmpty(keyFieldName)) {
                    keyFieldName = "newJobCloseActionId".equals(actionId) ? "djob" : "elaborreltype";
                }
                DimensionEntryParamBO dimensionEntryParamBO = new DimensionEntryParamBO(entityName, keyFieldName, (Long)primaryKeyValue);
                // keepOriginalData is set on every new row, and the rows are created in one batch
                // after the loop.
                dimensionEntryParamBO.setKeepOriginalData(true);
                dimensionEntryParamBO.setStaffProjectBo(staffProjectBo);
                dimensionEntryParamBOS.add(dimensionEntryParamBO);
                keyFieldIds.add((Long)primaryKeyValue);
            }
            StaffEntryHelper.batchCreateNewEntryRow((AbstractFormDataModel)model, this.getView(), dimensionEntryParamBOS);

            Object useOrg = this.getModel().getValue("orgteam");
            if (useOrg != null) {
                // The new key ids are stored under the orgteam boid, which lets these rows be
                // deleted later even when the staff record is enabled.
                putDimensionIdToCache(((DynamicObject)useOrg).getLong("boid"), keyFieldIds);
            }

            StaffFormService.create(this.getView()).setEntryFieldEnable();
        } else if ("taskcloseback".equals(actionId)) {
            // 异步任务执行
            taskCallBack(closedCallBackEvent.getReturnData());
        }
    }

    /**
     * 异步任务执行
     **/
    private void taskCallBack(Object returnData){
        // Shows a message only when the returned map has a "taskinfo" JSON, the task has ended,
        // and its data JSON has "success" set to true. Every other case returns without a message.
        if (!(returnData instanceof Map)) {
            return;
        }
        Map<String, Object> result = (Map<String, Object>)returnData;
        String taskInfoStr = (String)result.get("taskinfo");
        if (HRStringUtils.isBlank(taskInfoStr)) {
            return;
        }
        TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
        if (!taskInfo.isTaskEnd()) {
            return;
        }
        String data = taskInfo.getData();
        Map dataMap = JSONObject.parseObject(data, Map.class);
        if (dataMap == null) {
            return;
        }
        Boolean success = (Boolean)dataMap.get("success");
        if (success != null && success) {
            String msg = ResManager.loadKDString("[批量同步]-员工占编信息任务完成", "OrgParameterconsoleEdit_2",
                    "hrmp-haos-formplugin", new Object[0]);
            this.getView().showMessage(msg);
        }
    }

    /**
     * 将所有维度的BoID保存到缓存中，方便删除时的校验
     *
     * @param useOrgId          使用组织Id
     * @param keyFieldIds 当前使用组织保存的所有维度id集合
     */
    private void putDimensionIdToCache(long useOrgId, Set<Long> keyFieldIds) {
        // Merges key ids into the page-cache map under one use-org id. The old ids are added into
        // the caller's set, which is then stored, so the caller's set changes. For example, a
        // cache of {100:[5]} and a call with (100, {7}) gives {100:[5,7]}. An empty set changes
        // nothing, and id 0 leaves the map as it was but writes it back.
        if (CollectionUtils.isEmpty(keyFieldIds)) {
            return;
        }

        IPageCache pageCache = this.getPageCache();
        String jobLaborTypeIdStr = pageCache.get("jobLaborTypeIdPageCacheKey");
        HashMap<Long, Set<Long>> jobLaborTypeIdMap = JSON.parseObject(jobLaborTypeIdStr, new TypeReference<HashMap<Long, Set<Long>>>() { });

        if (useOrgId != 0) {
            Set<Long> keyFieldIdOld = Sets.newHashSetWithExpectedSize(16);
            if (jobLaborTypeIdMap != null) {
                keyFieldIdOld = jobLaborTypeIdMap.getOrDefault(useOrgId, new HashSet<>());
            } else {
                jobLaborTypeIdMap = Maps.newHashMapWithExpectedSize(16);
            }
            keyFieldIds.addAll(keyFieldIdOld);

            jobLaborTypeIdMap.put(useOrgId, keyFieldIds);
        }
        pageCache.put("jobLaborTypeIdPageCacheKey", JSON.toJSONString(jobLaborTypeIdMap));
    }

    /**
     * 控制新增、删除、导出按钮的可见性
     *
     * @param evt
     */
    public void tabSelected(TabSelectEvent evt) {
        // The job and labor-relation tabs show add, delete and export, the position tab only
        // export, and each extension tab its own add, delete and export. Buttons of the tabs that
        // are not current are hidden.
        String tabKey = evt.getTabKey();
        this.getView().setVisible("tabpage_job".equals(tabKey), "addjob", "deletejob", "exportjob");
        this.getView().setVisible("tabpage_laborreltype".equals(tabKey), "addlaborreltype", "deletelaborreltype", "exportlaborreltype");
        this.getView().setVisible("tabpage_position".equals(tabKey), "exportposition");
        for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
            String dimName = extDim.getString("staffdimension");
            String extTabName = "tabpage_" + dimName;
            this.getView().setVisible(extTabName.equals(tabKey), "export" + dimName, "add" + dimName, "delete" + dimName);
        }
    }

    /**
     * 新增单据体行后，需要给新增行里的原始字段赋值
     * @param e
     */
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Acts only on entries whose name starts with "z" and whose prefix maps to an extension
        // dimension. Each new row gets the header's control strategy, elastic control and elastic
        // count plus that dimension's id as entrydimtype, written in init mode and then redrawn.
        String entryName = e.getEntryProp().getName();
        String prefix = StaffExtEntryHelper.getPrefix(entryName);
        // The dimension is looked up before the name check, so the lookup runs for every added row
        // in every entry.
        DynamicObject dim = staffExtEntryHelper.getDimByPrefix(prefix);
        if (!entryName.startsWith("z") || dim == null) {
            return;
        }
        IDataModel model = this.getModel();
        for (RowDataEntity row : e.getRowDataEntities()) {
            int rowIndex = row.getRowIndex();
            model.beginInit();
            model.setValue(prefix + "controlstrategy", model.getValue("staffcontrolstrategy"), rowIndex);
            model.setValue(prefix + "elasticcontrol", model.getValue("staffelasticcontrol"), rowIndex);
            model.setValue(prefix + "elasticcount", model.getValue("staffelasticcount"), rowIndex);
            model.setValue(prefix + "entrydimtype", dim.getLong("id"), rowIndex);
            model.endInit();
            this.getView().updateView(entryName);
        }
    }
}
