/*
 * Rebuilds the employee staff-occupation records in haos_muldimusestaff for chosen staff records,
 * from a given date onward, inside a background task. For each staff record, occupations starting
 * on or after the date are deleted, and those still open at the date are closed just before it.
 * Each assignment in hrpi_empposorgrel under one of the record's use organizations that is still
 * open at the date then yields one new occupation. The occupation's type and business type come
 * from comparing the assignment's dates, and the person's other assignments, with today. Its
 * dimension detail is found or created by getDimensionDetail from the staff record's dimensions.
 */
package kd.hr.haos.business.domain.service.impl.staff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskDispatcher;
import kd.hr.haos.business.domain.service.staff.ISyncPersonStaffService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 员工占编信息同步：编制信息使用组织下的任职经历（hrpi_empposorgrel）生成占编记录（haos_muldimusestaff）。
 * 当天有效的任职为占编（1）；尚未开始的为在途占用（2：入职，或人员当前另有任职时为调入）；
 * 已定结束日期且尚未结束的为在途释放（4：人员之后另有任职时为调出，否则为离职）；已结束的留作历史占编（1）。
 * 多维度明细取编制信息各维度在其人员信息组（mappersoninfo）中映射字段（mapfieldflag）的值。
 */
public class SyncPersonStaffServiceImpl implements ISyncPersonStaffService {

    private static final String POS_ORG_REL = "hrpi_empposorgrel";

    @Override
    public void batchDispatchSyncSpecialRuleStaffTaskStaffScope(List<Long> staffIds, String taskName, CloseCallBack closeCallBack,
                                                                IFormView view, Date date) {
        // The sync runs inside the task body handed to TaskDispatcher.dispatch, which returns true
        // after syncStaff completes.
        TaskDispatcher.dispatch(view, taskName, closeCallBack, () -> {
            syncStaff(staffIds, date);
            return true;
        });
    }

    /** 同步这些编制信息自 from 起的占编记录 */
    private void syncStaff(List<Long> staffIds, Date from) {
        // today is captured once, so every occupation in this run is classified against the same
        // instant.
        Date today = new Date();
        HRBaseServiceHelper useStaffHelper = new HRBaseServiceHelper("haos_muldimusestaff");
        HRBaseServiceHelper relHelper = new HRBaseServiceHelper(POS_ORG_REL);
        // Ids with no haos_staff record match no row and are simply skipped.
        for (DynamicObject staff : new HRBaseServiceHelper("haos_staff").query("", new QFilter[]{new QFilter("id", "in", staffIds)})) {
            Object staffId = staff.getPkValue();
            // from 之前的占编保留并截止到 from，之后的重建
            useStaffHelper.deleteByFilter(new QFilter[]{new QFilter("staff", "=", staffId), new QFilter("startdate", ">=", from)});
            // Deletion runs first, so only occupations that began before from remain. Those still
            // open at from (no end date, or an end on or after it) are closed one millisecond
            // earlier. For example, from at midnight gives an end of 23:59:59.999 on the previous
            // day.
            for (DynamicObject old : useStaffHelper.query("", new QFilter[]{new QFilter("staff", "=", staffId),
                    new QFilter("enddate", "is null", null).or("enddate", ">=", from)})) {
                old.set("enddate", new Date(from.getTime() - 1));
                useStaffHelper.updateOne(old);
            }
            // A set, so a use organization that appears in several rows is queried once.
            Set<Long> useOrgBoIds = new HashSet<>();
            staff.getDynamicObjectCollection("bentryentity").forEach(row -> useOrgBoIds.add(row.getLong("buseorg.boid")));
            List<DynamicObject> dims = new ArrayList<>();
            staff.getDynamicObjectCollection("staffdimension").forEach(row -> dims.add(row.getDynamicObject("fbasedataid")));
            // Only assignments not ended before from are taken, matching the cut made to the old
            // occupations above.
            for (DynamicObject rel : relHelper.query("", new QFilter[]{new QFilter("adminorg.boid", "in", useOrgBoIds),
                    new QFilter("enddate", "is null", null).or("enddate", ">=", from)})) {
                // Start is clamped to from. A null start, or one earlier than from, begins exactly
                // at from, so the new occupation joins the one that was closed just before.
                Date start = rel.getDate("startdate") == null || rel.getDate("startdate").before(from) ? from : rel.getDate("startdate");
                Date end = rel.getDate("enddate");
                // All other assignments of the same person, in any organization, are used to
                // choose the business type.
                DynamicObject[] others = relHelper.query("", new QFilter[]{new QFilter("person", "=", rel.getLong("person.id")),
                        new QFilter("id", "!=", rel.getPkValue())});
                // Type 1 remains for assignments already started that have no end date or ended
                // before today; for these bizType stays null.
                String staffType = "1";
                String bizType = null;
                if (start.after(today)) {
                    staffType = "2";
                    // For a future start, bizType is 2 when the person has another assignment in
                    // effect today (start not after today and end not before today, with missing
                    // dates counted as open), and 1 otherwise.
                    bizType = Arrays.stream(others).anyMatch(o -> !after(o.getDate("startdate"), today)
                            && !before(o.getDate("enddate"), today)) ? "2" : "1";
                } else if (end != null && !end.before(today)) {
                    staffType = "4";
                    // For a set end that is not before today, bizType is 3 if another assignment
                    // of the person starts after today, and 4 otherwise.
                    bizType = Arrays.stream(others).anyMatch(o -> after(o.getDate("startdate"), today)) ? "3" : "4";
                }
                DynamicObject useStaff = useStaffHelper.generateEmptyDynamicObject();
                useStaff.set("staff", staffId);
                useStaff.set("useorg", rel.get("adminorg"));
                useStaff.set("person", rel.get("person"));
                useStaff.set("stafftype", staffType);
                useStaff.set("biztype", bizType);
                useStaff.set("startdate", start);
                useStaff.set("enddate", end);
                // The detail is resolved at the occupation's start, so dimension values come from
                // records in effect on that date.
                useStaff.set("muldimendetail", getDimensionDetail(dims, rel, start));
                useStaffHelper.saveOne(useStaff);
            }
        }
    }

