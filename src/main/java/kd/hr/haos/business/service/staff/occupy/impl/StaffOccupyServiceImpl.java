/*
 * Computes per-organization counts for one staff record. It reads staff numbers from the
 * use-organization entry, tallies open occupations from haos_muldimusestaff per use organization,
 * derives the remaining numbers, and then builds duty-organization totals by summing each row's
 * subtree. Every count map starts from zeroCounts, so all nine keys exist as Integer before add
 * runs. A missing staff record gives an empty result.
 */
package kd.hr.haos.business.service.staff.occupy.impl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.staff.StaffRepository;
import kd.hr.haos.business.service.staff.bean.OccupyStaffResult;
import kd.hr.haos.business.service.staff.bean.StaffCycle;
import kd.hr.haos.business.service.staff.bean.StaffCycleEnum;
import kd.hr.haos.business.service.staff.occupy.IStaffOccupyService;
import kd.hr.haos.business.service.staff.service.StaffEntryHelper;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 编制数取编制信息使用组织分录当前期间的编制数；占编取 haos_muldimusestaff 中该编制信息未结束的记录：
 * 占编类型 1、3 为占编，2 为在途占用（入职、调入），4 为在途释放（调出、离职）。
 * 剩余编制 = 编制数 - 占编 - 在途占用 - 在途释放。责任组织的编制数为其全员编制数，占编与在途为其在分录树中的子树合计。
 */
public class StaffOccupyServiceImpl implements IStaffOccupyService {

    /** 在途业务类型 1..4 对应的数量键 */
    private static final String[] IN_TRANSIT_KEYS = {"entryInTransit", "transferInTransit", "transferOutTransit", "departInTransit"};
    /**
     * Seeds every count map and drives the subtree sums; it matches the keys listed on
     * OccupyStaffResult.
     */
    private static final String[] COUNT_KEYS = {"staffNum", "remainStaffNum", "holdStaff", "inTranHoldStaff", "inTranReleaseStaff",
            "entryInTransit", "transferInTransit", "transferOutTransit", "departInTransit"};

