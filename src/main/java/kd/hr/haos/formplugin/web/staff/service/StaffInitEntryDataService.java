/*
 * Fills an empty use-organization entry on the staff form. It picks the administrative
 * organizations allowed by the rule configuration, or by the managing organization when there is
 * no configuration. It then orders them by structure long number and links each row to its nearest
 * ancestor row already added. After that, it builds the position, job and labor-relation child
 * entries from the chosen dimensions. The rule configuration is read once in create and used later
 * by the use-organization filter, so an instance from createWithNoQueryData falls back to the
 * managing-organization filter. The service also recomputes subordinate totals after import and
 * rebuilds position rows.
 */
package kd.hr.haos.formplugin.web.staff.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.haos.business.domain.repository.other.LaborRelTypeRepository;
import kd.hr.haos.business.service.staff.bean.StaffProjectBo;
import kd.hr.haos.business.service.staff.service.StaffCommonService;
import kd.hr.haos.business.service.staff.service.StaffEntryHelper;
import kd.hr.haos.business.util.ConcurrentIdCreator;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制信息使用组织分录初始化：按管理组织、年度的编制规则配置取使用组织，按行政组织架构（架构方案 1010）
 * 建立 id/pid 树和层级长编码，再按编制维度生成岗位、职务、用工关系类型子分录。
 */
public class StaffInitEntryDataService {

    /** 行政组织架构方案 */
    private static final long ADMIN_STRUCT_PROJECT = 1010L;

    private final IFormView view;

    private final IDataModel model;

    /** create 时预先查询的编制规则配置，createWithNoQueryData 时为空 */
    private DynamicObject staffRuleConfig;

    /**
     * Instances come only from the two factory methods.
     */
    private StaffInitEntryDataService(IFormView view, IDataModel model) {
        this.view = view;
        this.model = model;
    }

    /**
     * The rule configuration is looked up only when org has a value; the year is passed as stored,
     * even if null.
     */
    public static StaffInitEntryDataService create(IFormView view, IDataModel model) {
        StaffInitEntryDataService service = new StaffInitEntryDataService(view, model);
        DynamicObject org = (DynamicObject) model.getValue("org");
        if (org != null) {
            service.staffRuleConfig = StaffCommonService.getOrgStaffRuleConfig(org, (Date) model.getValue("year"));
        }
        return service;
    }

    public static StaffInitEntryDataService createWithNoQueryData(IFormView view, IDataModel model) {
        return new StaffInitEntryDataService(view, model);
    }

    /**
     * 分录为空时按管理组织加载使用组织行；已有分录（已保存的编制信息）保留并锁定历史期间。最后按行政组织权限锁定行。
     */
    public void loadEntryData() {
        StaffFormService staffFormService = StaffFormService.create(view, model);
        DynamicObjectCollection useOrgRows = model.getDataEntity(true).getDynamicObjectCollection("bentryentity");
        if (useOrgRows.isEmpty()) {
            buildUseOrgRows(useOrgRows, staffFormService);
            // The rows were added directly to the collection, so the entry cache is refreshed for
            // the grid to show them.
            model.updateEntryCache(useOrgRows);
        } else if (model.getValue("staffcycle") != null) {
            staffFormService.setEntryFieldEnable();
        }
        // Permission locking and dimension-button visibility run in both branches, including when
        // no rows were built.
        staffFormService.setEntryLineEnableForPerm();
        staffFormService.setDimensionBtnVisible();
    }