    /** 按编制信息的维度取多维度明细：已有相同取值的明细沿用，否则新建 */
    private Object getDimensionDetail(List<DynamicObject> dims, DynamicObject rel, Date date) {
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("haos_muldimendetail");
        DynamicObject detail = detailHelper.generateEmptyDynamicObject();
        for (DynamicObject dim : dims) {
            // A dimension contributes only when its key, person-info entity and mapped field are
            // all non-empty and the detail entity has a property named by the key; otherwise it is
            // skipped.
            String key = dim.getString("staffdimension");
            String entity = dim.getString("mappersoninfo");
            String field = dim.getString("mapfieldflag");
            if (HRStringUtils.isEmpty(key) || HRStringUtils.isEmpty(entity) || HRStringUtils.isEmpty(field)
                    || !detail.getDynamicObjectType().getProperties().containsKey(key)) {
                continue;
            }
            // Dimensions mapped to the assignment entity read straight from the current
            // assignment; other entities are queried by the person's id.
            DynamicObject source = POS_ORG_REL.equals(entity) ? rel : null;
            if (source == null) {
                for (DynamicObject record : new HRBaseServiceHelper(entity).query("", new QFilter[]{
                        new QFilter("person", "=", rel.getLong("person.id"))})) {
                    // When several records are in effect at date, the last one in query order
                    // wins. Missing start or end dates count as open.
                    if (!after(record.getDate("startdate"), date) && !before(record.getDate("enddate"), date)) {
                        source = record;
                    }
                }
            }
            // A source without the mapped field leaves that key unset on the detail.
            if (source != null && source.getDynamicObjectType().getProperties().containsKey(field)) {
                detail.set(key, source.get(field));
            }
        }
        // Only base-data properties take part in matching an existing detail.
        List<String> columns = new ArrayList<>();
        for (IDataEntityProperty property : detail.getDynamicObjectType().getProperties()) {
            if (property instanceof BasedataProp) {
                columns.add(property.getName());
            }
        }
        for (DynamicObject existing : detailHelper.query("", new QFilter[]{new QFilter("enable", "=", "1")})) {
            // An enabled detail is reused only if every base-data column holds the same id. The
            // first match in query order is returned.
            if (columns.stream().allMatch(c -> existing.getLong(c) == detail.getLong(c))) {
                return existing.getPkValue();
            }
        }
        // With no match, the new detail is saved as enabled, and whatever saveOne returns is
        // stored on the occupation.
        detail.set("enable", "1");
        detail.set("datastatus", "1");
        return detailHelper.saveOne(detail);
    }

    /** date 晚于 day（空的开始日期视为很早） */
    private static boolean after(Date date, Date day) {
        return date != null && date.after(day);
    }

    /** date 早于 day（空的结束日期视为不结束） */
    private static boolean before(Date date, Date day) {
        return date != null && date.before(day);
    }
}
