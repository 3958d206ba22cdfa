/*
 * Reads per-org staffing parameters from haos_orgparam, where each parameter is a field on the
 * org's row, selecting only the requested field.
 */
package kd.hr.haos.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 组织编制参数（haos_orgparam：每个组织一条，参数即字段）
 */
public class SystemParamHelper {

    /**
     * 是否允许修改历史期间的编制数，未设置时不允许
     */
    public static boolean getStaffPastMonthModifyParameter(long orgId) {
        // Only a stored Boolean true enables the option; null or any other value means false.
        return Boolean.TRUE.equals(getOrgParam(orgId, "staffpastmonthmodify"));
    }

    /**
     * 组织的参数值，未设置时为 null
     */
    public static Object getOrgParam(long orgId, String key) {
        DynamicObject param = new HRBaseServiceHelper("haos_orgparam").queryOne(key,
                new QFilter[]{new QFilter("org", "=", orgId)});
        return param == null ? null : param.get(key);
    }
}
