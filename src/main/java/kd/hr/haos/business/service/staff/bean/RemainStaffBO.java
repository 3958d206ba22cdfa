/*
 * Plain bean for a staff record viewed in the remain-staff list. staffCycle and orgId have setters
 * but no getters in this class.
 */
package kd.hr.haos.business.service.staff.bean;

import java.util.Date;

/**
 * 余编列表所查看的编制信息
 */
public class RemainStaffBO {

    /**
     * Primitive long, so it reads 0 until set, just like orgId.
     */
    private long staffId;
    private Date modifyTime;
    private StaffCycle staffCycle;
    private long orgId;
    /**
     * The staffing year is held as a Date, not as a number.
     */
    private Date year;
    private String name;

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setStaffCycle(StaffCycle staffCycle) {
        this.staffCycle = staffCycle;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Date getYear() {
        return year;
    }

    public void setYear(Date year) {
        this.year = year;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
