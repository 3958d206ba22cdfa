/*
 * Singleton that reports whether any haos_staffruleconfig record matches a filter built by the
 * caller. It uses one helper that all callers share.
 */
package kd.hr.haos.business.domain.repository.staff;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 编制规则配置数据访问（haos_staffruleconfig）
 */
public class StaffRuleConfigRepository {

    private static final StaffRuleConfigRepository INSTANCE = new StaffRuleConfigRepository();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_staffruleconfig");

    private StaffRuleConfigRepository() {
    }

    public static StaffRuleConfigRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 是否存在满足条件的已保存规则配置
     */
    public boolean isExist(QFilter filter) {
        return helper.isExists(filter);
    }
}
