/*
 * Drives the staffing plan edit form by toggling field visibility and editability, copying a
 * staffing rule configuration into the header and the administrative-organization entry
 * "bentryentity", and recalculating derived staff numbers. The nested dimension entries under each
 * "bentryentity" row are position "c", job "d", labor-relation type "e" and the extension prefixes
 * from StaffExtEntryHelper. Change handlers such as propertyChanged, controlStrategyChange and
 * useOrgControlStrategyChange write into the shared data model, then call setVisibleByUseOrg or
 * updateView so the client shows the new values. Totals that include subordinate organizations are
 * rolled up by rebuildStaffNumWithSub, which rebuilds the entry tree from id/pid and sums
 * descendant rows matched by structure long-number prefixes. For permission locking,
 * setEntryLineEnableFalse stores the indexes of rows the user may not edit in the page cache, and
 * the row-level methods reapply the lock from there.
 */
package kd.hr.haos.formplugin.web.staff.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.userconfig.GridConfigDAO;
import kd.hr.haos.business.domain.repository.other.LaborRelTypeRepository;
import kd.hr.haos.business.service.staff.bean.StaffProjectBo;
import kd.hr.haos.business.service.staff.helper.StaffEntryTempHelperEnum;
import kd.hr.haos.business.service.staff.service.StaffCommonService;
import kd.hr.haos.business.service.staff.service.StaffEntryHelper;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;
import kd.hr.haos.business.servicehelper.SystemParamHelper;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Implements OrgStaffConstants so that STAFF_CYCLE_YEAR, STAFF_CYCLE_MONTH and COMMON_CYCLE_FIELD
 * can be used without qualification; instances are obtained only through the static create
 * factories.
 */
public class StaffFormService implements OrgStaffConstants {
    /**
     * Set by create(IFormView) and create(IFormView, IDataModel); left null by create(IDataModel),
     * so view-based methods need one of the first two factories.
     */
    private IFormView formView;
    /**
     * Set by create(IDataModel) and create(IFormView, IDataModel); left null by create(IFormView),
     * so methods that read this.model (yearStaffChange, propertyChanged, refreshEntryStaffProject
     * and others) need a factory that supplies a model.
     */
    private IDataModel model;
    /**
     * Page-cache key under which setEntryLineEnableFalse stores the JSON list of forbidden
     * "bentryentity" row indexes, later read back by setMultiEntryEnableForPerm and
     * setUseOrgEntryAndMultiEntryEnableForPerm.
     */
    private String CACHE_NORIGHT_INDEXLIST = "noRightCacheIndexList";

    private StaffFormService(IFormView formView) {
        this.formView = formView;
    }

    private StaffFormService(IDataModel model) {
        this.model = model;
    }

    /**
     * Supplies the extension dimension objects, their entry prefixes and their control-strategy
     * property names, so that every loop over "c"/"d"/"e" also covers the configured extension
     * entries.
     */
    private StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();

    private StaffFormService(IFormView formView, IDataModel model) {
        this.formView = formView;
        this.model = model;
    }

    /**
     * 静态工厂
     *
     * @param formView 视图
     * @return StaffFormService
     */
    public static StaffFormService create(IFormView formView) {
        // Builds an instance with only the view; the methods used this way reach the model through
        // formView.getModel() instead of the model field.
        return new StaffFormService(formView);
    }

    /**
     * Builds an instance with both the view and the model, which the methods that touch controls
     * and model data together require.
     */
    public static StaffFormService create(IFormView formView, IDataModel model) {
        return new StaffFormService(formView, model);
    }

    public static StaffFormService create(IDataModel model) {
        // Builds a model-only instance; methods called on it must not reach formView, which stays
        // null.
        return new StaffFormService(model);
    }

    /**
     * year staffcycle 锁定
     */
    public void setEntryFieldEnable() {
        // The year and staff cycle are always locked first, so they stay read-only even when the
        // early return below skips the per-cell locking.
        formView.setEnable(false, "year", "staffcycle");

        DynamicObject dataEntity = formView.getModel().getDataEntity();
        long orgId = dataEntity.getLong("org.id");
        // When the organization's system parameter allows editing past months, or when the bill's
        // enable value is "10", no staff cells are locked.
        Boolean enableModify = SystemParamHelper.getStaffPastMonthModifyParameter(orgId);
        String enable = dataEntity.getString("enable");
        if (enableModify || HRStringUtils.equals(enable, "10")) return;

        // The staff cycle object is read without a null check, so the record is expected to carry
        // a cycle once this point is reached.
        DynamicObject staffCycleDyn = dataEntity.getDynamicObject("staffcycle");
        long id = staffCycleDyn.getLong("id");
        Date now = new Date();
        Date year = dataEntity.getDate("year");
        int curYearInt = HRDateTimeUtils.getYear(now);
        int yearInt = HRDateTimeUtils.getYear(year);
        // In a yearly cycle, the yearly staff cell of every row in the "b", "c", "d", "e" and
        // extension entries is locked only when the plan year lies before the current year;
        // current and future years stay editable.
        if (id == STAFF_CYCLE_YEAR && curYearInt > yearInt) {
            setEntryFieldOfYearEnable("b", "c", "d", "e");
            for (String prefix : staffExtEntryHelper.getExtDimPrefix()) {
                setEntryFieldOfYearEnable(prefix);
            }
        } else if (id == STAFF_CYCLE_MONTH) {
            if (curYearInt > yearInt) {
                // For a past plan year, 13 is passed because the inner loop locks months 1 up to
                // monthIndex minus one, so months 1 to 12 are all locked.
                setEntryFieldOfMonthEnable(13, "b", "c", "d", "e");
                for (String prefix : staffExtEntryHelper.getExtDimPrefix()) {
                    setEntryFieldOfMonthEnable(13, prefix);
                }
            } else if (curYearInt == yearInt) {
                // For the current year, only the months before the current one are locked; if
                // getMonth returns 5, then months 1 to 4 become read-only and month 5 onward stays
                // editable. A future plan year locks nothing.
                int nowOfMonth = HRDateTimeUtils.getMonth(now);
                setEntryFieldOfMonthEnable(nowOfMonth, "b", "c", "d", "e");
                for (String prefix : staffExtEntryHelper.getExtDimPrefix()) {
                    setEntryFieldOfMonthEnable(nowOfMonth, prefix);
                }
            }
        }
    }

    /**
     * Locks the "<prefix>yearstaff" cell row by row; an entry that is absent or empty for a prefix
     * is skipped rather than treated as an error.
     */
    private void setEntryFieldOfYearEnable(String... prefixArr) {
        for (String prefix : prefixArr) {
            DynamicObjectCollection entryEntity = formView.getModel().getEntryEntity(prefix + "entryentity");
            if (CollectionUtils.isEmpty(entryEntity)) continue;
            for (int i = 0; i < entryEntity.size(); i++) {
                formView.setEnable(false, i, prefix + "yearstaff");
            }
        }
    }

    /**
     * Locks "<prefix>monthstaff1" through "<prefix>monthstaff(monthIndex-1)" in every row; a
     * monthIndex of 1 or less locks nothing because the inner loop never runs.
     */
    private void setEntryFieldOfMonthEnable(int monthIndex, String... prefixArr) {
        for (String prefix : prefixArr) {
            DynamicObjectCollection entryEntity = formView.getModel().getEntryEntity(prefix + "entryentity");
            if (CollectionUtils.isEmpty(entryEntity)) continue;
            for (int i = 0; i < entryEntity.size(); i++) {
                for (int j = 1; j < monthIndex; j++) {
                    formView.setEnable(false, i, prefix + "monthstaff" + j);
                }
            }
        }
    }

    /**
     * 默认管理组织为第一行的【职能管理组织】
     */
    public void setDefaultOrgTeam() {
        // Copies the organization of the first "bentryentity" row into the header "orgteam" and
        // refreshes that control; with no rows, "orgteam" is left unchanged.
        DynamicObjectCollection useOrgEntryEntity = formView.getModel().getEntryEntity("bentryentity");
        if (useOrgEntryEntity.size() > 0) {
            long useOrgId = useOrgEntryEntity.get(0).getLong("buseorg.id");
            formView.getModel().setValue("orgteam", useOrgId);
            formView.updateView("orgteam");
        }
    }

    /**
     * 年度变更，重新初始化行政组织字段
     *
     * @param year 年度
     */
    public void yearStaffChange(Date year) {
        // Looks up the rule configuration for the current organization and the new year; with no
        // organization the config stays null, and staffRuleInit then clears the project fields and
        // makes them editable again.
        DynamicObject org = (DynamicObject) this.model.getValue("org");

        DynamicObject staffRuleConfig = null;
        if (org != null) {
            staffRuleConfig = StaffCommonService.getOrgStaffRuleConfig(org, year);
        }
        // Passing true makes staffRuleInit also push the new staffing project into the existing
        // entry rows through refreshEntryStaffProject.
        staffRuleInit(staffRuleConfig, true);
    }

