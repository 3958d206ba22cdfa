/*
 * Builds a query filter that keeps only rows whose org field is one of the given organization ids.
 */
package kd.hr.haos.business.util;

import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 基础资料可用范围
 */
public class BaseDataHelper {

    /**
     * 可在这些管理组织下使用的行政组织（haos_adminorgdetail.org）
     */
    public static QFilter getAdminOrgBaseDataFilter(String key, List<Long> orgIds) {
        return new QFilter("org", "in", orgIds);
    }
}
