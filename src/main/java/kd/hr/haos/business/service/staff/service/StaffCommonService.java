/*
 * Assembles the field and entry names used by the staffing forms and import templates, and answers
 * shared staffing queries: the org's yearly rule config, the positions and jobs per administrative
 * org, the current user's org permissions expanded to subordinates, and the elastic staff count.
 * Name building runs through cycleFields, which falls back to every entry prefix that
 * StaffExtEntryHelper reports when no prefix is given. The queries read through
 * HRBaseServiceHelper or PermissionServiceHelper, and parameter lookups go to SystemParamHelper.
 * The methods are static and keep no state between calls.
 */
package kd.hr.haos.business.service.staff.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.servicehelper.SystemParamHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 编制信息公共服务：字段名拼装、规则配置、业务范围、权限与弹性编制计算
 */
public class StaffCommonService {

    private static final String IMPORT_POSTFIX = "_import";

    private static final String LONG_NUMBER_SPLIT = "!";

    public static String addPrefix(String prefix, String name) {
        return prefix + name;
    }

    /**
     * 导入模板分录/字段名：前缀+名称+"_import"
     */
    public static String addPrefixAndPostfix(String prefix, String name) {
        return prefix + name + IMPORT_POSTFIX;
    }

    /**
     * 月度编制字段 monthstaff1..12；prefix 为空时取所有分录前缀，postfix 非空时同时含带后缀字段
     */
    public static List<String> getMonthStaff(String prefix, String postfix) {
        return getMonthStaff(prefix, postfix, false);
    }

    /**
     * onlyPostfix 为 true 时只含带后缀字段
     */
    public static List<String> getMonthStaff(String prefix, String postfix, boolean onlyPostfix) {
        return cycleFields(prefix, postfix, onlyPostfix, "monthstaff", 12);
    }

    public static List<String> getYearStaff(String prefix, String postfix) {
        return cycleFields(prefix, postfix, false, "yearstaff", 0);
    }

    public static List<String> getHalfYearStaff(String prefix, String postfix) {
        return cycleFields(prefix, postfix, false, "halfyearstaff", 2);
    }

    public static List<String> getQuarterStaff(String prefix, String postfix) {
        return cycleFields(prefix, postfix, false, "quarterstaff", 4);
    }

    /**
     * count 为 0 时字段无序号（yearstaff）
     */
    private static List<String> cycleFields(String prefix, String postfix, boolean onlyPostfix, String stem, int count) {
        // A null prefix expands to b, c, d, e plus every extension-dimension prefix, so the result
        // is grouped by prefix; an empty string is a real prefix and yields bare names such as
        // "monthstaff1".
        List<String> prefixes = prefix == null ? new StaffExtEntryHelper().getAllPrefixWithoutA()
                : Collections.singletonList(prefix);
        List<String> fields = new ArrayList<>();
        for (String p : prefixes) {
            // With count 0 the loop runs once with i = 0 and no index is appended, giving e.g.
            // "byearstaff"; otherwise indices run 1..count inclusive.
            for (int i = count == 0 ? 0 : 1; i <= count; i++) {
                String field = p + stem + (count == 0 ? "" : String.valueOf(i));
                // For prefix "b", postfix "_import" and monthly staff this yields bmonthstaff1,
                // bmonthstaff1_import, ..., bmonthstaff12_import (24 names), or only the 12
                // suffixed names when onlyPostfix is true.
                if (!onlyPostfix) {
                    fields.add(field);
                }
                if (postfix != null) {
                    fields.add(field + postfix);
                }
            }
        }
        return fields;
    }

    /**
     * 组织可用的基础资料：创建组织为该组织
     */
    public static QFilter getBaseDataAuthByOrg(DynamicObject org, String entityId) {
        return new QFilter("org", "=", org == null ? 0L : org.getLong("id"));
    }