    public void staffCycleChange(Long staffCycleId) {
        // Both lists hold cycle property names across the entries, so a single visibility call per
        // name switches the whole column set between the yearly and monthly layouts.
        List<String> yearStaffList = StaffCommonService.getYearStaff(null, "num");
        List<String> monthStaffList = StaffCommonService.getMonthStaff(null, "num");

        // A missing or zero cycle hides every yearly and monthly column, along with the two copy
        // buttons.
        if (staffCycleId == null || staffCycleId == 0) {
            yearStaffList.forEach(propertyName -> this.formView.setVisible(false, propertyName));
            monthStaffList.forEach(propertyName -> this.formView.setVisible(false, propertyName));
            formView.setVisible(Boolean.FALSE, "copyuseorgdetail", "copymuldimendetail");
        } else {
            // Cycle id 1010 shows the monthly columns and the copy buttons, and id 1020 shows only
            // the yearly columns; any other id leaves the current visibility untouched.
            if (staffCycleId == STAFF_CYCLE_MONTH) {
                yearStaffList.forEach(propertyName -> this.formView.setVisible(false, propertyName));
                monthStaffList.forEach(propertyName -> this.formView.setVisible(true, propertyName));
                formView.setVisible(Boolean.TRUE, "copyuseorgdetail", "copymuldimendetail");
            } else if (staffCycleId == STAFF_CYCLE_YEAR) {
                yearStaffList.forEach(propertyName -> this.formView.setVisible(true, propertyName));
                monthStaffList.forEach(propertyName -> this.formView.setVisible(false, propertyName));
                formView.setVisible(Boolean.FALSE, "copyuseorgdetail", "copymuldimendetail");
            }
        }
    }

    /**
     * 编制控制策略变更
     *
     * @param controlStrategy
     */
    public void controlStrategyChange(String controlStrategy) {
        // Both controls are cast to concrete edit types, so the form must define
        // "staffelasticcontrol" as a combo and "staffelasticcount" as a decimal field.
        ComboEdit elasticControlEdit = (ComboEdit) this.formView.getControl("staffelasticcontrol");
        DecimalEdit elasticCountEdit = (DecimalEdit) this.formView.getControl("staffelasticcount");
        // Only strategy "3" uses the elastic (floating) settings; for it the two fields become
        // visible and mandatory, and for every other strategy they are hidden, made optional and
        // cleared.
        boolean flag = HRStringUtils.equals(controlStrategy, "3");
        formView.setVisible(flag, "staffelasticcontrol", "staffelasticcount");
        if (flag) {
            // The count caption gets a "(%)" suffix only when the elastic control value is "2",
            // and the suffix is added only while the strategy is "3".
            setPercentSymbolDisplay("staffelasticcount",
                    HRStringUtils.equals(model.getDataEntity().getString("staffelasticcontrol"), "2"));
        }

        elasticControlEdit.setMustInput(flag);
        elasticCountEdit.setMustInput(flag);
        if (!flag) {
            this.model.setValue("staffelasticcontrol", null);
            this.model.setValue("staffelasticcount", null);
        }

        // 变更配置项时，给未填写控制策略的行政组织填充默认值
        boolean unityControlMode = this.model.getDataEntity().getBoolean("staffproject.unitycontrolmode");
        if (!unityControlMode) {
            DynamicObjectCollection useOrgDynCol = this.model.getEntryEntity("bentryentity");
            for (int i = 0; i < useOrgDynCol.size(); i++) {
                DynamicObject entryDyn = useOrgDynCol.get(i);
                String bControlStrategy = entryDyn.getString("bcontrolstrategy");
                if (HRStringUtils.isEmpty(bControlStrategy)) {
                    entryDyn.set("bcontrolstrategy", controlStrategy);
                    // The value is written both on the row object and through the model at row i,
                    // and the entry is refreshed once after the loop rather than once per row.
                    this.model.setValue("bcontrolstrategy", controlStrategy, i);
                }
            }
            this.formView.updateView("bentryentity");
        }
    }

    /**
     * 行政组织明细控制策略变更
     *
     * @param changeSet
     */
    public void useOrgControlStrategyChange(ChangeData[] changeSet) {
        // Only the first ChangeData is used, so this handler assumes a single-row change of
        // "bcontrolstrategy".
        String newValue = (String) changeSet[0].getNewValue();
        String oldValue = (String) changeSet[0].getOldValue();
        DynamicObjectCollection useOrgInfos = this.model.getEntryEntity("bentryentity");
        int rowIndex = changeSet[0].getRowIndex();
        DynamicObject currentUseOrg = useOrgInfos.get(rowIndex);

        // Strategy "4" means no control in this code's comments; all nested dimension data of the
        // changed row is dropped, including the extension entries.
        if ("4".equals(newValue)) {
            // 当前控制策略是不管控，删除其他页签数据，隐藏页签，更新表体
            DynamicObjectCollection positionInfos = currentUseOrg.getDynamicObjectCollection("centryentity");
            DynamicObjectCollection jobInfos = currentUseOrg.getDynamicObjectCollection("dentryentity");
            DynamicObjectCollection laborInfos = currentUseOrg.getDynamicObjectCollection("eentryentity");
            positionInfos.clear();
            jobInfos.clear();
            laborInfos.clear();

            // 删除扩展维度数据
            for (String prefix : staffExtEntryHelper.getExtDimPrefix()) {
                DynamicObjectCollection extDimInfos = currentUseOrg.getDynamicObjectCollection(prefix + "entryentity");
                extDimInfos.clear();
            }
            // The nested collections are cleared directly on the row objects, so the entry cache
            // is refreshed afterwards to keep the model in line with the cleared data.
            this.model.updateEntryCache(this.model.getEntryEntity("bentryentity"));

            // 隐藏页签和导入按钮，显示空数据提示，清空编制浮动控制
            this.formView.setVisible(false, "tabap", "importmuldimendetail");
            this.formView.setVisible(true, "flexnodata2");
            // The row's elastic settings are reset because they carry no meaning once the row is
            // uncontrolled.
            this.model.setValue("belasticcontrol", null, rowIndex);
            this.model.setValue("belasticcount", null, rowIndex);
            this.formView.updateView("flexpanelap3");
        } else {
            // 如果之前的策略是不管控，需要填充各个维度因子的数据
            if ("4".equals(oldValue)) {
                DynamicObjectCollection dimensionInfos = (DynamicObjectCollection) this.model.getValue("staffdimension");
                Set<Long> dimensionIds = dimensionInfos.stream()
                        .map(dyn -> dyn.getLong("fbasedataid.id"))
                        .collect(Collectors.toSet());

                // With no dimensions on the header there is nothing to rebuild, and the tabs stay
                // hidden as "4" left them.
                if (CollectionUtils.isEmpty(dimensionIds)) {
                    return;
                }

                // The business-object id (boid) of the organization is the key into the position
                // and job id sets returned by StaffCommonService.
                long useOrgBoId = currentUseOrg.getLong("buseorg.boid");
                Map<Long, HashSet<Long>[]> positionAndJobIdMap = StaffCommonService.getPositionAndJobIds(Collections
                        .singletonList(useOrgBoId));
                HashSet<Long>[] positionAndJobIds = positionAndJobIdMap.get(useOrgBoId);
                Set<Long> laborRelTypeIds = LaborRelTypeRepository.getInstance().queryLaborRelType();

                // The row's own strategy and elastic settings seed the rebuilt nested rows, not
                // the header values.
                StaffProjectBo staffProjectBo = new StaffProjectBo(currentUseOrg.get("bcontrolstrategy"), currentUseOrg.get("belasticcontrol"), currentUseOrg.get("belasticcount"));
                // 当前行政组织明细下，所有的岗位，职务，用工关系类型数据。
                DynamicObjectCollection positionListAll = new DynamicObjectCollection();
                DynamicObjectCollection jobListAll = new DynamicObjectCollection();
                DynamicObjectCollection laborListAll = new DynamicObjectCollection();
                // Fills the current row's child entries for the given dimensions and also collects
                // the new rows into the three lists, so that their reference fields can be loaded
                // afterwards.
                StaffEntryHelper.buildChildEntryData(dimensionIds, positionAndJobIds, positionListAll, jobListAll, laborListAll, laborRelTypeIds, staffProjectBo, currentUseOrg);
                // 加载完后需要填充引用数据
                this.fillReferenceData(positionListAll);
                this.fillReferenceData(jobListAll);
                this.fillReferenceData(laborListAll);

                // 隐藏介绍文字，显示页签
                this.setVisibleByUseOrg();
            }
        }


    }

    /**
     * 配置项变更时设置人力维度和控制策略的可编辑性，配置项为空时置空相关数据。
     * 
     * @param staffProjectNewValue
     */
    public void staffProjectChanged(DynamicObject staffProjectNewValue) {
        // Clearing the project also clears and locks the header dimension and strategy fields,
        // hides the elastic fields and strips the "(%)" suffix from the count caption.
        if (Objects.isNull(staffProjectNewValue)) {
            this.model.setValue("staffdimension", null);
            this.model.setValue("staffcontrolstrategy", null);
            this.formView.setEnable(Boolean.FALSE, "staffdimension", "staffcontrolstrategy");
            this.formView.setVisible(Boolean.FALSE, "staffelasticcontrol", "staffelasticcount");
            setPercentSymbolDisplay("staffelasticcount", Boolean.FALSE);
        } else {
            // A project with a unified control mode locks the header strategy and elastic fields
            // so they cannot differ from the project; otherwise they are unlocked for editing.
            if (staffProjectNewValue.getBoolean("unitycontrolmode")) {
                this.formView.setEnable(Boolean.FALSE, "staffcontrolstrategy", "staffelasticcontrol",
                        "staffelasticcount");
            } else {
                this.formView.setEnable(Boolean.TRUE, "staffcontrolstrategy", "staffelasticcontrol",
                        "staffelasticcount");
            }
            // The dimension field is locked independently, according to the project's
            // unified-dimension flag.
            if (staffProjectNewValue.getBoolean("unitystaffdimension")) {
                this.formView.setEnable(Boolean.FALSE, "staffdimension");
            } else {
                this.formView.setEnable(Boolean.TRUE, "staffdimension");
            }
        }
    }