    private void buildUseOrgRows(DynamicObjectCollection useOrgRows, StaffFormService staffFormService) {
        DynamicObject[] adminOrgs = new HRBaseServiceHelper("haos_adminorgdetail").loadDynamicObjectArray(
                // 与使用组织 F7 一致：取 iscurrentversion 为 0 的业务数据行
                new QFilter[]{getUseOrgFilter(), new QFilter("iscurrentversion", "=", "0")});
        // No matching organizations leaves the entry empty and builds no child rows.
        if (adminOrgs.length == 0) {
            return;
        }
        List<Long> adminOrgIds = new ArrayList<>(adminOrgs.length);
        for (DynamicObject adminOrg : adminOrgs) {
            adminOrgIds.add(adminOrg.getLong("id"));
        }
        Map<Long, String> longNumberMap = new HashMap<>(adminOrgs.length);
        DynamicObject[] structRows = new HRBaseServiceHelper("haos_adminorgstruct").loadDynamicObjectArray(new QFilter[]{
                new QFilter("structproject", "=", ADMIN_STRUCT_PROJECT), new QFilter("adminorg", "in", adminOrgIds),
                QFilterHelper.createCurrentVersionDataFilter()});
        // Long numbers from the structure rows take priority; if an organization has two structure
        // rows, the later one overwrites the earlier.
        for (DynamicObject structRow : structRows) {
            longNumberMap.put(structRow.getLong("adminorg.id"), structRow.getString("structlongnumber"));
        }
        for (DynamicObject adminOrg : adminOrgs) {
            // putIfAbsent keeps the structure long number and falls back to the long number on the
            // detail record only when none was found.
            longNumberMap.putIfAbsent(adminOrg.getLong("id"), adminOrg.getString("structlongnumber"));
        }
        List<DynamicObject> sortedOrgs = new ArrayList<>();
        Collections.addAll(sortedOrgs, adminOrgs);
        // 长编码排序后上级在前，行的 pid 取已加入的最近上级行
        sortedOrgs.sort(Comparator.comparing(adminOrg -> longNumberMap.get(adminOrg.getLong("id"))));

        StaffProjectBo staffProjectBo = new StaffProjectBo(model.getValue("staffcontrolstrategy"),
                model.getValue("staffelasticcontrol"), model.getValue("staffelasticcount"),
                (DynamicObjectCollection) model.getValue("staffdimension"));
        // Only control strategy 3 copies the elastic control and elastic count onto rows; every
        // other strategy stores null for both.
        boolean elastic = "3".equals(staffProjectBo.getControlStrategy());
        // Row ids are generated here before any save, and each is larger than the one before.
        ConcurrentIdCreator idCreator = new ConcurrentIdCreator();
        Map<String, Long> longNumberVsRowId = new HashMap<>(adminOrgs.length);
        for (DynamicObject adminOrg : sortedOrgs) {
            String longNumber = longNumberMap.get(adminOrg.getLong("id"));
            long pid = 0L;
            String[] parentNumbers = StaffCommonService.buildStructLongNumberArr(longNumber);
            // Walks the ancestor numbers from nearest to farthest, skipping the last element,
            // which is the organization itself, and stops at the first one with a row. Example:
            // for [a, b, c], b is tried first, then a. If neither has a row, pid stays 0 and the
            // row is a root.
            for (int i = parentNumbers.length - 2; i >= 0 && pid == 0L; i--) {
                pid = longNumberVsRowId.getOrDefault(parentNumbers[i], 0L);
            }
            DynamicObject row = new DynamicObject(useOrgRows.getDynamicObjectType());
            row.set("id", idCreator.getId());
            row.set("pid", pid);
            row.set("buseorg", adminOrg);
            row.set("buseorgboid", adminOrg.getLong("boid"));
            row.set("bstructlongnumber", longNumber);
            row.set("bstaffdimension", staffProjectBo.getStaffDimensions());
            row.set("bcontrolstrategy", staffProjectBo.getControlStrategy());
            row.set("belasticcontrol", elastic ? staffProjectBo.getElasticControl() : null);
            row.set("belasticcount", elastic ? staffProjectBo.getElasticCount() : null);
            useOrgRows.add(row);
            // Registered after the row is added, so deeper organizations later in the sort can
            // find it as their parent.
            longNumberVsRowId.put(longNumber, row.getLong("id"));
        }
        buildChildRows(useOrgRows, staffProjectBo.getStaffDimensionIds(), staffFormService);
    }

