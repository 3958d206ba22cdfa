/*
 * Singleton reads over haos_staff through one shared helper, ranging from an existence check to
 * loading a whole record by id.
 */
package kd.hr.haos.business.domain.repository.staff;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制信息数据访问（haos_staff）
 */
public class StaffRepository {

    private static final StaffRepository INSTANCE = new StaffRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_staff");

    private StaffRepository() {
    }

    public static StaffRepository getInstance() {
        return INSTANCE;
    }

    /** 库中是否已有该编制信息（id 为空或 0 时为 false） */
    public boolean isExistDynById(Long id) {
        // Short-circuits so null or 0 never reaches the database. Null is tested first because
        // comparing a null Long with 0L would unbox it and throw a NullPointerException.
        return id != null && id != 0L && helper.isExists(new QFilter("id", "=", id));
    }

    public DynamicObject[] queryStaffByIdList(List<Long> ids) {
        // Fetches only id, year and enable for every id in the list.
        return helper.query("id, year, enable", new QFilter[]{new QFilter("id", "in", ids)});
    }

    public DynamicObject queryStaffById(String selectFields, long id) {
        return helper.queryOne(selectFields, new QFilter[]{new QFilter("id", "=", id)});
    }

    public DynamicObject loadDynamicObject(long id) {
        // Filters by id alone and loads through loadDynamicObject, not a field-limited query.
        return helper.loadDynamicObject(new QFilter("id", "=", id));
    }
}