    /**
     * 初始化行政组织配置规则
     *
     * @param staffRuleConfig 人力配置项
     */
    public void staffRuleInit(DynamicObject staffRuleConfig, boolean staffCycleChange) {
        // The locals default to null so that a missing configuration clears all five header fields
        // in the writes below.
        DynamicObject staffProject = null;
        DynamicObjectCollection staffDimension = null;
        Object staffControlStrategy = null;
        Object elasticControl = null;
        Object elasticCount = null;
        if (staffRuleConfig != null) {
            Object year = staffRuleConfig.get("year");
            // Year and staff cycle are copied only from an existing configuration; with a null
            // configuration they keep their current values.
            this.model.setValue("year", year);
            this.model.setValue("staffcycle", staffRuleConfig.get("staffcycle"));
            staffProject = staffRuleConfig.getDynamicObject("staffproject");
            // The configuration is assumed to always carry a staffing project, because its
            // dimension collection is read without a null check.
            staffDimension = staffProject.getDynamicObjectCollection("staffdimension");
            staffControlStrategy = staffProject.get("controlstrategy");
            elasticControl = staffProject.get("elasticcontrol");
            elasticCount = staffProject.get("elasticcount");

            // Callers that reload the entries right after this call (fillDataFromMainOrg) pass
            // false, which skips updating rows that are about to be replaced.
            if (staffCycleChange) {
                refreshEntryStaffProject(staffProject);
            }

        }
        this.model.setValue("staffproject", staffProject);
        this.model.setValue("staffdimension", staffDimension);
        this.model.setValue("staffcontrolstrategy", staffControlStrategy);
        this.model.setValue("staffelasticcontrol", elasticControl);
        this.model.setValue("staffelasticcount", elasticCount);
        // The project and the cycle can be picked by hand only when no configuration exists; a
        // configuration makes them read-only.
        formView.setEnable(staffRuleConfig == null, "staffproject", "staffcycle");
        this.formView.updateView("flexbaseinfo");
    }

    /**
     * 刷新行政组织配置，人力配置项变更时或年度变更
     *
     * @param staffProject
     */
    public void refreshEntryStaffProject(DynamicObject staffProject) {
        // 父信息赋值行政组织控制策略/编制浮动控制预计算
        // 根据变化后的人力配置项，维度赋值，岗位职务业务范围加载
        DynamicObjectCollection staffDimensions = staffProject.getDynamicObjectCollection("staffdimension");
        // The StaffProjectBo carries the project's strategy, elastic settings, dimensions and the
        // two unity flags, and it drives both the add/delete decisions and the control values
        // copied into the rows.
        StaffProjectBo staffProjectBo = new StaffProjectBo(staffProject.get("controlstrategy"),
                staffProject.get("elasticcontrol"), staffProject.get("elasticcount"), staffDimensions);
        staffProjectBo.setUnityStaffDimension(staffProject.getBoolean("unitystaffdimension"));
        staffProjectBo.setUnityControlMode(staffProject.getBoolean("unitycontrolmode"));

        // 人力规划的维度设置 1010:岗位 1020:职务 1050:用工关系类型
        Set<Long> dimensionIds = staffProjectBo.getStaffDimensionIds();

        // 当前行政组织明细下，所有的岗位，职务，用工关系类型数据。
        DynamicObjectCollection useOrgInfos = this.model.getEntryEntity("bentryentity");
        // With no organization rows, the method returns before querying, so tab visibility and the
        // entry view are not refreshed in that case.
        if (CollectionUtils.isEmpty(useOrgInfos)) {
            return;
        }
        // All organization boids are gathered so that position and job ids come from one batch
        // query instead of one query per row.
        List<Long> adminOrgBoId = useOrgInfos.stream().map(dyn -> dyn.getLong("buseorg.boid"))
                .collect(Collectors.toList());
        Map<Long, HashSet<Long>[]> positionAndJobIdMap = StaffCommonService.getPositionAndJobIds(adminOrgBoId);
        Set<Long> laborRelTypeIds = LaborRelTypeRepository.getInstance().queryLaborRelType();

        DynamicObjectCollection positionListAll = new DynamicObjectCollection();
        DynamicObjectCollection jobListAll = new DynamicObjectCollection();
        DynamicObjectCollection laborListAll = new DynamicObjectCollection();

        for (DynamicObject useOrgInfo : useOrgInfos) {
            // The map lookup may return null for an organization without position or job data;
            // that value is passed on to buildChildEntryData unchanged.
            HashSet<Long>[] positionAndJobIds = positionAndJobIdMap.get(useOrgInfo.getLong("buseorg.boid"));
            DynamicObjectCollection positionInfos = useOrgInfo.getDynamicObjectCollection("centryentity");
            DynamicObjectCollection jobInfo = useOrgInfo.getDynamicObjectCollection("dentryentity");
            DynamicObjectCollection laborInfos = useOrgInfo.getDynamicObjectCollection("eentryentity");

            // 扩展维度id与当前行政组织下该维度明细数据的对应关系
            Map<Long, DynamicObjectCollection> extInfosMap = new HashMap<>(8);
            for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
                String prefix = staffExtEntryHelper.getExtDimPrefix(extDim.getString("staffdimension"));
                if (HRStringUtils.isNotEmpty(prefix)) {
                    DynamicObjectCollection extDimInfos = useOrgInfo.getDynamicObjectCollection(prefix + "entryentity");
                    extInfosMap.put(extDim.getLong("id"), extDimInfos);
                }
            }

            // 当前维度和即将更新为的维度差集，后续过程都需要按照差集来更新
            DynamicObjectCollection currentDimensions = useOrgInfo.getDynamicObjectCollection("bstaffdimension");
            Set<Long> currentDimensionIds = currentDimensions.stream()
                    .map(dimensionDyn -> dimensionDyn.getLong("fbasedataid.id"))
                    .collect(Collectors.toSet());

            // 需要新增的维度
            Set<Long> toAddDimension = new HashSet<>(dimensionIds);
            toAddDimension.removeAll(currentDimensionIds);

            // 需要删除的维度
            Set<Long> toDeleteDimension = new HashSet<>(currentDimensionIds);
            toDeleteDimension.removeAll(dimensionIds);

            // 需要刷新的维度
            Set<Long> toUpdateDimension = new HashSet<>(dimensionIds);
            toUpdateDimension.retainAll(currentDimensionIds);

            // 配置项是否统一人力维度
            if (staffProjectBo.isUnityStaffDimension() || CollectionUtils.isEmpty(currentDimensions)) {
                // 设置行政组织明细的人力维度为配置项中的人力维度
                useOrgInfo.set("bstaffdimension", staffProjectBo.getStaffDimensions());
                // 此方法会重新初始化岗位、职务和用工关系类型维度数据
                StaffEntryHelper.buildChildEntryData(toAddDimension, positionAndJobIds, positionListAll, jobListAll, laborListAll, laborRelTypeIds, staffProjectBo, useOrgInfo);

                // 如果配置项简化，需要删除明细中的某个维度数据。
                if (toDeleteDimension.contains(1010L)) {
                    positionInfos.clear();
                }
                if (toDeleteDimension.contains(1020L)) {
                    jobInfo.clear();
                }
                if (toDeleteDimension.contains(1050L)) {
                    laborInfos.clear();
                }
                for (Map.Entry<Long, DynamicObjectCollection> extDim : extInfosMap.entrySet()) {
                    if (toDeleteDimension.contains(extDim.getKey())) {
                        extDim.getValue().clear();
                    }
                }
            }

            // 统一控制策略，给所有的维度行填充控制策略，和编浮动充控制编制和浮动幅度控制数
            if (staffProjectBo.isUnityControlMode()) {
                if (toUpdateDimension.contains(1010L)) {
                    positionInfos.forEach(position -> setStaffProject(position, staffProjectBo, "c"));
                }

                if (toUpdateDimension.contains(1020L)) {
                    jobInfo.forEach(job -> setStaffProject(job, staffProjectBo, "d"));
                }

                if (toUpdateDimension.contains(1050L)) {
                    laborInfos.forEach(labor -> setStaffProject(labor, staffProjectBo, "e"));
                }

                for (Map.Entry<Long, DynamicObjectCollection> extDim : extInfosMap.entrySet()) {
                    if (toUpdateDimension.contains(extDim.getKey())) {
                        // The extension prefix is found again from the dimension id; an empty
                        // prefix makes setStaffProject return without change.
                        extDim.getValue().forEach(dim -> setStaffProject(dim, staffProjectBo,
                                staffExtEntryHelper.getExtDimPrefix(extDim.getKey().longValue())));
                    }
                }

                // 根据行政组织控制策略将其他页签的参数同行政组织页签中的数据同步
                setStaffProject(useOrgInfo, staffProjectBo, "b");
            }
        }

