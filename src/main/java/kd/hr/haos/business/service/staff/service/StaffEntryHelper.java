/*
 * Edits the child entries of a staffing form's use-org rows. It clears import-template entries,
 * checks whether an old staff cycle still holds non-zero values, picks the tab for the first
 * selected dimension, and creates dimension rows from staff project settings, either through the
 * form model in batches or directly on a use-org row. Field names come from StaffCommonService and
 * prefixes from StaffExtEntryHelper. Position and job ids come from the per-org arrays that
 * StaffCommonService.getPositionAndJobIds builds.
 */
package kd.hr.haos.business.service.staff.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.hr.haos.business.service.staff.bean.DimensionEntryParamBO;
import kd.hr.haos.business.service.staff.bean.StaffProjectBo;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 编制信息分录数据处理
 */
public class StaffEntryHelper {

    /**
     * 删除各前缀的导入模板分录
     */
    public static void deleteEntryDataByPrefix(AbstractFormDataModel model, List<String> prefixes) {
        for (String prefix : prefixes) {
            // Each prefix maps to its template entry, for example "c" to "centryentity_import".
            model.deleteEntryData(StaffCommonService.addPrefixAndPostfix(prefix, "entryentity"));
        }
    }

    public static void deleteEntryDataByName(AbstractFormDataModel model, String entryName) {
        model.deleteEntryData(entryName);
    }