    /**
     * 编制规则配置中未被其他编制信息引用的行（或引用本编制信息的行）的组织；没有配置时取归属管理组织的行政组织。
     */
    private QFilter getUseOrgFilter() {
        // Without a rule configuration, the filter matches all detail rows of the managing
        // organization.
        if (staffRuleConfig == null) {
            return new QFilter("org", "=", ((DynamicObject) model.getValue("org")).getLong("id"));
        }
        long staffId = model.getDataEntity().getLong("id");
        List<Long> ruleOrgIds = new ArrayList<>();
        for (DynamicObject ruleRow : staffRuleConfig.getDynamicObjectCollection("entryentity")) {
            long refStaffId = ruleRow.getLong("refstaff.id");
            // A rule row counts when it references no staff record (id 0) or references this one;
            // rows claimed by another staff record are skipped.
            if (refStaffId == 0L || refStaffId == staffId) {
                ruleRow.getDynamicObjectCollection("staffruleorg").forEach(org -> ruleOrgIds.add(org.getLong("fbasedataid.id")));
            }
        }
        return new QFilter("id", "in", ruleOrgIds);
    }

    private void buildChildRows(DynamicObjectCollection useOrgRows, Set<Long> dimensionIds, StaffFormService staffFormService) {
        // Positions and jobs for all rows are queried in one call keyed by boid; each row then
        // appends to the shared collections.
        List<Long> boIds = useOrgRows.stream().map(row -> row.getLong("buseorg.boid")).collect(Collectors.toList());
        Map<Long, HashSet<Long>[]> positionAndJobIdMap = StaffCommonService.getPositionAndJobIds(boIds);
        Set<Long> laborRelTypeIds = LaborRelTypeRepository.getInstance().queryLaborRelType();
        DynamicObjectCollection positions = new DynamicObjectCollection();
        DynamicObjectCollection jobs = new DynamicObjectCollection();
        DynamicObjectCollection labors = new DynamicObjectCollection();
        for (DynamicObject row : useOrgRows) {
            StaffEntryHelper.buildChildEntryData(dimensionIds, positionAndJobIdMap.get(row.getLong("buseorg.boid")),
                    positions, jobs, labors, laborRelTypeIds, new StaffProjectBo(row.get("bcontrolstrategy"),
                            row.get("belasticcontrol"), row.get("belasticcount")), row);
        }
        // Reference data is filled once per collection after every row has contributed.
        staffFormService.fillReferenceData(positions);
        staffFormService.fillReferenceData(jobs);
        staffFormService.fillReferenceData(labors);
    }

    /**
     * 导入后按导入的全员编制重算各行的下级汇总，不再查询数据
     */
    public void buildStaffNumWithSub(StaffFormService staffFormService) {
        // Without a staffing cycle, nothing is recalculated.
        if (model.getValue("staffcycle") == null) {
            return;
        }
        DynamicObjectCollection useOrgRows = model.getEntryEntity("bentryentity");
        // The row index is passed along so the form service can address the same grid row.
        for (int i = 0; i < useOrgRows.size(); i++) {
            if (useOrgRows.get(i).get("byearstaffnumwithsub") != null) {
                staffFormService.rebuildStaffNumWithSub(useOrgRows.get(i), i);
            }
        }
    }

    /**
     * 按使用组织业务范围内的岗位重建各行的岗位分录
     */
    public void syncPositionEntryData(DynamicObjectCollection useOrgRows) {
        List<Long> boIds = useOrgRows.stream().map(row -> row.getLong("buseorg.boid")).collect(Collectors.toList());
        Map<Long, HashSet<Long>[]> positionAndJobIdMap = StaffCommonService.getPositionAndJobIds(boIds);
        DynamicObjectCollection positions = new DynamicObjectCollection();
        for (DynamicObject row : useOrgRows) {
            // Only dimension 1010 is passed, with throwaway job and labor collections and no labor
            // types, so only the position collection is kept and filled.
            StaffEntryHelper.buildChildEntryData(Collections.singleton(1010L), positionAndJobIdMap.get(row.getLong("buseorg.boid")),
                    positions, new DynamicObjectCollection(), new DynamicObjectCollection(), Collections.emptySet(),
                    new StaffProjectBo(row.get("bcontrolstrategy"), row.get("belasticcontrol"), row.get("belasticcount")), row);
        }
        StaffFormService.create(view, model).fillReferenceData(positions);
    }
}
