/*
 * Keeps only the month of a date together with a cycle type, and turns them into the name of the
 * staff-number field for that period.
 */
package kd.hr.haos.business.service.staff.bean;

import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 某一编制周期类型下的当前期间（年度，或年度中的某月）
 */
public class StaffCycle {

    private final StaffCycleEnum cycleEnum;
    /**
     * Kept even for a yearly cycle, where getStaffField ignores it.
     */
    private final int month;

    private StaffCycle(StaffCycleEnum cycleEnum, int month) {
        this.cycleEnum = cycleEnum;
        this.month = month;
    }

    public static StaffCycle createWithToday(StaffCycleEnum cycleEnum) {
        return create(cycleEnum, new Date());
    }

    /** 日期所在的期间 */
    public static StaffCycle create(StaffCycleEnum cycleEnum, Date date) {
        // The month comes from HRDateTimeUtils.getMonth of the given date.
        return new StaffCycle(cycleEnum, HRDateTimeUtils.getMonth(date));
    }

    /** 该期间的编制数字段（不含前缀）：年度 yearstaff，月度 monthstaff1..12 */
    public String getStaffField() {
        // For example, MONTH with month 3 gives monthstaff3, and YEAR gives yearstaff whatever the
        // month.
        return cycleEnum == StaffCycleEnum.MONTH ? "monthstaff" + month : "yearstaff";
    }
}
