package kd.hr.haos.formplugin.web.staff.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.list.ListView;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/** The usage list of plan 1; then the monthly-cycle count. */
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
    public void usageListOfAPlan() {
        ListView list = Host.openList("haos_remainstafflist", Collections.singletonMap("staff", 1L), null);
        assertEquals("本年编制-当前编制使用情况", list.getFormTitle());
        // one row per use org of the plan; 测试组, control strategy 4, is filtered out
        assertEquals(2, list.getDataCount());
        // duty org 集团 counts its number with subordinates against what its subtree holds;
        // use org 研发部 counts its own (one ended record left out)
        assertEquals(Arrays.asList("集团", "1", 15, 6, 9, 1, 1, 1, 0), row(list, 0));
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
        DynamicObject staff = Store.load("haos_staff", 3L);
        staff.set("enable", "1");
        DynamicObject useOrg = staff.getDynamicObjectCollection("bentryentity").get(0);
        useOrg.set("bmonthstaff12", null);
        // no number of its own this month: its largest dimension number counts
        DynamicObject position = useOrg.getDynamicObjectCollection("centryentity").addNew();
        position.set("cposition", 501L);
        position.set("cmonthstaff" + HRDateTimeUtils.getMonth(new Date()), 9);
        Store.save(staff);
        assertEquals(9, usageOf(3L).getCellValue(0, "staffcount"));
        // a plan of next year counts its first month
        position.set("cmonthstaff" + HRDateTimeUtils.getMonth(new Date()), null);
        useOrg.set("bmonthstaff1", 7);
        staff.set("year", Values.toDate((HRDateTimeUtils.getYear(new Date()) + 1) + "-01-01"));
        Store.save(staff);
        assertEquals(7, usageOf(3L).getCellValue(0, "staffcount"));
    }

    /** The usage list as the user opens it: plan list, the plan selected, its usage report. */
    private static ListView usageOf(long staff) {
        ListView plans = Host.openList("haos_staff");
        Host.selectListRows(plans, staff);
        Host.itemClick(plans, "donothing_openreport");
        return (ListView) Host.open(plans.getLastShownForm(), plans);
    }
}