    @Override
    public OccupyStaffResult queryUseAndDutyStaffInfo(Date now, long staffId, Date year) {
        OccupyStaffResult result = new OccupyStaffResult();
        DynamicObject staff = StaffRepository.getInstance().loadDynamicObject(staffId);
        if (staff == null) {
            return result;
        }
        // 非当年的编制信息取其年度的第一个期间
        Date at = HRDateTimeUtils.getYear(year) == HRDateTimeUtils.getYear(now) ? now : OrgDateTimeUtil.getFirstDateOfYear(year);
        // Any cycle id other than the monthly one counts as yearly. For example, a monthly cycle
        // at a date whose month is 6 reads bmonthstaff6.
        long cycleId = staff.getLong("staffcycle.id");
        String staffField = StaffCycle.create(StaffCycleEnum.getInstance(cycleId), at).getStaffField();
        DynamicObjectCollection rows = staff.getDynamicObjectCollection("bentryentity");
        Map<String, Map<String, Object>> useOrgMap = result.getUseOrgMap();
        for (DynamicObject row : rows) {
            Map<String, Object> counts = zeroCounts();
            // 本期间无编制数的取各维度明细中的最大值（同编制信息表单的合计）
            counts.put("staffNum", row.get("b" + staffField) != null ? row.getInt("b" + staffField)
                    : StaffEntryHelper.getDimMaxValue(row, cycleId, staffField));
            // Keyed by organization boid, so if two rows share a boid, only the later row's counts
            // remain.
            useOrgMap.put(row.getString("buseorg.boid"), counts);
        }
        // Occupations that ended before now are excluded, so historical records do not count.
        QFilter notEnded = new QFilter("enddate", "is null", null).or("enddate", ">=", now);
        DynamicObject[] occupies = new HRBaseServiceHelper("haos_muldimusestaff").query("useorg, stafftype, biztype",
                new QFilter[]{new QFilter("staff", "=", staffId), notEnded});
        for (DynamicObject occupy : occupies) {
            Map<String, Object> counts = useOrgMap.get(occupy.getString("useorg.boid"));
            String staffType = occupy.getString("stafftype");
            // Occupations whose organization does not appear in the entry are ignored.
            if (counts == null) {
                continue;
            }
            // 1、3 占编；2 在途占用、4 在途释放，并按在途业务类型（1 入职、2 调入、3 调出、4 离职）计数
            boolean hold = "1".equals(staffType) || "3".equals(staffType);
            String key = hold ? "holdStaff" : "2".equals(staffType) ? "inTranHoldStaff" : "4".equals(staffType) ? "inTranReleaseStaff" : null;
            // Unrecognised stafftype values are skipped entirely.
            if (key == null) {
                continue;
            }
            add(counts, key, 1);
            // A biztype outside 1 to 4 still counts toward the in-transit total but toward no
            // business key. For example, stafftype 4 with biztype 3 adds one each to
            // inTranReleaseStaff and transferOutTransit.
            int bizType = occupy.getInt("biztype");
            if (!hold && bizType >= 1 && bizType <= 4) {
                add(counts, IN_TRANSIT_KEYS[bizType - 1], 1);
            }
        }
        for (Map<String, Object> counts : useOrgMap.values()) {
            // For example, staffNum 10 with holdStaff 6, inTranHoldStaff 2 and inTranReleaseStaff
            // 1 leaves 1. The result can go below zero.
            counts.put("remainStaffNum", (Integer) counts.get("staffNum") - (Integer) counts.get("holdStaff")
                    - (Integer) counts.get("inTranHoldStaff") - (Integer) counts.get("inTranReleaseStaff"));
        }
        // 责任组织：占编、在途为本行及其下级行（pid 树）合计，编制数为其全员编制数（byearstaffnumwithsub）
        for (DynamicObject row : rows) {
            Map<String, Object> duty = zeroCounts();
            // The subtree includes the row itself, and all nine keys are summed, including
            // staffNum and remainStaffNum.
            sumSubTree(row, rows, useOrgMap, duty);
            // Without a with-sub number, the duty staffNum and remainStaffNum stay as the subtree
            // sums of the use-organization values.
            if (row.get("byearstaffnumwithsub") != null) {
                duty.put("staffNum", row.getInt("byearstaffnumwithsub"));
                duty.put("remainStaffNum", row.getInt("byearstaffnumwithsub") - (Integer) duty.get("holdStaff")
                        - (Integer) duty.get("inTranHoldStaff") - (Integer) duty.get("inTranReleaseStaff"));
            }
            result.getDutyOrgMap().put(row.getString("buseorg.boid"), duty);
        }
        return result;
    }

    private void sumSubTree(DynamicObject row, DynamicObjectCollection rows, Map<String, Map<String, Object>> useOrgMap,
                            Map<String, Object> duty) {
        // Looked up by the same boid used in the first loop, so every entry row has a map here.
        Map<String, Object> own = useOrgMap.get(row.getString("buseorg.boid"));
        for (String key : COUNT_KEYS) {
            add(duty, key, (Integer) own.get(key));
        }
        long id = row.getLong("id");
        for (DynamicObject child : rows) {
            // A row is a child when its pid equals this row's id. A row whose pid is its own id is
            // skipped, so it does not recurse into itself.
            if (child.getLong("pid") == id && child.getLong("id") != id) {
                sumSubTree(child, rows, useOrgMap, duty);
            }
        }
    }

    private static Map<String, Object> zeroCounts() {
        Map<String, Object> counts = new HashMap<>();
        for (String key : COUNT_KEYS) {
            counts.put(key, 0);
        }
        return counts;
    }

    private static void add(Map<String, Object> counts, String key, int value) {
        // Unboxes the current Integer; a key missing from the map would throw here, which seeding
        // from zeroCounts prevents.
        counts.put(key, (Integer) counts.get(key) + value);
    }
}
