/*
 * Static factories for the filters that limit history-model queries to finished initialisation,
 * the current version, or data in effect. Each call returns a new QFilter instance.
 */
package kd.hr.haos.business.domain.repository;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;

/**
 * 历史模型数据的通用过滤条件
 */
public class QFilterHelper {

    /** 初始化状态 "2"：已完成 */
    public static QFilter createInitFinishedFilter() {
        return new QFilter("initstatus", "=", "2");
    }

    public static QFilter createCurrentVersionDataFilter() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    public static QFilter createEffectingDataFilter() {
        return new QFilter("datastatus", "=", EnumHisDataVersionStatus.EFFECTING.getStatus());
    }
}
