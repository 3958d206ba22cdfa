/*
 * Sums staff head counts in the entry tables of the selected rows and keeps, for each count field,
 * the largest total among the dimensions. The constructor fixes from the cycle id which count
 * fields are summed. For each selected row, buildSummary reads the entries of dimensions c, d, e
 * and the extension prefixes and sums each field per dimension. It then returns the maximum under
 * the field name prefixed with "b".
 */
package kd.hr.haos.formplugin.web.staff.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;

public class StaffSummaryCalcService {

    private DynamicObjectCollection data;

    private List<String> summaryFieldList = Lists.newArrayListWithExpectedSize(16);

    private StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();

    public StaffSummaryCalcService(long staffCycleId, DynamicObjectCollection data) {
        this.data = data;
        // A cycle id of 1010 selects the twelve fields monthstaff1 to monthstaff12; any other id
        // selects only yearstaff.
        if (staffCycleId == OrgStaffConstants.STAFF_CYCLE_MONTH) {
            for (int i = 1; i <= 12; i++) {
                this.summaryFieldList.add("monthstaff" + i);
            }
        } else {
            this.summaryFieldList.add("yearstaff");
        }
    }

    /**
     * 分录求和
     *
     * @param selectedRows 要求和的列表行索引
     * @return 由行索引、字段、求和值组成的Map
     */
    public Map<Integer, Map<String, Long>> buildSummary(int[] selectedRows) {
        Map<Integer, Map<String, Long>> result = Maps.newHashMapWithExpectedSize(16);

        List<String> prefixList = new ArrayList<>(Arrays.asList("c", "d", "e"));
        // Extension dimension prefixes are appended so that their entry tables, named prefix +
        // "entryentity", are read the same way as c, d and e.
        prefixList.addAll(this.staffExtEntryHelper.getExtDimPrefix());

        for (int selectedRow : selectedRows) {
            // Selected indexes address data directly, so they must lie within its bounds.
            DynamicObject dynamicObject = this.data.get(selectedRow);

            // 取各维度下的分录
            Map<String, DynamicObjectCollection> infosMap = new HashMap<>(8);
            for (String prefix : prefixList) {
                DynamicObjectCollection infos = dynamicObject.getDynamicObjectCollection(prefix + "entryentity");
                if (CollectionUtils.isEmpty(infos)) {
                    continue;
                }

                infosMap.put(prefix, infos);
            }

            // Rows with no entries in any dimension get no key in the result at all.
            if (infosMap.size() == 0) {
                continue;
            }

            Map<String, Long> fieldInfoMap = Maps.newHashMapWithExpectedSize(16);
            // 各人数字段的最大值，用于展示
            for (String property : this.summaryFieldList) {
                List<Long> summaryList = new ArrayList<>(16);
                for (Map.Entry<String, DynamicObjectCollection> infos : infosMap.entrySet()) {
                    String prefix = infos.getKey();
                    DynamicObjectCollection infoCol = infos.getValue();
                    if (CollectionUtils.isEmpty(infoCol)) {
                        continue;
                    }

                    // 逐行求和
                    Long summary = null;
                    for (DynamicObject info : infoCol) {
                        if (info.get(prefix + property) == null) {
                            continue;
                        }

                        if (summary == null) {
                            // Values are read as Integer and widened to long before adding, so the
                            // running total is kept as a long.
                            summary = ((Integer) info.get(prefix + property)).longValue();
                            continue;
                        }

                        summary = summary + ((Integer) info.get(prefix + property)).longValue();
                    }

                    summaryList.add(summary);
                }

                // For example, if dimension c sums to 5, d to 8 and e has only empty values, 8 is
                // stored under "b" + field, such as bmonthstaff3; if every sum is null the key is
                // still stored, with a null value.
                Optional<Long> maxValueOptional = summaryList.stream().filter(Objects::nonNull)
                    .max(Long::compareTo);
                if (maxValueOptional.isPresent()) {
                    fieldInfoMap.put("b" + property, maxValueOptional.get());
                } else {
                    fieldInfoMap.put("b" + property, null);
                }
            }

            result.put(selectedRow, fieldInfoMap);
        }

        return result;
    }

}