        // 填充岗位、职务和用工关系类型维度数据的引用数据。
        fillReferenceData(positionListAll);
        fillReferenceData(jobListAll);
        fillReferenceData(laborListAll);
        // 根据行政组织控制策略将不同的页签隐藏
        this.setVisibleByUseOrg();
        this.formView.updateView("bentryentity");
    }

    /**
     * 设置人力配置项
     *
     * @param entryInfo
     * @param staffProjectBo
     * @param prefix
     */
    private void setStaffProject(DynamicObject entryInfo, StaffProjectBo staffProjectBo, String prefix) {
        // An empty prefix would build property names without an entry prefix, so the method stops
        // instead.
        if (HRStringUtils.isEmpty(prefix)) {
            return;
        }
        // Under a unified control mode the project values always overwrite the row; otherwise they
        // only fill gaps, meaning a blank strategy, a null elastic control or an elastic count of
        // 0.
        if (staffProjectBo.isUnityControlMode() || HRStringUtils.isEmpty(entryInfo.getString(prefix + "controlstrategy"))) {
            entryInfo.set(prefix + "controlstrategy", staffProjectBo.getControlStrategy());
        }
        // The strategy is read after the possible overwrite, so the clearing step below sees the
        // final value.
        String controlStrategy = entryInfo.getString(prefix + "controlstrategy");
        if (staffProjectBo.isUnityControlMode() || entryInfo.get(prefix + "elasticcontrol") == null) {
            entryInfo.set(prefix + "elasticcontrol", staffProjectBo.getElasticControl());
        }
        if (staffProjectBo.isUnityControlMode() || entryInfo.getInt(prefix + "elasticcount") == 0) {
            entryInfo.set(prefix + "elasticcount", staffProjectBo.getElasticCount());
        }

        // Any strategy other than "3" ends with both elastic fields cleared; for example, a
        // non-unified row with strategy "1" first receives the project's elastic values here and
        // then loses them.
        if (!controlStrategy.equals("3")) {
            entryInfo.set(prefix + "elasticcontrol", null);
            entryInfo.set(prefix + "elasticcount", null);
        }
    }

    /**
     * Saves a grid configuration for the given form and entry in which each named column is
     * frozen, not hidden and default-aligned, with column width 0; GridConfigDAO persists it as
     * the saved grid configuration for that form and entry.
     */
    public static void frozeColumn(String form, String entity, String... columnNames) {
        List<GridConfigurationRow> gridConfigurationList = new ArrayList<>(columnNames.length);
        for (String columnName : columnNames) {
            GridConfigurationRow gridConfigurationRow = new GridConfigurationRow();
            gridConfigurationRow.setFieldKey(columnName);
            gridConfigurationRow.setColWidth(0);
            //冻结列
            gridConfigurationRow.setFreeze(true);
            //不隐藏
            gridConfigurationRow.setHide(false);
            //默认对齐
            gridConfigurationRow.setTextAlign("default");
            gridConfigurationList.add(gridConfigurationRow);
        }
        GridConfigDAO gridConfigDAO = new GridConfigDAO();
        gridConfigDAO.saveGridConfig(form, entity, gridConfigurationList);
    }

    /**
     * Builds one CellStyle for every (row, column) pair with a fixed background colour; two rows
     * and three columns give six styles, all sent to the tree entry grid in a single call.
     */
    public void setColumnStyle(String entity, List<Integer> rowIndex, String... columnNames) {
        TreeEntryGrid entryEntity = this.formView.getControl(entity);
        List<CellStyle> cellStyleList = new ArrayList<>();
        for (int index : rowIndex) {
            for (String columnName : columnNames) {
                CellStyle cellStyle = new CellStyle();
                cellStyle.setBackColor("#FFFBF2");
                cellStyle.setFieldKey(columnName);
                cellStyle.setRow(index);
                cellStyleList.add(cellStyle);
            }
        }
        entryEntity.setCellStyle(cellStyleList);
    }

    /**
     * Must run before the row-level permission methods below, because it is the only path that
     * writes the forbidden-index list into the page cache.
     */
    public void setEntryLineEnableForPerm() {
        List<Integer> noRightUseOrgIndexList =
                getNoRightUseOrgEntryIndexList();
        setEntryLineEnableFalse(noRightUseOrgIndexList);
    }

    /**
     * 获取无权限的行政组织索引集合
     *
     * @return
     */
    private List<Integer> getNoRightUseOrgEntryIndexList() {
        List<Integer> noRightUseOrgIndexList = Lists.newArrayList();
        DynamicObjectCollection useOrgEntryCol = formView.getModel().getEntryEntity("bentryentity");
        // A user who holds rights on all organizations gets an empty list, so no rows are locked.
        AuthorizedOrgResultWithSub permResult = StaffCommonService.getOrgAuthWithSub();
        // 根据行政组织权限，判断明细哪些行可操作
        if (!permResult.isHasAllOrgPerm()) {
            Set<Long> hasRightOrgIdSet = StaffCommonService.getHasPermOrgIdSet(permResult);
            for (int i = 0; i < useOrgEntryCol.size(); i++) {
                DynamicObject useOrgEntry = useOrgEntryCol.get(i);
                // Permission is compared on "buseorgboid.id" against the permitted organization id
                // set; a row whose organization is not in that set is recorded by its index.
                long orgId = useOrgEntry.getLong("buseorgboid.id");
                if (!hasRightOrgIdSet.contains(orgId)) {
                    noRightUseOrgIndexList.add(i);
                }
            }
        }
        return noRightUseOrgIndexList;
    }

    /**
     * 设置组织列表，无权限行政组织明细中的数值字段可编辑性为不可用
     *
     * @param noRightUseOrgIndexList 无权限行政组织对应的明细索引列表
     */
    private void setEntryLineEnableFalse(List<Integer> noRightUseOrgIndexList) {
        // With nothing forbidden, nothing is cached either, so the later page-cache readers return
        // at once.
        if (CollectionUtils.isEmpty(noRightUseOrgIndexList)) {
            return;
        }
        formView.getPageCache().put(CACHE_NORIGHT_INDEXLIST, SerializationUtils.toJsonString(noRightUseOrgIndexList));
        // Row 0 is read only for its property list; every row of the entry shares the same type,
        // so its property names apply to all rows.
        DynamicObject useOrgEntry =
                formView.getModel().getDataEntity().getDynamicObjectCollection("bentryentity").get(0);
        DataEntityPropertyCollection useOrgEntryProperties = useOrgEntry.getDataEntityType().getProperties();
        String[] useOrgEntryPropertiesArray = buildEntryPropArray(useOrgEntryProperties);
        // 行政组织明细中，没有权限的行，都不可编辑
        noRightUseOrgIndexList
                .forEach(noRightUseOrgIndex -> formView.setEnable(false, noRightUseOrgIndex, useOrgEntryPropertiesArray));
        // When row 0 is forbidden, all nested dimension entries are locked as well; the two
        // methods below do the same check for the row index passed to them.
        if (noRightUseOrgIndexList.contains(0)) {
            setMultiEntryEnable();
        }
    }

    public void setMultiEntryEnableForPerm(Integer rowIndex) {
        // The raw cache string is checked before parsing, so a form on which no rows were found
        // forbidden returns without work.
        String noRightIndexListJsonStr = formView.getPageCache().get(CACHE_NORIGHT_INDEXLIST);
        if (HRStringUtils.isEmpty(noRightIndexListJsonStr)) {
            return;
        }
        List<Integer> noRightIndexList = SerializationUtils.fromJsonStringToList(formView.getPageCache().get(CACHE_NORIGHT_INDEXLIST), Integer.class);
        // Locks the nested entries only when the given organization row is one the user may not
        // edit; the organization rows themselves are not touched here.
        if (noRightIndexList.contains(rowIndex)) {
            setMultiEntryEnable();
        }
    }

    /**
     * Unlike setMultiEntryEnableForPerm, this also reapplies the lock to every forbidden
     * organization row before checking the given row.
     */
    public void setUseOrgEntryAndMultiEntryEnableForPerm(int rowIndex) {
        String noRightIndexListJsonStr = formView.getPageCache().get(CACHE_NORIGHT_INDEXLIST);
        if (HRStringUtils.isEmpty(noRightIndexListJsonStr)) {
            return;
        }
        List<Integer> noRightIndexList = SerializationUtils.fromJsonStringToList(formView.getPageCache().get(CACHE_NORIGHT_INDEXLIST), Integer.class);
        DynamicObject useOrgEntry =
                formView.getModel().getDataEntity().getDynamicObjectCollection("bentryentity").get(0);
        DataEntityPropertyCollection useOrgEntryProperties = useOrgEntry.getDataEntityType().getProperties();
        String[] useOrgEntryPropertiesArray = buildEntryPropArray(useOrgEntryProperties);
        // 行政组织明细中，没有权限的行，都不可编辑
        noRightIndexList
                .forEach(noRightUseOrgIndex -> formView.setEnable(false, noRightUseOrgIndex, useOrgEntryPropertiesArray));
        if (noRightIndexList.contains(rowIndex)) {
            setMultiEntryEnable();
        }
    }

    private void setMultiEntryEnable() {
        // Each entry prefix from the helper names a nested entry "<prefix>entryentity"; empty
        // entries are skipped, and their property names come from their first row.
        List<String> multiPrefixList = staffExtEntryHelper.getAllMulPrefix();
        for (String multiPrefix : multiPrefixList) {
            String multiEntryName = multiPrefix + "entryentity";
            DynamicObjectCollection multiEntryCol = formView.getModel().getEntryEntity(multiEntryName);
            if (CollectionUtils.isEmpty(multiEntryCol)) {
                continue;
            }
            DataEntityPropertyCollection multiEntryProperties =
                    multiEntryCol.get(0).getDataEntityType().getProperties();
            String[] multiEntryPropertiesArray = buildEntryPropArray(multiEntryProperties);
            for (int i = 0; i < multiEntryCol.size(); i++) {
                formView.setEnable(false, i, multiEntryPropertiesArray);
            }
        }
    }

    /**
     * Returns the property names in the order of the collection; the result is used as the field
     * list for per-row setEnable calls.
     */
    private String[] buildEntryPropArray(DataEntityPropertyCollection entryProperties) {
        String[] useOrgEntryPropertiesArray = new String[entryProperties.size()];
        for (int i = 0; i < entryProperties.size(); i++) {
            useOrgEntryPropertiesArray[i] = entryProperties.get(i).getName();
        }
        return useOrgEntryPropertiesArray;
    }

    /**
     * 根据明细的数据，显示对应的页签。页签的显示应该根据明细的全局数据加载情况来判断是否需要显示。
     */
    public void setVisibleByUseOrg() {
        // Branches on whether the organization entry has rows: with rows, the grid and tabs are
        // shown; without, the empty-data panel "flexnodata1" is shown instead.
        DynamicObjectCollection useOrgEntry =
                model.getDataEntity(true).getDynamicObjectCollection("bentryentity");
        if (!CollectionUtils.isEmpty(useOrgEntry)) {
            this.formView.setVisible(false, "flexnodata1");
            this.formView.setVisible(true, "bentryentity");
            // Each entry's elastic columns are shown or hidden according to whether any of its
            // rows uses strategy "3".
            setControlStrategyFieldVisible("b");
            setControlStrategyFieldVisible("c");
            setControlStrategyFieldVisible("d");
            setControlStrategyFieldVisible("e");
            for (String prefix : staffExtEntryHelper.getExtDimPrefix()) {
                setControlStrategyFieldVisible(prefix);
            }
            // Tab visibility follows the dimensions of row 0 only, so the visible tabs reflect the
            // first organization row.
            DynamicObject currentUseOrg = this.model.getEntryRowEntity("bentryentity", 0);
            DynamicObjectCollection dimensionInfos = currentUseOrg.getDynamicObjectCollection("bstaffdimension");
            Set<Long> dimensionIds = dimensionInfos.stream().map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toSet());
            // 隐藏页签
            for (Control tabpage : ((Tab)this.formView.getControl("tabap")).getItems()) {
                this.formView.setVisible(false, tabpage.getKey());
            }
            // With no dimensions on row 0, the tab container is hidden and the "flexnodata2" panel
            // is shown in its place.
            this.formView.setVisible(!CollectionUtils.isEmpty(dimensionIds), "tabap");
            this.formView.setVisible(CollectionUtils.isEmpty(dimensionIds), "flexnodata2");
            this.formView.setVisible(dimensionIds.contains(1010L), "tabpage_position");
            this.formView.setVisible(dimensionIds.contains(1020L), "tabpage_job");
            this.formView.setVisible(dimensionIds.contains(1050L), "tabpage_laborreltype");

            for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
                this.formView.setVisible(dimensionIds.contains(extDim.getLong("id")), "tabpage_" + extDim.getString("staffdimension"));
            }

        } else {
            this.formView.setVisible(false, "bentryentity");
            this.formView.setVisible(true, "flexnodata1");
            this.formView.setVisible(false, "tabap");
        }
        // The nested entries are refreshed in both branches so that the client matches the cleared
        // or rebuilt data.
        formView.updateView("centryentity");
        formView.updateView("dentryentity");
        formView.updateView("eentryentity");
        for (String prefix : staffExtEntryHelper.getExtDimPrefix()) {
            formView.updateView(prefix + "entryentity");
        }
    }

    /**
     * 1、控制策略变化设置字段值，可见
     * 2、预算编制默认值填充
     * 3、全员编制汇总到直属组织
     *
     * @param propertyName 变化字段名称
     * @param changeSet    变化数组
     */
    public void propertyChanged(String propertyName, ChangeData[] changeSet) {
        // Nothing is recalculated until a managing organization is set; strategySpringCalc relies
        // on this check because it reads the organization id.
        DynamicObject org = (DynamicObject) this.model.getValue("org");
        if (org == null) {
            return;
        }
        // 控制策略变化，设置其他字段是否可见
        controlStrategyChange(propertyName, changeSet);
        // 控制策略为弹性时，预算编制联动更新
        strategySpringCalc(propertyName, changeSet);
        // 自身编制全员变化，汇总到直属组织
        yearStaffNumWithSubChange(propertyName, changeSet);
        // 预算编制变化更新全员编制按照周期，算上所有下级组织
        useOrgCycleFieldChange(propertyName, changeSet);
    }


    /**
     * 控制策略变化设置字段值，可见
     *
     * @param propertyName 变化字段名称
     * @param changeSet    变化数组
     */
    private void controlStrategyChange(String propertyName, ChangeData[] changeSet) {
        // 控制策略相关字段变化，联动设置其他人力配置项项字段变化
        if ("bcontrolstrategy".equals(propertyName) || "ccontrolstrategy".equals(propertyName) || "dcontrolstrategy".equals(propertyName) || "econtrolstrategy".equals(propertyName) || staffExtEntryHelper.getExtControlstrategy().contains(propertyName)) {
            // The prefix taken from the property name selects which entry (b, c, d, e or an
            // extension) is reset.
            String prefix = StaffExtEntryHelper.getPrefix(propertyName);

            setControlStrategyFieldVisible(prefix);
            int rowIndex = changeSet[0].getRowIndex();

            // "b" rows belong to the top-level entry and are addressed by row index alone; nested
            // rows also need the parent row index from the change.
            if ("bcontrolstrategy".equals(propertyName)) {
                // 编制浮动控制重置
                model.setValue(prefix + "elasticcontrol", null, rowIndex);
                model.setValue(prefix + "elasticcount", null, rowIndex);

                // 编制数默认值
                for (String commonCycleField : COMMON_CYCLE_FIELD) {
                    model.setValue(prefix + commonCycleField + "num", 0, rowIndex);
                }
            } else {
                int parentRowIndex = changeSet[0].getParentRowIndex();
                // 编制浮动控制重置
                model.setValue(prefix + "elasticcontrol", null, rowIndex, parentRowIndex);
                model.setValue(prefix + "elasticcount", null, rowIndex, parentRowIndex);

                // 编制数默认值
                for (String commonCycleField : COMMON_CYCLE_FIELD) {
                    model.setValue(prefix + commonCycleField + "num", 0, rowIndex, parentRowIndex);
                }
            }
        }
    }

    /**
     * 预算编制联动直属组织更新
     * 周期改变，驱动所有的下级组织查询自己的直属组织更新其全员编制数
     *
     * @param propertyName 变化字段名称
     * @param changeSet    变化数组
     */
    private void useOrgCycleFieldChange(String propertyName, ChangeData[] changeSet) {
        // Triggers on any "b" monthly field, on "byearstaff", or on any cycle field of the nested
        // dimension entries.
        List<String> staffCycleField = StaffCommonService.getMonthStaff("b", null);

        if (staffCycleField.contains(propertyName) || "byearstaff".equals(propertyName) || isChangefieldFromDim(propertyName)) {

            DynamicObject currentDyn;
            if (isChangefieldFromDim(propertyName)) {
                // For a nested-row change, the parent of the changed data entity is the owning
                // organization row, which is what the lookup below needs.
                currentDyn = (DynamicObject) changeSet[0].getDataEntity().getParent();
            } else {
                String prefix = StaffExtEntryHelper.getPrefix(propertyName);
                int rowIndex = changeSet[0].getRowIndex();
                currentDyn = model.getEntryRowEntity(prefix + "entryentity", rowIndex);
            }
            Object currentYearStaffNumWithSubObject = currentDyn.get("byearstaffnumwithsub");
            // A row that already carries its own non-zero total including subordinates is left
            // alone; that total changes only through yearStaffNumWithSubChange.
            if (Objects.nonNull(currentYearStaffNumWithSubObject) && currentDyn.getInt("byearstaffnumwithsub") != 0) {
                return;
            }

            // 所属行政组织明细中的数据
            DynamicObjectCollection useOrgInfos = this.model.getEntryEntity("bentryentity");
            // The nearest ancestor that holds a total including subordinates is recalculated; with
            // no such ancestor, nothing is updated.
            DynamicObject parentUseOrgInfo = findDirectDutyOrg(currentDyn);

            if (parentUseOrgInfo == null) {
                return;
            }

            int parentIndex = useOrgInfos.indexOf(parentUseOrgInfo);

            rebuildStaffNumWithSub(parentUseOrgInfo, parentIndex);
        }
    }

    /**
     * 岗位数据新增，或者职务新增，或者用工关系类型新增，都会触发直属组织自身编制的更新。
     * 这里直接调用该方法建立起直属组织的新关系，同时查询上级组织逐级更新自己的全员编制。
     *
     * @param currentDyn 当前行
     */
    public void rebuildStaffNumWithSubWhenDimEntryChange(DynamicObject currentDyn) {
        // Public entry point for the cases where nested rows are added; currentDyn must be an
        // organization row, because the lookup reads its "bstructlongnumber".
        DynamicObject parentUseOrgInfo = findDirectDutyOrg(currentDyn);

        if (parentUseOrgInfo == null) {
            return;
        }

        // 所属行政组织明细中的数据
        DynamicObjectCollection useOrgInfos = this.model.getEntryEntity("bentryentity");
        int parentIndex = useOrgInfos.indexOf(parentUseOrgInfo);
        rebuildStaffNumWithSub(parentUseOrgInfo, parentIndex);
    }

    /**
     * 是否来源于维度或者用工关系类型的属性变更
     *
     * @param propertyName 属性名
     * @return
     */
    private boolean isChangefieldFromDim(String propertyName) {
        // The name list is rebuilt on every call and covers the monthly and yearly fields of "c",
        // "d", "e" and every extension prefix.
        List<String> staffCycleFieldDimC = StaffCommonService.getMonthStaff("c", null);
        List<String> staffCycleFieldDimD = StaffCommonService.getMonthStaff("d", null);
        List<String> staffCycleFieldDimE = StaffCommonService.getMonthStaff("e", null);
        List<String> propNames = new ArrayList<>(160);
        propNames.addAll(staffCycleFieldDimC);
        propNames.addAll(staffCycleFieldDimD);
        propNames.addAll(staffCycleFieldDimE);
        propNames.add("cyearstaff");
        propNames.add("dyearstaff");
        propNames.add("eyearstaff");
        for (String prefix : staffExtEntryHelper.getExtDimPrefix()) {
            propNames.addAll(StaffCommonService.getMonthStaff(prefix, null));
            propNames.add(prefix + "yearstaff");
        }
        return propNames.contains(propertyName);
    }

    /**
     * 查找直属组织，找到直属组织的前提是直属组织必须已经维护了自己的全员编制。
     * 直属组织可能是某个层级的上级，而不是本级直属组织。
     *
     * @param currentDyn 当前行
     * @return
     */
    private DynamicObject findDirectDutyOrg(DynamicObject currentDyn) {
        // 所属行政组织明细中的数据
        DynamicObjectCollection useOrgInfos = this.model.getEntryEntity("bentryentity");
        // 按层级长编码索引行政组织明细
        Map<String, DynamicObject> structInfoMap = useOrgInfos.stream().filter(useOrgInfo -> !HRStringUtils.isEmpty(useOrgInfo.getString("bstructlongnumber"))).collect(Collectors.toMap(useOrgInfo -> useOrgInfo.getString("bstructlongnumber"), useOrgInfo -> useOrgInfo));

        String currentStructLongNumber = currentDyn.getString("bstructlongnumber");

        // 向上逐级查找，找到直属组织
        String[] structLongNumbers = StaffCommonService.buildStructLongNumberArr(currentStructLongNumber);
        for (int i = structLongNumbers.length - 1; i >= 0; i--) {
            if (!currentStructLongNumber.equals(structLongNumbers[i])) {
                DynamicObject useOrgInfo = structInfoMap.get(structLongNumbers[i]);
                int parentRowIndex = useOrgInfos.indexOf(useOrgInfo);
                // A long number with no matching organization row in the entry is skipped, so the
                // scan continues past gaps in the hierarchy.
                if (useOrgInfo == null || parentRowIndex < 0) {
                    continue;
                }
                Object parentYearStaffNumWithSubObj = this.model.getValue("byearstaffnumwithsub", parentRowIndex);
                if (parentYearStaffNumWithSubObj != null) {
                    return useOrgInfo;
                }
            }
        }

        return null;
    }

    /**
     * 1、自身编制数全员编制计算，表体参数变化导致全员编制为0，需将自身编制也重算、只有编制数大于0，才执行汇总计算
     *
     * @param propertyName 变化字段名称
     * @param changeSet    变化数组
     */
    private void yearStaffNumWithSubChange(String propertyName, ChangeData[] changeSet) {
        // 获取周期
        DynamicObject staffCycle = (DynamicObject) this.model.getValue("staffcycle");
        // Without a staff cycle, no roll-up is done, because the summing in rebuildStaffNumWithSub
        // depends on the cycle type.
        if (staffCycle == null) {
            return;
        }

        // 本级全员编制变化结转，以预算编制变化为优先级
        if ("byearstaffnumwithsub".equals(propertyName)) {

            // 获取当前维度信息
            String prefix = StaffExtEntryHelper.getPrefix(propertyName);
            int rowIndex = changeSet[0].getRowIndex();
            DynamicObject currentDyn = model.getEntryRowEntity(prefix + "entryentity", rowIndex);

            // 删除场景时，被删除的那个维度，必须触发相关的更新操作。
            if (changeSet[0].getNewValue() != null && (int) changeSet[0].getNewValue() > 0) {
                // 编制值发生变化，重新汇总
                rebuildStaffNumWithSub(currentDyn, rowIndex);
            } else {
                this.model.setValue("bstaffnumwithsub", 0, rowIndex);
            }

            // The ancestor holding a total is recalculated too, so the change propagates one level
            // up to the nearest ancestor with a stored total.
            DynamicObject parentUseOrgInfo = findDirectDutyOrg(currentDyn);

            if (parentUseOrgInfo == null) {
                return;
            }

            // 所属行政组织明细中的数据
            DynamicObjectCollection useOrgInfos = this.model.getEntryEntity("bentryentity");
            int parentIndex = useOrgInfos.indexOf(parentUseOrgInfo);

            rebuildStaffNumWithSub(parentUseOrgInfo, parentIndex);
        }
    }

    /**
     * 通过传入维度信息总结当前维度下的全员编制数。
     *
     * @param currentDyn 当前维度信息
     * @param rowIndex   当前维度信息索引
     */
    public void rebuildStaffNumWithSub(DynamicObject currentDyn, int rowIndex) {
        if (currentDyn == null) {
            return;
        }

        List<String> staffCycleField = StaffCommonService.getMonthStaff("b", null);
        // The second list holds the fixed-count ("num") counterparts of the monthly fields; they
        // feed the fixed total used for elastic rows.
        List<String> monthStaffWithNum = StaffCommonService.getMonthStaff("b", "num", true);

        DynamicObject staffCycle = (DynamicObject) this.model.getValue("staffcycle");
        // 全员编制数
        String currentStructLongNumber = currentDyn.getString("bstructlongnumber");
        Integer staffNumWithSubSum = 0;

        // 全员编制数固编
        Integer staffNumWithSubNumSum = 0;

        // 所属行政组织明细中的数据
        DynamicObjectCollection useOrgInfos = this.model.getEntryEntity("bentryentity");

        // Entry row ids must be unique, because Collectors.toMap rejects duplicate keys; each row
        // becomes a tree node, and nodes are linked through pid in the loop below.
        List<IdEntryDynModel> modelList = Lists.newArrayListWithExpectedSize(useOrgInfos.size());
        useOrgInfos.forEach(info -> modelList.add(new IdEntryDynModel(info)));
        Map<Long, IdEntryDynModel> idVsModelMap =
                modelList.stream().collect(Collectors.toMap(model -> model.getId(), model -> model));

        for (IdEntryDynModel model : modelList) {
            Long pId = model.getPId();
            IdEntryDynModel idEntryDynModel = idVsModelMap.get(pId);
            // A row whose pid matches no entry row is not attached; unless its pid is 0, it is
            // also not a root and is left out of the summing below.
            if (Objects.isNull(idEntryDynModel)) {
                continue;
            }
            idEntryDynModel.getChildModelList().add(model);
        }

        List<DynamicObject> useOrgDynList = Lists.newArrayListWithExpectedSize(16);
        // Roots are the rows with pid 0; recursiveAdd lists the nodes parent-first, so each row is
        // followed by its whole subtree. Rows A(1,0), B(2,1) and C(3,2) come out as A, B, C.
        List<IdEntryDynModel> rootModelList =
                modelList.stream().filter(model -> model.getPId().equals(0L)).collect(Collectors.toList());
        recursiveAdd(useOrgDynList, rootModelList);

        // 如果是之前已经统计过全员编制数的行政组织，则不再计算该行政组织的下级
        String forbidStructLongNumber = "";
        for (DynamicObject useOrgInfo : useOrgDynList) {
            // 循环行政组织明细，找到包含当前行政组织的层级编码，进行全员编制数加总
            String structLongNumber = useOrgInfo.getString("bstructlongnumber");
            // Only strict descendants match, because the separator "!" is required: for the
            // current row "01!02", the row "01!02!05" is summed, while "01!020" and "01!02" itself
            // are not.
            if (structLongNumber.startsWith(currentStructLongNumber + "!")
                    && !structLongNumber.startsWith(forbidStructLongNumber + "!")) {
                Object subYearStaffObj = useOrgInfo.get("byearstaffnumwithsub");
                // A descendant with a stored total contributes that total, and its fixed part when
                // present, and the rest of its subtree is skipped. Child Y with 10 and grandchild
                // Z with 4 add 10 and ignore Z.
                if (subYearStaffObj != null) {
                    // 如果下级行政组织明细的全员编制数不为空，则使用。
                    staffNumWithSubSum += (int)subYearStaffObj;
                    Object staffNumWithSubNumObject = useOrgInfo.get("byearstaffnumwithsubnum");
                    if (staffNumWithSubNumObject != null) {
                        staffNumWithSubNumSum += (int)staffNumWithSubNumObject;
                    }
                    forbidStructLongNumber = structLongNumber;
                    continue;
                }

                // 如果是年度维度，优先取预算编制，为空时取各维度明细中的最大值。
                if (staffCycle.getLong("id") == STAFF_CYCLE_YEAR) {
                    Object yearStaffObject = useOrgInfo.get("byearstaff");
                    if (Objects.nonNull(yearStaffObject)) {
                        staffNumWithSubSum += (int)yearStaffObject;
                    } else {
                        int maxDim = StaffEntryHelper.getDimMaxValue(useOrgInfo, staffCycle.getLong("id"), "");
                        staffNumWithSubSum += maxDim;
                    }
                    Object yearStaffNumObject = useOrgInfo.get("byearstaffnum");
                    if (Objects.nonNull(yearStaffNumObject)) {
                        staffNumWithSubNumSum += (int)yearStaffNumObject;
                    }
                } else if (staffCycle.getLong("id") == STAFF_CYCLE_MONTH) {
                    // 如果是月度维度，则将所有月度属性加入集合进行排序，取最大值
                    List<Integer> cycleFieldValue = Lists.newArrayListWithExpectedSize(16);
                    List<Integer> cycleFieldWithNumValue = Lists.newArrayListWithExpectedSize(16);
                    // Monthly cycle: each month takes the row's own value or, when that is null,
                    // the dimension maximum for that month (name.substring(1) drops the "b"
                    // prefix); the largest month is added.
                    staffCycleField.forEach(name -> {
                        if (Objects.nonNull(useOrgInfo.get(name))) {
                            cycleFieldValue.add(useOrgInfo.getInt(name));
                        } else {
                            int maxDim = StaffEntryHelper.getDimMaxValue(useOrgInfo, staffCycle.getLong("id"),
                                    name.substring(1));
                            cycleFieldValue.add(maxDim);
                        }
                    });

                    monthStaffWithNum.forEach(name -> {
                        if (Objects.nonNull(useOrgInfo.get(name))) {
                            cycleFieldWithNumValue.add(useOrgInfo.getInt(name));
                        }
                    });

                    // Sorting in reverse puts the maximum first; monthly values 3, 7 and 5 sort to
                    // 7, 5, 3, so 7 is added. A cycle that is neither yearly nor monthly adds
                    // nothing.
                    cycleFieldValue.sort(Comparator.reverseOrder());
                    cycleFieldWithNumValue.sort(Comparator.reverseOrder());
                    if (!CollectionUtils.isEmpty(cycleFieldValue)) {
                        staffNumWithSubSum += cycleFieldValue.get(0);
                    }

                    if (!CollectionUtils.isEmpty(cycleFieldWithNumValue)) {
                        staffNumWithSubNumSum += cycleFieldWithNumValue.get(0);
                    }
                }
            }
        }
        // 更新模型
        this.model.setValue("bstaffnumwithsub", staffNumWithSubSum, rowIndex);
        // 如果是弹性控控制，则需要更新固定编制数
        String controlStrategy = currentDyn.getString("bcontrolstrategy");
        // The fixed total is written only for strategy "3" rows; for other strategies the stored
        // "bstaffnumwithsubnum" is left unchanged.
        if ("3".equals(controlStrategy)) {
            this.model.setValue("bstaffnumwithsubnum", staffNumWithSubNumSum, rowIndex);
        }
    }

    /**
     * Parent-first depth-first walk: each node is added before its children, and the recursion
     * depth equals the depth of the organization tree.
     */
    private void recursiveAdd(List<DynamicObject> useOrgDynList, List<IdEntryDynModel> rootModelList) {
        for (IdEntryDynModel rootModel : rootModelList) {
            useOrgDynList.add(rootModel.getEntryDyn());
            List<IdEntryDynModel> childModelList = rootModel.getChildModelList();
            if (CollectionUtils.isEmpty(childModelList)) {
                continue;
            }
            recursiveAdd(useOrgDynList, childModelList);
        }
    }

    /**
     * Tree node used by rebuildStaffNumWithSub: it wraps one organization entry row and the child
     * nodes whose pid equals its id; a pid of 0 marks a root.
     */
    public static class IdEntryDynModel {
        Long id;
        Long pId;
        DynamicObject entryDyn;
        List<IdEntryDynModel> childModelList;

        public IdEntryDynModel(DynamicObject dyn) {
            this.id = dyn.getLong("id");
            this.pId = dyn.getLong("pid");
            this.entryDyn = dyn;
            // Starts empty; rebuildStaffNumWithSub fills it while linking the nodes.
            this.childModelList = Lists.newArrayListWithExpectedSize(16);
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public Long getPId() {
            return pId;
        }

        public void setPId(Long pId) {
            this.pId = pId;
        }

        public DynamicObject getEntryDyn() {
            return entryDyn;
        }

        public void setEntryDyn(DynamicObject entryDyn) {
            this.entryDyn = entryDyn;
        }

        public List<IdEntryDynModel> getChildModelList() {
            return childModelList;
        }

        public void setChildModelList(List<IdEntryDynModel> childModelList) {
            this.childModelList = childModelList;
        }

    }

    /**
     * 控制策略为弹性时，预算编制联动更新
     * 1、全员编制数和预算编制控制计算
     * 2、编制浮动控制策略修改，更新所有月份预算编制值
     *
     * @param propertyName 变化字段名称
     * @param changeSet    变化数组
     */
    private void strategySpringCalc(String propertyName, ChangeData[] changeSet) {

        DynamicObject org = (DynamicObject) this.model.getValue("org");

        // 获取所有的周期字段
        List<String> staffCycleField = Lists.newArrayListWithExpectedSize(16);
        // The cycle chooses which property names count as cycle fields; with no cycle the list
        // stays empty, and only the total and elastic fields can trigger the calculation.
        DynamicObject staffCycle = (DynamicObject) this.model.getValue("staffcycle");
        if (staffCycle != null) {
            if (staffCycle.getLong("id") == STAFF_CYCLE_MONTH) {
                staffCycleField = StaffCommonService.getMonthStaff(null, null);
            } else {
                staffCycleField = StaffCommonService.getYearStaff(null, null);
            }
        }

        // 全员编制数、自身编制数、编制浮动控制措施、编制浮动控制值
        if ("byearstaffnumwithsub".equals(propertyName) || staffCycleField.contains(propertyName) || "elasticcontrol".equals(StaffExtEntryHelper.removePrefix(propertyName)) || "elasticcount".equals(StaffExtEntryHelper.removePrefix(propertyName))) {
            String prefix = StaffExtEntryHelper.getPrefix(propertyName);

            int rowIndex = changeSet[0].getRowIndex();
            int parentRowIndex = 0;
            DynamicObject currentDyn;
            // Rows outside "b" are nested, so both the row index and the parent row index are
            // needed to find them, and the same index pair is reused in the writes below.
            if (!"b".equals(prefix)) {
                parentRowIndex = changeSet[0].getParentRowIndex();
                currentDyn = model.getEntryRowEntity(prefix + "entryentity", rowIndex, parentRowIndex);
            } else {
                currentDyn = model.getEntryRowEntity(prefix + "entryentity", rowIndex);
            }

            // Fixed counts are derived only for elastic strategy "3", and not at all while the
            // elastic count is still empty.
            if ("3".equals(currentDyn.getString(prefix + "controlstrategy"))) {
                Object elasticCountObject = currentDyn.get(prefix + "elasticcount");
                if (Objects.isNull(elasticCountObject)) {
                    return;
                }

                String elasticControl = currentDyn.getString(prefix + "elasticcontrol");
                int elasticCount = currentDyn.getInt(prefix + "elasticcount");

                // The rounding rule comes from the organization's system parameter
                // "elasticcountgroup" and is passed to elasticValueCalc together with the control
                // type and count.
                String roundType = (String) StaffCommonService.getSystemParam(org.getLong("id"), "elasticcountgroup");

                // 如果当前是编制浮动控制措施、编制浮动控制值，则重算预算编制。
                if ("elasticcontrol".equals(StaffExtEntryHelper.removePrefix(propertyName)) || "elasticcount".equals(StaffExtEntryHelper.removePrefix(propertyName))) {
                    // 控制措施、控制值变更，修改所有周期编制数
                    if ("b".equals(prefix)) {
                        // 行政组织明细还需重算全员编制
                        staffCycleField.add("byearstaffnumwithsub");
                    }
                    for (String property : staffCycleField) {
                        // The cycle list covers every entry prefix, so names that belong to other
                        // entries are skipped.
                        if (!prefix.equals(StaffExtEntryHelper.getPrefix(property))) {
                            continue;
                        }
                        Object oldValue = model.getValue(property, rowIndex);
                        Integer value = StaffCommonService.elasticValueCalc(roundType, elasticControl, elasticCount, (Integer) oldValue);
                        if ("b".equals(prefix)) {
                            // Each derived value goes into the matching "<property>num" field, for
                            // example "byearstaffnum" for "byearstaff".
                            model.setValue(property + "num", value, rowIndex);
                        } else {
                            model.setValue(property + "num", value, rowIndex, parentRowIndex);
                        }

                    }
                } else {
                    // A change to a single cycle field or to the total recomputes only that
                    // field's "num" value, from the new value in the change.
                    Integer newValue = (Integer) changeSet[0].getNewValue();
                    // 如果是是全员编制或者自身编制修改，则更新某个编制数
                    Integer value = StaffCommonService.elasticValueCalc(roundType, elasticControl, elasticCount, newValue);
                    if ("b".equals(prefix)) {
                        model.setValue(propertyName + "num", value, rowIndex);
                    } else {
                        model.setValue(propertyName + "num", value, rowIndex, parentRowIndex);
                    }
                }
            }
        }
    }

    /**
     * 存在弹性控制策略的行时，显示编制浮动控制字段
     *
     * @param prefix
     */
    public void setControlStrategyFieldVisible(String prefix) {
        // An empty or missing entry returns without changing anything, so visibility set earlier
        // stays as it was.
        DynamicObjectCollection entryInfos = this.model.getEntryEntity(prefix + "entryentity");
        if (CollectionUtils.isEmpty(entryInfos)) {
            return;
        }
        // anyMatch makes the elastic columns visible as soon as at least one row uses strategy
        // "3".
        boolean hasElasticStrategy = entryInfos.stream().anyMatch(dyn -> "3".equals(dyn.getString(prefix + "controlstrategy")));
        // The organization entry's elastic columns sit in group "bgroup3", while the nested
        // entries use "<prefix>group2".
        String groupName = "b".equals(prefix) ? "bgroup3" : prefix + "group2";
        this.formView.setVisible(hasElasticStrategy, prefix + "elasticcontrol", prefix + "elasticcount", groupName);
    }

    public void orgTeamChange(DynamicObject newValue) {
        if (newValue != null) {
            long selectOrgId = newValue.getLong("id");
            DynamicObjectCollection useOrgInfos = this.model.getEntryEntity("bentryentity");
            List<Long> useOrgIds =
                    useOrgInfos.stream().map(dyn -> dyn.getLong("buseorg.id")).collect(Collectors.toList());
            // Finds the grid row of the selected organization by comparing "buseorg.id" values.
            int selectRowIndex = useOrgIds.indexOf(selectOrgId);
            String isFromEntryClick = this.formView.getPageCache().get("useOrgEntryClick");
            // A selection that came from clicking the grid already highlights the row, so the row
            // is re-selected only for changes made elsewhere.
            if (!HRStringUtils.equals(isFromEntryClick, "true")) {
                EntryGrid useOrgEntry = this.formView.getControl("bentryentity");
                useOrgEntry.selectRows(selectRowIndex);
            }
            // The click flag is removed after every change, so the next change not caused by a
            // click re-selects the row again.
            this.formView.getPageCache().remove("useOrgEntryClick");
            DynamicObject currentUseOrg = this.model.getEntryRowEntity("bentryentity", selectRowIndex);
            DynamicObjectCollection dimensionInfos = currentUseOrg.getDynamicObjectCollection("bstaffdimension");
            Set<Long> dimensionIds = dimensionInfos.stream().map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toSet());
            // The active tab is chosen from the dimensions of the newly selected organization row.
            StaffEntryHelper.setActiveTab((Tab) formView.getControl("tabap"), dimensionIds);
        } else {
            this.formView.setVisible(false, "tabap");
            this.formView.setVisible(true, "flexnodata2");
        }
    }

    public void mainOrgChange(DynamicObject orgOldValue, DynamicObject orgNewValue,
                              ConfirmCallBackListener callBackListener) {
        // A first selection loads data straight away, clearing the organization is refused and the
        // old value restored, and choosing a different organization asks for confirmation first.
        if (orgOldValue == null && orgNewValue != null) {
            fillDataFromMainOrg(orgNewValue.getLong("id"));
        } else if (orgOldValue != null && orgNewValue == null) {
            this.formView.showTipNotification(ResManager
                    .loadKDString("“组织体系管理组织”不能为空。", "StaffFormService_0", "hrmp-haos-formplugin", new Object[0]));
            this.model.setValue("org", orgOldValue);
        } else if (orgOldValue != null && orgOldValue.getLong("id") != orgNewValue.getLong("id")) {
            Map<String, Long> customValueMap = Maps.newHashMapWithExpectedSize(16);
            customValueMap.put("newValue", orgNewValue.getLong("id"));
            customValueMap.put("oldValue", orgOldValue.getLong("id"));
            // The old and new organization ids travel as the JSON custom value of the
            // confirmation, so the callback listener can act on the answer; choosing the same
            // organization again does nothing.
            this.formView
                    .showConfirm("",
                            ResManager.loadKDString("组织体系管理组织切换，将清除单据信息，是否切换？",
                                    "OrgStaffMainEdit_7", "hrmp-haos-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, ConfirmTypes.Default, callBackListener, null,
                            JSON.toJSONString(customValueMap));
        }
    }

    /**
     * 根据管理组织重新加载人力配置项和行政组织明细
     */
    public void fillDataFromMainOrg(long mainOrgId) {
        // The id is written first and the organization object is then read back from the model, so
        // the rule lookup receives the resolved organization.
        this.model.setValue("org", mainOrgId);
        DynamicObject orgDyn = (DynamicObject) this.model.getValue("org");
        Date year = (Date) this.model.getValue("year");
        DynamicObject staffRuleConfig = StaffCommonService.getOrgStaffRuleConfig(orgDyn, year);
        // false is passed because the entry rows are deleted and reloaded right after, which makes
        // refreshing them pointless.
        staffRuleInit(staffRuleConfig, false);
        StaffEntryHelper.deleteEntryDataByName((AbstractFormDataModel) this.model, "bentryentity");
        // Rows are loaded only after the header project is set, so StaffInitEntryDataService works
        // from the new configuration.
        StaffInitEntryDataService.create(this.formView, this.model).loadEntryData();
        this.setVisibleByUseOrg();
        this.formView.updateView("bentryentity");
    }

    /**
     * 为对应实体的必录或者选择类型的属性填充值
     */
    public void fillReferenceData(DynamicObjectCollection entryData) {
        if (!CollectionUtils.isEmpty(entryData)) {
            // The type of the first row is applied to all rows, so the list must hold rows of a
            // single entry type; an empty list is ignored.
            DynamicObjectType dataEntityType = entryData.get(0).getDynamicObjectType();
            ((FormDataModel) this.model).fillReferenceData(entryData.toArray(), dataEntityType);
        }
    }

    public void setDimensionBtnVisible() {
        Tab tab = (Tab)this.formView.getControl("tabap");
        // Per-dimension add, delete and export buttons are shown only for the tab that is
        // currently active; the position tab offers only export.
        String currentTab = tab.getCurrentTab();
        for (String dimName : StaffEntryTempHelperEnum.getAllKeyFiled()) {
            String extTabName = "tabpage_" + dimName;
            this.formView.setVisible(extTabName.equals(currentTab), "export" + dimName, "add" + dimName, "delete" + dimName);
        }

        this.formView.setVisible("tabpage_job".equals(currentTab), "addjob", "deletejob", "exportjob");
        this.formView.setVisible("tabpage_laborreltype".equals(currentTab), "addlaborreltype", "deletelaborreltype", "exportlaborreltype");
        this.formView.setVisible("tabpage_position".equals(currentTab), "exportposition");
        // 设置扩展维度设置按钮
        for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
            String dimName = extDim.getString("staffdimension");
            String extTabName = "tabpage_" + dimName;
            this.formView.setVisible(extTabName.equals(currentTab), "export" + dimName, "add" + dimName, "delete" + dimName);
        }
    }

    public void showBaseDataForm(String billFormId, String formId, QFilter filter, CloseCallBack closeCallBack) {
        // Opens the 960 by 620 pixel modal lookup list through this.formView.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setBillFormId(billFormId);
        showParameter.setFormId(formId);
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("960px");
        cssValue.setHeight("620px");
        showParameter.getOpenStyle().setInlineStyleCss(cssValue);
        showParameter.setLookUp(true);
        showParameter.setShowTitle(false);
        showParameter.setHasRight(true);
        // The given filter is appended to any existing list filters instead of replacing them.
        showParameter.getListFilterParameter().getQFilters().add(filter);
        showParameter.setCloseCallBack(closeCallBack);
        this.formView.showForm(showParameter);
    }

    /**
     * 显示操作结果界面
     */
    public void showOperationResultPage(String title, String message, CloseCallBack closeCallBack) {
        // Opens the operation result form as a modal dialog, passing the title and message as the
        // custom parameters "title" and "errorMsg".
        FormShowParameter parameters = new FormShowParameter();
        parameters.getOpenStyle().setShowType(ShowType.Modal);
        parameters.setFormId("bos_operationresult");
        parameters.setShowTitle(false);
        parameters.setCustomParam("title", title);
        parameters.setCustomParam("errorMsg", message);
        parameters.setCloseCallBack(closeCallBack);
        formView.showForm(parameters);
    }

    /**
     * 设置字段标题的百分号后缀
     */
    public void setPercentSymbolDisplay(String field, boolean display) {
        FieldEdit fieldEdit = (FieldEdit)this.formView.getControl(field);
        String percentSymbol = "(%)";
        LocaleString displayName = fieldEdit.getDisplayName();
        // For every locale the suffix is removed first and added again only when display is true,
        // so repeated calls never stack it: "Count" and "Count(%)" both become "Count(%)". Empty
        // captions are left unchanged.
        displayName.forEach((key, value) -> {
            if (HRStringUtils.isNotEmpty(value)) {
                if (display) {
                    value = value.replace(percentSymbol, "");
                    value = value + percentSymbol;
                } else {
                    value = value.replace(percentSymbol, "");
                }
                displayName.put(key, value);
            }
        });
        fieldEdit.setCaption(displayName);
    }

}
