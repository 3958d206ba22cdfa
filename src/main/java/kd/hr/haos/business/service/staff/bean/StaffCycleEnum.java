package kd.hr.haos.business.service.staff.bean;

/**
 * 编制周期（haos_staffcycle 的预置 id）
 */
public enum StaffCycleEnum {
    /** 月度 */
    MONTH(1010L),
    /** 年度 */
    YEAR(1020L);

    private final long id;

    StaffCycleEnum(long id) {
        this.id = id;
    }

    /** 按编制周期 id 取枚举，未知 id 按年度处理 */
    public static StaffCycleEnum getInstance(long id) {
        return id == MONTH.id ? MONTH : YEAR;
    }
}
