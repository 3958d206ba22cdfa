package kd.hr.haos.formplugin.web.staff.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.service.impl.staff.SyncPersonStaffServiceImpl;
import kd.hr.haos.business.service.staff.occupy.impl.StaffOccupyServiceImpl;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/** J18: the usage list of plan 1; then the occupancy counting and sync rules it rests on. */
public class RemainStaffRemainListPluginTest {

    @Before
    public void setUp() {
        OrgStaffListPluginTest.seed();
    }

    private static List<Object> row(ListView list, int row) {
        List<Object> cells = new ArrayList<>();
        for (String key : new String[]{"parentorglongname", "stafftype", "staffcount", "occupycount", "remaincount",
                "intranentrystaffcount", "intraninstaffcount", "intranoutstaffcount", "intrandepartstaffcount"}) {
            cells.add(list.getCellValue(row, key));
        }
        return cells;
    }

    @Test
    public void j18UsageListOfAPlan() {
        ListView list = Host.openList("haos_remainstafflist", Collections.singletonMap("staff", 1L), null);
        assertEquals("本年编制-当前编制使用情况", list.getFormTitle());
        // one row per use org of the plan; 测试组, control strategy 4, is filtered out
        assertEquals(2, list.getDataCount());
        // duty org 集团 (has a number with subordinates) sums its subtree;
        // use org 研发部 counts its own (one ended record left out)
        assertEquals(Arrays.asList("集团", "1", 13, 6, 7, 1, 1, 1, 0), row(list, 0));
        assertEquals(Arrays.asList("集团_研发部", "2", 6, 4, 2, 1, 0, 1, 0), row(list, 1));
        list.getPageCache().put("k", "v");
        assertTrue(Host.itemClick(list, "refresh").isSuccess());
        assertTrue(list.getPageCache().getAll().isEmpty());

        DynamicObject staff = Store.load("haos_staff", 1L);
        staff.set("enable", "0");
        Store.save(staff);
        assertFalse(Host.itemClick(list, "refresh").isSuccess());
        assertFalse(Host.itemClick(list, "exportlist").isSuccess());
        assertFalse(Host.doOperation(list, "other").isSuccess());
        assertEquals(Arrays.asList("tip:未启用的编制信息不能查询使用情况。", "tip:未启用的编制信息不能导出数据。"), list.getNotifications());
    }

    @Test
    public void monthlyPlanCountsTheCurrentMonthOrTheFirstMonthOfAnotherYear() {
        Date now = new Date();
        DynamicObject staff = Store.load("haos_staff", 3L);
        staff.getDynamicObjectCollection("bentryentity").get(0).set("bmonthstaff" + HRDateTimeUtils.getMonth(now), 9);
        staff.getDynamicObjectCollection("bentryentity").get(0).set("bmonthstaff1", 7);
        Store.save(staff);
        StaffOccupyServiceImpl service = new StaffOccupyServiceImpl();
        Map<String, Object> current = service.queryUseAndDutyStaffInfo(now, 3L, staff.getDate("year")).getUseOrgMap().get("12");
        assertEquals(9, current.get("staffNum"));
        Date nextYear = Values.toDate((HRDateTimeUtils.getYear(now) + 1) + "-01-01");
        assertEquals(7, service.queryUseAndDutyStaffInfo(now, 3L, nextYear).getUseOrgMap().get("12").get("staffNum"));
    }

    @Test
    public void syncClassifiesTransferInAndDepartAndResyncKeepsEarlierHistory() {
        int y = HRDateTimeUtils.getYear(new Date());
        Store.seed("{\"hrpi_empposorgrel\": [{\"person\": 2, \"adminorg\": 11, \"startdate\": \"" + y + "-01-01\"},"
                + "{\"person\": 4, \"adminorg\": 12, \"position\": 501, \"startdate\": \"" + (y - 1) + "-07-01\", \"enddate\": \"" + (y + 1) + "-03-31\"}]}");
        SyncPersonStaffServiceImpl sync = new SyncPersonStaffServiceImpl();
        Date from = Values.toDate(y + "-01-01");
        assertEquals(4, sync.syncStaff(Collections.singletonList(3L), from));
        assertEquals(4, sync.syncStaff(Collections.singletonList(3L), from));
        List<String> types = new ArrayList<>();
        for (DynamicObject o : Store.query("haos_muldimusestaff", new QFilter("staff", "=", 3L))) {
            types.add(o.getString("person.name") + o.getString("stafftype") + o.getString("biztype"));
        }
        // 李二 moves in from 集团, 赵四 leaves with no later post
        assertEquals(Arrays.asList("张一1null", "李二22", "王三43", "赵四44"), types);
        assertEquals(1, Store.all("haos_muldimendetail").size());

        Date later = Values.toDate(y + "-06-01");
        sync.syncStaff(Collections.singletonList(3L), later);
        // records from the later date are rebuilt, earlier ones kept and ended the day before
        assertEquals(7, Store.query("haos_muldimusestaff", new QFilter("staff", "=", 3L)).size());
        assertEquals(3, Store.query("haos_muldimusestaff", new QFilter("staff", "=", 3L), new QFilter("enddate", "<", later)).size());
    }
}
