/*
 * Drives the staffing plan list over staff_list_seed.json. Before seeding, the year tokens are
 * replaced with the current, last and next year, so the statuses of plans 1 to 3 follow the clock.
 * The tests cover cell formatting, delete outcomes with and without option variables, the modify
 * and usage-report refusals, hyperlinks, and the occupation sync run on enable. setUp reseeds and
 * reopens the list before each test.
 */
package kd.hr.haos.formplugin.web.staff.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.orm.query.QFilter;

/** The staffing plan list. Plan 1 is this year's and enabled, 2 last year's, 3 pending. */
public class OrgStaffListPluginTest {

    /**
     * Recreated by setUp for each test.
     */
    private ListView list;

    /** Seeds plans, orgs, occupations and person records; $Y this year, $L last, $N next. */
    static void seed() {
        Store.clear();
        Host.reset();
        // The tokens $Y, $L and $N are distinct, and none is a prefix of another, so the order of
        // the replacements does not matter.
        int y = Calendar.getInstance().get(Calendar.YEAR);
        Store.seed(EntityMetadataCache.readResource("staff_list_seed.json")
                .replace("$Y", "" + y).replace("$L", "" + (y - 1)).replace("$N", "" + (y + 1)));
    }

    @Before
    public void setUp() {
        seed();
        // The list is opened after seeding so its page holds the seeded plans.
        list = Host.openList("haos_staff");
    }

    @Test
    public void cellsShowPercentAndStatus() {
        // Row 0's elastic count is shown with a percent sign, while row 1's is a bare 3. Row 2,
        // the pending plan, has no status.
        assertEquals("10%", list.getCellValue(0, "staffelasticcount"));
        assertEquals("使用中", list.getCellValue(0, "staffstatus"));
        assertEquals(3, list.getCellValue(1, "staffelasticcount"));
        assertEquals("已结束", list.getCellValue(1, "staffstatus"));
        assertEquals(null, list.getCellValue(2, "staffstatus"));
    }

    @Test
    public void deleteOutcomes() {
        // Deleting pending plan 3 shows a success notification, runs delete and then refresh, and
        // leaves two rows on the page.
        Host.selectListRows(list, 3L);
        Host.itemClick(list, "donothing_delete");
        assertEquals(Arrays.asList("success:删除成功"), list.getNotifications());
        assertEquals(Arrays.asList("donothing_delete", "refresh"), list.getInvokedOperations());
        assertTrue(!Store.exists("haos_staff", 3L) && Store.exists("haos_staff", 2L));
        assertEquals(2, list.getPageData().size());
        // a caller may hand in the title, message and showConfirm variables
        Host.selectListRows(list, 2L);
        // With showConfirm "true", the option's message appears as a tip, and delete plus refresh
        // bring the operation count to 4.
        Host.doOperation(list, "donothing_delete", option("true"));
        assertEquals("tip:已删除 1 条", list.getNotifications().get(1));
        assertEquals(4, list.getInvokedOperations().size());
        Host.selectListRows(list, 1L);
        // With "false", the message goes to a result page and only delete runs, for 5 operations.
        // Refresh runs once the page is closed.
        Host.doOperation(list, "donothing_delete", option("false"));
        FormShowParameter page = list.getLastShownForm();
        assertEquals("bos_operationresult", page.getFormId());
        assertEquals("已删除 1 条", page.getCustomParam("errorMsg"));
        assertEquals(5, list.getInvokedOperations().size());
        Host.closeShown(list, null);
        assertEquals("refresh", list.getInvokedOperations().get(5));
    }

    /**
     * All three variables are set as strings, including showConfirm.
     */
    private static OperateOption option(String showConfirm) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("title", "删除结果");
        option.setVariableValue("message", "已删除 1 条");
        option.setVariableValue("showConfirm", showConfirm);
        return option;
    }

    @Test
    public void changeOneRowOpensEditTab() {
        // No selection and two rows give the same tip. A single row opens the plan in EDIT with a
        // change caption and opentype "1".
        Host.itemClick(list, "donothing_modify");
        Host.selectListRows(list, 1L, 2L);
        Host.itemClick(list, "donothing_modify");
        assertEquals(Arrays.asList("tip:只能选择1条数据进行变更。", "tip:只能选择1条数据进行变更。"), list.getNotifications());
        Host.selectListRows(list, 1L);
        Host.itemClick(list, "donothing_modify");
        BaseShowParameter shown = (BaseShowParameter) list.getLastShownForm();
        assertEquals("haos_staff", shown.getFormId());
        assertEquals(1L, shown.getPkId());
        assertEquals(OperationStatus.EDIT, shown.getStatus());
        assertEquals("变更编制信息-本年编制", shown.getCaption());
        assertEquals("1", shown.getCustomParam("opentype"));
    }

    @Test
    public void usageReportRefusalsAndOpen() {
        List<String> tips = new ArrayList<>();
        // Four refused selections in turn: two rows, none, pending plan 3, and last year's plan 2.
        // Indexing with tips.size() picks the notification added by the current pass, assuming
        // each click adds exactly one.
        for (Object[] selection : new Object[][]{{1L, 2L}, {}, {3L}, {2L}}) {
            Host.selectListRows(list, selection);
            Host.itemClick(list, "donothing_openreport");
            tips.add(list.getNotifications().get(tips.size()));
        }
        assertEquals(Arrays.asList("tip:不支持批量查询，请重新选择编制信息。", "tip:请选择需要查询的编制信息。",
                "tip:未启用的编制信息不能查询使用情况。", "tip:仅支持查询编制状态为使用中的编制信息。"), tips);
        assertTrue(list.getShownForms().isEmpty());
        // Plan 1, which is in use, opens haos_remainstafflist with its id as the staff parameter.
        Host.selectListRows(list, 1L);
        Host.itemClick(list, "donothing_openreport");
        ListShowParameter shown = (ListShowParameter) list.getLastShownForm();
        assertEquals("haos_remainstafflist", shown.getBillFormId());
        assertEquals(1L, shown.getCustomParam("staff"));
    }

    @Test
    public void hyperlinkOpensViewOrTips() {
        // The number link opens the plan in VIEW. Once plan 2 is deleted from Store, its link only
        // gives a tip, and the count of shown forms stays at one.
        Host.hyperlink(list, "number", 1L);
        BaseShowParameter shown = (BaseShowParameter) list.getLastShownForm();
        assertEquals(1L, shown.getPkId());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        Store.delete("haos_staff", 2L);
        Host.hyperlink(list, "number", 2L);
        assertEquals(Arrays.asList("tip:数据已不存在，请刷新页面。"), list.getNotifications());
        assertEquals(1, list.getShownForms().size());
    }

    @Test
    public void enableSyncsOccupationsAndReportsCompletion() {
        // Enabling pending plan 3 writes occupation records for it. Each string joins person name,
        // stafftype, biztype and position name, and a null biztype shows up as "null" through
        // string concatenation.
        Host.selectListRows(list, 3L);
        Host.itemClick(list, "enable");
        Host.closeTaskForm(list);
        assertEquals(Arrays.asList("message:[批量同步]-员工占编信息任务完成"), list.getNotifications());
        List<String> occupations = new ArrayList<>();
        for (DynamicObject o : Store.query("haos_muldimusestaff", new QFilter("staff", "=", 3L))) {
            occupations.add(o.getString("person.name") + o.getString("stafftype") + o.getString("biztype")
                    + o.getString("muldimendetail.position.name"));
        }
        assertEquals(Arrays.asList("张一1null工程师", "李二21工程师", "王三43工程师"), occupations);
    }
}
