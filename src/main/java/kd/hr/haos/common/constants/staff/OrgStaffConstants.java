package kd.hr.haos.common.constants.staff;

/**
 * 组织编制常量
 */
public interface OrgStaffConstants {

    /** 编制周期：月度 */
    long STAFF_CYCLE_MONTH = 1010L;

    /** 编制周期：年度 */
    long STAFF_CYCLE_YEAR = 1020L;

    /** 编制数字段（不含前缀与 num 后缀） */
    String[] COMMON_CYCLE_FIELD = {"yearstaff", "monthstaff1", "monthstaff2", "monthstaff3", "monthstaff4",
            "monthstaff5", "monthstaff6", "monthstaff7", "monthstaff8", "monthstaff9", "monthstaff10",
            "monthstaff11", "monthstaff12"};
}
