/*
 * Singleton over haos_dynamicdimension that shares one helper bound to that entity. It serves a
 * lookup by primary key and a search for a dimension that maps both staffing start and end dates.
 */
package kd.hr.haos.business.domain.repository.staff;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 编制维度数据访问（haos_dynamicdimension）
 */
public class StaffDimensionRepository {

    private static final StaffDimensionRepository INSTANCE = new StaffDimensionRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_dynamicdimension");

    private StaffDimensionRepository() {
    }

    public static StaffDimensionRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 按主键查询编制维度，不存在时返回 null
     */
    public DynamicObject getDimensionById(Long id) {
        return helper.queryOne("id, iscombdim", id);
    }

    /**
     * 查询使用同一人员信息组、且已填写占编开始/结束日期映射字段的编制维度，不存在时返回 null
     */
    public DynamicObject queryDateFlagByMappersoninfo(String mappersoninfo) {
        // Every dimension with the given person-info group is loaded first and then filtered in
        // memory.
        DynamicObject[] dims = helper.queryOriginalArray("id, staffstartflag, staffendflag",
                new QFilter[]{new QFilter("mappersoninfo", "=", mappersoninfo)});
        // Rows are checked in query order and the first one with both flags non-empty is returned;
        // any later qualifying rows are ignored.
        for (DynamicObject dim : dims) {
            if (HRStringUtils.isNotEmpty(dim.getString("staffstartflag")) && HRStringUtils.isNotEmpty(dim.getString("staffendflag"))) {
                return dim;
            }
        }
        return null;
    }
}