    /**
     * 使用组织行或其维度行在原编制周期的编制数字段中是否有非0值
     */
    public static boolean entryStaffCycleHasValue(long oldCycleId, DynamicObjectCollection useOrgRows) {
        // The monthly cycle checks monthstaff1..12 and every other cycle checks only yearstaff;
        // the empty prefix lets each row prepend its own.
        List<String> fields = oldCycleId == OrgStaffConstants.STAFF_CYCLE_MONTH
                ? StaffCommonService.getMonthStaff("", null) : Collections.singletonList("yearstaff");
        List<String> mulPrefixes = new StaffExtEntryHelper().getAllMulPrefix();
        for (DynamicObject useOrgRow : useOrgRows) {
            // The use-org row itself uses prefix "b"; after it, every multi-dimension child entry
            // is scanned, and the first non-zero value ends the search.
            if (hasValue(useOrgRow, "b", fields)) {
                return true;
            }
            for (String prefix : mulPrefixes) {
                for (DynamicObject row : useOrgRow.getDynamicObjectCollection(prefix + "entryentity")) {
                    if (hasValue(row, prefix, fields)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean hasValue(DynamicObject row, String prefix, List<String> fields) {
        for (String field : fields) {
            Object value = row.get(prefix + field);
            // Only Integer values count, so null or other types are treated as zero.
            if (value instanceof Integer && (Integer) value != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 激活第一个已选维度的页签：岗位、职务、用工关系类型，再按扩展维度顺序
     */
    public static void setActiveTab(Tab tabap, Set<Long> dimensionIds) {
        String tabKey = null;
        // Fixed dimension ids are checked in priority order; extension dimensions follow in prefix
        // order z1, z2, and so on, and when nothing matches the current tab is left unchanged.
        if (dimensionIds.contains(1010L)) {
            tabKey = "tabpage_position";
        } else if (dimensionIds.contains(1020L)) {
            tabKey = "tabpage_job";
        } else if (dimensionIds.contains(1050L)) {
            tabKey = "tabpage_laborreltype";
        } else {
            for (DynamicObject extDim : new StaffExtEntryHelper().getExtDim()) {
                if (dimensionIds.contains(extDim.getLong("id"))) {
                    tabKey = "tabpage_" + extDim.getString("staffdimension");
                    break;
                }
            }
        }
        if (tabKey != null) {
            tabap.activeTab(tabKey);
        }
    }

    /**
     * 在当前使用组织行下按分录批量新增维度行：关键字段及编制项目的控制策略、浮动控制、浮动额度
     */
    public static void batchCreateNewEntryRow(AbstractFormDataModel model, IFormView view,
                                              List<DimensionEntryParamBO> dimensionEntryParamBOS) {
        Map<String, List<DimensionEntryParamBO>> entryVsBOs = new LinkedHashMap<>();
        // Groups the inputs by entry name in first-seen order, so entries are created in the order
        // the caller listed them.
        dimensionEntryParamBOS.forEach(bo -> entryVsBOs.computeIfAbsent(bo.getEntryName(), k -> new ArrayList<>()).add(bo));
        entryVsBOs.forEach((entryName, bos) -> {
            String prefix = StaffExtEntryHelper.getPrefix(entryName);
            // The first item of a group decides whether the entry is cleared and which key field
            // is used, so every item in one group is expected to agree on both.
            if (!bos.get(0).isKeepOriginalData()) {
                model.deleteEntryData(entryName);
            }
            TableValueSetter setter = new TableValueSetter();
            // The four fields are added in the same order as the values passed to addRow; changing
            // one order without the other shifts values into the wrong columns.
            setter.addField(bos.get(0).getKeyFieldName());
            setter.addField(prefix + "controlstrategy");
            setter.addField(prefix + "elasticcontrol");
            setter.addField(prefix + "elasticcount");
            for (DimensionEntryParamBO bo : bos) {
                StaffProjectBo project = bo.getStaffProjectBo();
                setter.addRow(bo.getKeyFieldId(), project.getControlStrategy(), project.getElasticControl(),
                        project.getElasticCount());
            }
            model.batchCreateNewEntryRow(entryName, setter);
            // The view is refreshed per entry right after its rows are created.
            view.updateView(entryName);
        });
    }

    /**
     * 为使用组织行新增所选维度（1010 岗位、1020 职务、1050 用工关系类型）的分录行，新行同时放入对应输出集合
     */
    public static void buildChildEntryData(Set<Long> dimensionIds, HashSet<Long>[] positionAndJobIds,
                                           DynamicObjectCollection positionsOut, DynamicObjectCollection jobsOut,
                                           DynamicObjectCollection laborsOut, Set<Long> laborRelTypeIds,
                                           StaffProjectBo staffProjectBo, DynamicObject useOrgRow) {
        // A null positionAndJobIds, as for an org with no positions, skips the position and job
        // entries even when those dimensions are selected.
        if (positionAndJobIds != null && dimensionIds.contains(1010L)) {
            addRows(useOrgRow, "c", "cposition", positionAndJobIds[0], staffProjectBo, positionsOut);
        }
        if (positionAndJobIds != null && dimensionIds.contains(1020L)) {
            addRows(useOrgRow, "d", "djob", positionAndJobIds[1], staffProjectBo, jobsOut);
        }
        if (laborRelTypeIds != null && dimensionIds.contains(1050L)) {
            addRows(useOrgRow, "e", "elaborreltype", laborRelTypeIds, staffProjectBo, laborsOut);
        }
    }

    private static void addRows(DynamicObject useOrgRow, String prefix, String keyField, Set<Long> ids,
                                StaffProjectBo staffProjectBo, DynamicObjectCollection out) {
        DynamicObjectCollection entry = useOrgRow.getDynamicObjectCollection(prefix + "entryentity");
        // Copying into a TreeSet orders the new rows by ascending id and drops duplicates.
        for (Long id : new TreeSet<>(ids)) {
            // New rows take the entry's own row type, so every field set below must exist in that
            // entry.
            DynamicObject row = new DynamicObject(entry.getDynamicObjectType());
            row.set(keyField, id);
            row.set(prefix + "controlstrategy", staffProjectBo.getControlStrategy());
            row.set(prefix + "elasticcontrol", staffProjectBo.getElasticControl());
            row.set(prefix + "elasticcount", staffProjectBo.getElasticCount());
            // 先放入输出集合，再放入分录，行的父对象为使用组织行
            out.add(row);
            entry.add(row);
        }
    }

    /**
     * 使用组织行各维度分录中该字段合计的最大值；字段为空时取 yearstaff
     */
    public static int getDimMaxValue(DynamicObject useOrgRow, long cycleId, String fieldStem) {
        // Each multi-dimension entry's field is summed, and the largest sum is kept; with c rows
        // of 3 and 4 and a d row of 5, the result is 7.
        String field = HRStringUtils.isEmpty(fieldStem) ? "yearstaff" : fieldStem;
        int max = 0;
        for (String prefix : new StaffExtEntryHelper().getAllMulPrefix()) {
            int sum = 0;
            for (DynamicObject row : useOrgRow.getDynamicObjectCollection(prefix + "entryentity")) {
                Object value = row.get(prefix + field);
                // Null values count as 0; max starts at 0, so an empty or missing dimension never
                // pushes the result below zero.
                sum += value == null ? 0 : (Integer) value;
            }
            max = Math.max(max, sum);
        }
        return max;
    }
}