    /**
     * 组织在该自然年度的编制规则配置，没有时为 null
     */
    public static DynamicObject getOrgStaffRuleConfig(DynamicObject org, Date year) {
        if (org == null || year == null) {
            return null;
        }
        int yearInt = HRDateTimeUtils.getYear(year);
        // Loads every config of the org and picks the year in memory, so only the calendar year of
        // each stored date matters; when several configs share that year, the first one returned
        // wins.
        DynamicObject[] configs = new HRBaseServiceHelper("haos_staffruleconfig")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("org", "=", org.getLong("id"))});
        for (DynamicObject config : configs) {
            Date configYear = config.getDate("year");
            if (configYear != null && HRDateTimeUtils.getYear(configYear) == yearInt) {
                return config;
            }
        }
        return null;
    }

    /**
     * 行政组织(boid)业务范围内的岗位[0]与职务[1]：该组织的岗位及岗位所属职务；无岗位的组织不在结果中
     */
    @SuppressWarnings("unchecked")
    public static Map<Long, HashSet<Long>[]> getPositionAndJobIds(List<Long> adminOrgBoIds) {
        Map<Long, HashSet<Long>[]> result = new HashMap<>();
        // Only id, adminorg and job are selected; adminorg.boid and job.id are then read through
        // those references.
        DynamicObject[] positions = new HRBaseServiceHelper("hbpm_position").queryOriginalArray("id, adminorg, job",
                new QFilter[]{new QFilter("adminorg.boid", "in", adminOrgBoIds)});
        for (DynamicObject position : positions) {
            // The map is keyed by the org boid; the array holds position ids at index 0 and job
            // ids at index 1, and is created only when a position is seen, which is why orgs
            // without positions are absent.
            HashSet<Long>[] ids = result.computeIfAbsent(position.getLong("adminorg.boid"),
                    boId -> new HashSet[]{new HashSet<Long>(), new HashSet<Long>()});
            ids[0].add(position.getLong("id"));
            long jobId = position.getLong("job.id");
            // Positions without a job report id 0 and add nothing to the job set.
            if (jobId != 0L) {
                ids[1].add(jobId);
            }
        }
        return result;
    }

    /**
     * 当前用户的行政组织数据权限
     */
    public static AuthorizedOrgResultWithSub getOrgAuthWithSub() {
        List<Long> orgBoIds = PermissionServiceHelper.getAdminOrgPerm(RequestContext.get().getCurrUserId());
        // A null permission list gives an unflagged empty result, while an empty list sets the
        // first flag; VirtualOrgHelper.setPermFilter likewise treats an empty list as no
        // restriction.
        return orgBoIds == null ? new AuthorizedOrgResultWithSub(false, new ArrayList<>())
                : new AuthorizedOrgResultWithSub(orgBoIds.isEmpty(), orgBoIds);
    }

    /**
     * 有权限的行政组织 boid，含下级的展开全部下级
     */
    public static Set<Long> getHasPermOrgIdSet(AuthorizedOrgResultWithSub permResult) {
        Set<Long> orgBoIds = new HashSet<>(permResult.getHasPermOrgs());
        // With no permitted orgs both queries are skipped and the empty set is returned.
        if (orgBoIds.isEmpty()) {
            return orgBoIds;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        Set<String> longNumbers = new HashSet<>();
        for (DynamicObject org : helper.query("structlongnumber", new QFilter[]{new QFilter("boid", "in", permResult.getHasPermOrgs())})) {
            longNumbers.add(org.getString("structlongnumber"));
        }
        // Scans every admin org detail row with no filter and keeps the boids whose long number
        // equals a permitted one or lies below it.
        for (DynamicObject org : helper.query("boid, structlongnumber", new QFilter[0])) {
            String longNumber = org.getString("structlongnumber");
            if (longNumber != null && longNumbers.stream()
                    .anyMatch(permLongNumber -> longNumber.equals(permLongNumber) || longNumber.startsWith(permLongNumber + LONG_NUMBER_SPLIT))) {
                orgBoIds.add(org.getLong("boid"));
            }
        }
        return orgBoIds;
    }

    /**
     * 层级长编码逐级展开："01!02!05" → ["01", "01!02", "01!02!05"]
     */
    public static String[] buildStructLongNumberArr(String longNumber) {
        if (HRStringUtils.isEmpty(longNumber)) {
            return new String[0];
        }
        // split drops trailing empty parts, so "01!02!" gives ["01", "01!02"].
        String[] numbers = longNumber.split(LONG_NUMBER_SPLIT);
        for (int i = 1; i < numbers.length; i++) {
            // Each element is rewritten in place from the already joined previous element, so
            // every entry is a complete path from the root.
            numbers[i] = numbers[i - 1] + LONG_NUMBER_SPLIT + numbers[i];
        }
        return numbers;
    }

    public static Object getSystemParam(long orgId, String key) {
        return SystemParamHelper.getOrgParam(orgId, key);
    }

    /**
     * 弹性编制数：控制方式 "2" 按比例 value×(100+count)/100，按取整方式（"2" 进位、"3" 舍去、其他四舍五入）取整；
     * 否则 value+count；value 为空时为空
     */
    public static Integer elasticValueCalc(String roundType, String elasticControl, int elasticCount, Integer value) {
        if (value == null) {
            return null;
        }
        // Any control other than "2", including null, adds the count directly: value 10, count 15
        // gives 25.
        if (!"2".equals(elasticControl)) {
            return value + elasticCount;
        }
        RoundingMode mode = "2".equals(roundType) ? RoundingMode.CEILING
                : "3".equals(roundType) ? RoundingMode.FLOOR : RoundingMode.HALF_UP;
        // The product is built as long so value × (100+count) cannot overflow int; value 10, count
        // 15 gives 1150/100 = 11.5, which becomes 12 with CEILING or HALF_UP and 11 with FLOOR.
        return BigDecimal.valueOf((long) value * (100 + elasticCount)).divide(BigDecimal.valueOf(100), 0, mode)
                .intValue();
    }
}
