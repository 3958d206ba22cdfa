/*
 * Static wrappers that build a new HRBaseServiceHelper for the given entity on every call. Each
 * one passes a single-record read (by primary key or by filters) or a single-record update
 * straight to that helper.
 */
package kd.hr.haos.business.domain.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用实体数据访问
 */
public class CommonRepository {

    public static DynamicObject queryDynamicObjectByPk(String entityId, String selectFields, Object pk) {
        return new HRBaseServiceHelper(entityId).queryOne(selectFields, pk);
    }

    public static DynamicObject queryDynamicObject(String entityId, String selectFields, QFilter[] filters) {
        return new HRBaseServiceHelper(entityId).queryOne(selectFields, filters);
    }

    public static void updateDynamicObject(String entityId, DynamicObject dynamicObject) {
        new HRBaseServiceHelper(entityId).updateOne(dynamicObject);
    }
}
