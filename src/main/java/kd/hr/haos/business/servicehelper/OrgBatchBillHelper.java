/*
 * Builds the long names of administrative orgs in two ways. One walks each org's parentorg chain
 * and resolves every parent to its version valid on a date. The other reads the rows of an
 * architecture scheme and joins the names of the rows whose long numbers prefix the target's. Both
 * join names from the root down with "_" and share one haos_adminorgdetail helper.
 */
package kd.hr.haos.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 组织批量处理辅助
 */
public class OrgBatchBillHelper {

    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("haos_adminorgdetail");

    /**
     * 行政组织 id → 组织长名称（自根组织起各级名称以 "_" 连接，上级取 date 当天有效的版本）。
     * 按行政组织自身的上级组织（调用方传 null；架构方案内的长名称见 getOrgLongName）；不存在的 id 不在结果中。
     */
    public static Map<Long, String> getOrgLongNameByFid(Set<Long> orgIds, Date date, String structProjectId) {
        Map<Long, String> result = new HashMap<>();
        for (DynamicObject org : ORG_HELPER.query("id, name, parentorg", new QFilter[]{new QFilter("id", "in", orgIds)})) {
            List<String> names = new ArrayList<>();
            // The walk starts from the queried row itself, resolves each parent to its dated
            // version, and stops after 100 names, so a parent chain that loops back cannot run
            // forever.
            for (DynamicObject cur = org; cur != null && names.size() < 100; cur = versionAt(cur.getDynamicObject("parentorg"), date)) {
                names.add(cur.getString("name"));
            }
            // Names are collected leaf first and reversed to read root first, for example
            // "Group_Division_Team".
            Collections.reverse(names);
            result.put(org.getLong("id"), String.join("_", names));
        }
        return result;
    }

    /**
     * 架构方案中组织的长名称：date 当天方案架构中自根组织起各级名称以 "_" 连接；不在方案中或未给方案时为 null。
     */
    public static String getOrgLongName(long orgId, Date date, String structProjectId) {
        DynamicObject[] rows = VirtualOrgHelper.queryStructRows(structProjectId == null ? null : Long.valueOf(structProjectId), date, null);
        String longNumber = Arrays.stream(rows).filter(row -> row.getLong("adminorg.id") == orgId)
                .map(row -> row.getString("structlongnumber") + "!").findFirst().orElse(null);
        if (longNumber == null) {
            return null;
        }
        // A row qualifies when its own long number plus "!" prefixes the target's, which selects
        // the target and its ancestors; sorting by long-number length puts the root first.
        return Arrays.stream(rows).filter(row -> longNumber.startsWith(row.getString("structlongnumber") + "!"))
                .sorted(Comparator.comparing(row -> row.getString("structlongnumber").length()))
                .map(row -> row.getString("adminorg.name")).collect(Collectors.joining("_"));
    }

    /** 同一 boid 在 date 当天有效的版本；没有时仍用所引用的版本 */
    private static DynamicObject versionAt(DynamicObject org, Date date) {
        if (org == null || date == null) {
            return org;
        }
        for (DynamicObject version : ORG_HELPER.query("id, name, parentorg, bsed, bsled",
                new QFilter[]{new QFilter("boid", "=", org.getLong("boid"))})) {
            Date bsed = version.getDate("bsed");
            Date bsled = version.getDate("bsled");
            // Both bounds are inclusive and a null bound is open, so a version running from the
            // 1st to the 31st is valid on the 31st; the first matching version returned is used.
            if ((bsed == null || !bsed.after(date)) && (bsled == null || !bsled.before(date))) {
                return version;
            }
        }
        return org;
    }
}
