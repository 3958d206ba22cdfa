package kd.hr.haos.business.service.staff.occupy;

import java.util.Date;

import kd.hr.haos.business.service.staff.bean.OccupyStaffResult;

/**
 * 编制占用查询
 */
public interface IStaffOccupyService {

    /**
     * 编制信息各使用组织、责任组织的编制数、占编数、在途数与剩余编制数
     *
     * @param now     查询时点
     * @param staffId 编制信息 id
     * @param year    编制信息年度
     */
    OccupyStaffResult queryUseAndDutyStaffInfo(Date now, long staffId, Date year);
}
