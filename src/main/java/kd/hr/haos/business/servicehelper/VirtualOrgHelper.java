/*
 * Reads the rows of an architecture scheme that are valid on a date, initialised, current-version
 * and in effect, and uses their structlongnumber paths to expand orgs to their subordinates. The
 * resulting sets serve the sub-org query, the picker's org list and the current user's permission
 * filter. queryStructRows is package-visible and also backs OrgBatchBillHelper.getOrgLongName.
 */
package kd.hr.haos.business.servicehelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.domain.repository.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 架构方案中的组织（haos_adminorgstruct 的架构行）
 */
public class VirtualOrgHelper {

    private static final HRBaseServiceHelper STRUCT_HELPER = new HRBaseServiceHelper("haos_adminorgstruct");

    /** 本组织及其在方案中的全部下级组织 */
    public static Set<Long> getSubOrgSet(Long orgBoId, Long structProjectId, Date date) {
        // orgBoId is matched against each row's adminorg.id, and the org itself is included when
        // it is in the scheme.
        return subOrgs(queryStructRows(structProjectId, date, null), Collections.singleton(orgBoId));
    }

    /** 方案中当前有效、且满足控件搜索条件的组织 */
    public static Set<Long> getStructOrgSet(Long structProjectId, QFilter searchFilter) {
        // Uses today's scheme rows, then re-queries the org detail so that the search filter can
        // narrow the ids.
        Set<Long> orgIds = Arrays.stream(queryStructRows(structProjectId, HRDateTimeUtils.getNowDate(), null))
                .map(row -> row.getLong("adminorg.id")).collect(Collectors.toSet());
        QFilter filter = new QFilter("id", "in", orgIds);
        if (searchFilter != null) {
            filter.and(searchFilter);
        }
        return Arrays.stream(new HRBaseServiceHelper("haos_adminorgdetail").query("id", new QFilter[]{filter}))
                .map(org -> org.getLong("id")).collect(Collectors.toSet());
    }

    /** 当前用户的行政组织数据权限：有权组织及其在方案中的下级；全部权限时不加条件 */
    public static void setPermFilter(List<QFilter> customQFilters, Long structProjectId) {
        List<Long> permOrgIds = PermissionServiceHelper.getAdminOrgPerm(RequestContext.get().getCurrUserId());
        // An empty permission list means no restriction, so no filter is added.
        if (permOrgIds != null && permOrgIds.isEmpty()) {
            return;
        }
        // A null list yields an "in" filter over an empty set; otherwise the filter covers the
        // permitted orgs and their subordinates in today's scheme.
        Set<Long> orgIds = permOrgIds == null ? Collections.emptySet()
                : subOrgs(queryStructRows(structProjectId, HRDateTimeUtils.getNowDate(), null), permOrgIds);
        customQFilters.add(new QFilter("id", "in", orgIds));
    }

    /** 架构行中 orgIds 的行及其下级行（按架构长编码）的组织 */
    private static Set<Long> subOrgs(DynamicObject[] rows, Collection<Long> orgIds) {
        List<String> prefixes = Arrays.stream(rows).filter(row -> orgIds.contains(row.getLong("adminorg.id")))
                .map(row -> row.getString("structlongnumber") + "!").collect(Collectors.toList());
        return Arrays.stream(rows)
                .filter(row -> prefixes.stream().anyMatch((row.getString("structlongnumber") + "!")::startsWith))
                .map(row -> row.getLong("adminorg.id")).collect(Collectors.toSet());
    }

    /** 方案中在 date 当天有效、已初始化的当前版本架构行（extra 为 null 时不加条件） */
    static DynamicObject[] queryStructRows(Long structProjectId, Date date, QFilter extra) {
        // A null bsed or bsled counts as open-ended, so such rows are valid on any date on that
        // side.
        return STRUCT_HELPER.query("adminorg, structlongnumber", new QFilter[]{
                new QFilter("structproject", "=", structProjectId),
                new QFilter("bsed", "<=", date).or("bsed", "is null", null),
                new QFilter("bsled", ">=", date).or("bsled", "is null", null),
                QFilterHelper.createInitFinishedFilter(), QFilterHelper.createCurrentVersionDataFilter(),
                QFilterHelper.createEffectingDataFilter(), extra});
    }
}
