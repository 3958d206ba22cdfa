/*
 * Drives the staffing plan form through Host against examples/staff.json. The tests cover how new
 * and stored plans open, org, year and cycle changes with their confirmations, control strategy
 * and elastic numbers, roll-up, dimension rows, the modify permission and enabling. Before each
 * test, setUp reseeds the data and moves the plan and rule configurations 7001 and 7002 to the
 * current year, so checks that depend on the year track the clock. StaffFormRulesTest reuses PLAN,
 * rows, seed, thisYear and newPlanWithOrg.
 */
package kd.hr.haos.formplugin.web.staff.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** The staffing plan form, seeded from examples/staff.json. */
public class OrgStaffMainEditTest {

    /**
     * Primary key of the stored plan in the seed.
     */
    static final long PLAN = 5001L;

    /** examples/staff.json with the plan and the rule configurations moved to the given year. */
    static void seed(int year) throws Exception {
        // Clearing and resetting first means each test starts from the JSON file alone.
        Store.clear();
        Host.reset();
        Store.seed(new String(Files.readAllBytes(Paths.get("examples/staff.json")), StandardCharsets.UTF_8));
        // The plan and both rule configurations are moved together so they keep the same year.
        update("haos_staff", PLAN, "year", yearStart(year));
        update("haos_staffruleconfig", 7001L, "year", yearStart(year));
        update("haos_staffruleconfig", 7002L, "year", yearStart(year));
    }

    /**
     * Reads the current year from the default calendar on every call.
     */
    static int thisYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * clear() drops the time fields that getInstance filled in. For example, yearStart(2025) is
     * 2025-01-01 00:00:00.000 in the default time zone.
     */
    static Date yearStart(int year) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, Calendar.JANUARY, 1);
        return c.getTime();
    }

    /**
     * Changes the record directly in Store, bypassing any form, so only views opened afterwards
     * load the new value.
     */
    static void update(String entity, Object pk, String field, Object value) {
        DynamicObject o = Store.load(entity, pk);
        o.set(field, value);
        Store.save(o);
    }

    /**
     * Reads the use-org rows through getDataEntity(true) instead of getEntryEntity.
     */
    static DynamicObjectCollection rows(FormView v) {
        return v.getModel().getDataEntity(true).getDynamicObjectCollection("bentryentity");
    }

    /**
     * The year is set before the org so that the org change runs with a year already in place. For
     * org 100, this loads project 3001 and its rows.
     */
    static FormView newPlanWithOrg(long org) {
        FormView v = Host.open("haos_staff");
        Host.setValue(v, "year", yearStart(thisYear()));
        Host.setValue(v, "org", org);
        return v;
    }

    @Before
    public void setUp() throws Exception {
        // Every test therefore starts on a plan for this year.
        seed(thisYear());
    }

    @Test
    public void openNewAndStoredPlans() {
        // A new plan shows only save, hides modify, the panel and the half-year column, and
        // opening it also shows haos_staffshowdisable.
        FormView created = Host.open("haos_staff");
        assertTrue(created.isVisible("bar_save"));
        assertFalse(created.isVisible("bar_modify") || created.isVisible("flexpanelap9") || created.isVisible("bhalfyearstaff1"));
        assertFalse(created.isEnabled("staffdimension"));
        assertEquals("haos_staffshowdisable", created.getLastShownForm().getFormId());

        // Grants user 1 rights on admin org 1002; the row locks checked below depend on this
        // grant.
        PermissionServiceHelper.grantAdminOrgPerm(1L, 1002L);
        // an extension dimension of lower id without an entry on the form leaves z1 to 职级 (flexdim1)
        Store.seed("{\"haos_dynamicdimension\": [{\"id\": 1500, \"name\": \"职等\", \"staffdimension\": \"flexdim2\"}]}");
        FormView v = Host.open("haos_staff", PLAN);
        assertTrue(v.isVisible("bar_modify") && v.isVisible("bar_enable") && !v.isVisible("bar_save"));
        assertEquals(1001L, ((DynamicObject) v.getModel().getValue("orgteam")).getLong("id"));
        assertTrue(v.isVisible("byearstaff") && !v.isVisible("bmonthstaff1") && v.isMustInput("staffelasticcount"));
        assertEquals("弹性额度(%)", v.getCaption("staffelasticcount"));
        assertEquals("职级", v.getCaption("tabpage_flexdim1"));
        // rights on 人力资源部 cover it and 招聘组: rows 0 (总部) and 3 (财务部) are locked
        assertFalse(v.isEnabled("byearstaff", 0) || v.isEnabled("byearstaff", 3));
        assertTrue(v.isEnabled("byearstaff", 1) && v.isEnabled("byearstaff", 2));

        // A second view of the same plan, opened while the first is still open, comes up without
        // modify and with a tip.
        FormView second = Host.open("haos_staff", PLAN);
        assertFalse(second.isVisible("bar_modify"));
        assertTrue(second.getNotifications().get(0).startsWith("tip:"));

        // Moving the plan to last year and enabling it locks row 1, which was editable before.
        update("haos_staff", PLAN, "year", yearStart(thisYear() - 1));
        update("haos_staff", PLAN, "enable", "1");
        FormView past = Host.open("haos_staff", PLAN);
        assertFalse(past.isEnabled("byearstaff", 1));
    }

    @Test
    public void pickSwitchAndClearTheOrg() {
        // bstructlongnumber joins the org numbers with "!", and pid points at the parent row's id.
        // For example, row 2 has 01!02!03 and its parent is row 1.
        FormView v = newPlanWithOrg(100L);
        assertEquals(3001L, v.getModel().getDataEntity().getLong("staffproject.id"));
        DynamicObjectCollection rows = rows(v);
        assertEquals(4, rows.size());
        assertEquals("01!02!03", rows.get(2).getString("bstructlongnumber"));
        assertEquals(rows.get(1).getLong("id"), rows.get(2).getLong("pid"));
        assertEquals(4001L, rows.get(2).getDynamicObjectCollection("centryentity").get(0).getLong("cposition.id"));
        assertEquals(2, rows.get(2).getDynamicObjectCollection("eentryentity").size());

        // Changing the org asks for confirmation. No restores org 100; Yes applies org 200, which
        // switches to cycle 1010 and replaces the rows with org 200's two rows.
        Host.setValue(v, "org", 200L);
        assertEquals("orgChangeCallBack", v.getConfirms().get(0).getCallBackId());
        Host.answerConfirm(v, MessageBoxResult.No);
        assertEquals(100L, v.getModel().getDataEntity().getLong("org.id"));
        Host.setValue(v, "org", 200L);
        Host.answerConfirm(v, MessageBoxResult.Yes);
        assertEquals(1010L, v.getModel().getDataEntity().getLong("staffcycle.id"));
        assertEquals(2, rows(v).size());
        assertEquals(2002L, rows(v).get(1).getLong("buseorg.id"));

        // Clearing the org is refused: the value stays 200 and a tip says the field is required.
        Host.setValue(v, "org", null);
        assertEquals(200L, v.getModel().getDataEntity().getLong("org.id"));
        assertTrue(v.getNotifications().contains("tip:“组织体系管理组织”不能为空。"));
    }

    @Test
    public void changeYearAndStaffCycle() {
        FormView v = Host.open("haos_staff", PLAN);
        // The cycle follows the same confirmation pattern. No keeps 1020; Yes switches to 1010
        // with its monthly columns.
        Host.setValue(v, "staffcycle", 1010L);
        assertEquals("staffCycleChangeCallBack", v.getConfirms().get(0).getCallBackId());
        Host.answerConfirm(v, MessageBoxResult.No);
        assertEquals(1020L, v.getModel().getDataEntity().getLong("staffcycle.id"));
        Host.setValue(v, "staffcycle", 1010L);
        Host.answerConfirm(v, MessageBoxResult.Yes);
        assertEquals(1010L, v.getModel().getDataEntity().getLong("staffcycle.id"));
        assertTrue(v.isVisible("cmonthstaff5") && v.isVisible("copyuseorgdetail") && !v.isVisible("cyearstaff"));

        // On a new plan for this year the project is locked. Moving to next year clears the
        // project and unlocks both project and cycle.
        FormView created = newPlanWithOrg(100L);
        assertFalse(created.isEnabled("staffproject"));
        Host.setValue(created, "year", yearStart(thisYear() + 1));
        assertNull(created.getModel().getValue("staffproject"));
        assertTrue(created.isEnabled("staffproject") && created.isEnabled("staffcycle"));
    }

    @Test
    public void pickAStaffingProject() {
        FormView v = Host.open("haos_staff");
        Host.setValue(v, "year", yearStart(thisYear() + 1));
        Host.setValue(v, "org", 100L);
        assertEquals(4, rows(v).size());
        // The project lookup offers only 3001. Picking it with row -1 fills row 3's dimensions and
        // positions.
        ListShowParameter f7 = Host.f7(v, "staffproject");
        List<DynamicObject> offered = Host.lookup(f7);
        assertEquals(1, offered.size());
        assertEquals(3001L, offered.get(0).getPkValue());
        Host.pickF7(v, "staffproject", -1, 3001L);
        DynamicObject row = rows(v).get(3);
        assertEquals(4, row.getDynamicObjectCollection("bstaffdimension").size());
        assertEquals(4003L, row.getDynamicObjectCollection("centryentity").get(0).getLong("cposition.id"));
        assertTrue(v.isEnabled("staffdimension") && v.isEnabled("staffcontrolstrategy"));
    }

    @Test
    public void controlStrategyAndElasticValues() {
        FormView v = newPlanWithOrg(100L);
        // Worked example: with control "2", a yearly number of 10 gives 11. An elastic count of 25
        // gives 13, which is 10 + 2.5 taken up. Strategy "1" clears the elastic count and the
        // total drops to 0.
        assertEquals("2", rows(v).get(0).getString("belasticcontrol"));
        Host.setValue(v, "byearstaff", 10, 0);
        assertEquals(11, rows(v).get(0).get("byearstaffnum"));
        Host.setValue(v, "belasticcount", 25, 0);
        assertEquals(13, rows(v).get(0).get("byearstaffnum"));
        Host.setValue(v, "bcontrolstrategy", "1", 0);
        assertNull(rows(v).get(0).get("belasticcount"));
        assertEquals(0, rows(v).get(0).get("byearstaffnum"));

        // A negative header elastic count is rejected with an error and the field is reset to 0.
        Host.setValue(v, "staffelasticcount", -5);
        assertTrue(v.getNotifications().contains("error:弹性额度只能填写正整数，请修改。"));
        assertEquals(0, v.getModel().getValue("staffelasticcount"));
        // Control "1" drops the "(%)" from the caption.
        Host.setValue(v, "staffelasticcontrol", "1");
        assertEquals("弹性额度", v.getCaption("staffelasticcount"));
        // Header strategy "1" hides the elastic control field, clears it and makes the elastic
        // count optional.
        Host.setValue(v, "staffcontrolstrategy", "1");
        assertFalse(v.isVisible("staffelasticcontrol") || v.isMustInput("staffelasticcount"));
        assertNull(v.getModel().getValue("staffelasticcontrol"));
    }

    @Test
    public void numbersRollUpToTheNearestTotal() {
        FormView v = Host.open("haos_staff", PLAN);
        Host.setValue(v, "byearstaff", 6, 2);
        // 总部 keeps a total with sub-orgs: 人力资源部 8 + 招聘组 6 + 财务部 4
        assertEquals(18, rows(v).get(0).get("bstaffnumwithsub"));
    }

    @Test
    public void rowsTabsAndDimensions() {
        FormView v = Host.open("haos_staff", PLAN);
        // Clicking row 2 moves orgteam to 1003 and hides the flexdim1 tab. Picking 1001 in the
        // header then selects row 0 in the grid.
        Host.rowClick(v, "bentryentity", 2);
        assertEquals(1003L, v.getModel().getDataEntity().getLong("orgteam.id"));
        assertFalse(v.isVisible("tabpage_flexdim1"));
        ListShowParameter f7 = Host.f7(v, "orgteam");
        assertEquals(4, Host.lookup(f7).size());
        Host.pickF7(v, "orgteam", -1, 1001L);
        assertEquals(0, ((kd.bos.form.control.EntryGrid) v.getControl("bentryentity")).getEntryState().getSelectedRows()[0]);

        // Row 0's dimensions without 1020 leave its job entry empty and hide the job tab. Putting
        // 1020 back refills the entry, with job 4104 first.
        Host.setValue(v, "bstaffdimension", new Object[]{1010L, 1050L, 2001L}, 0);
        assertTrue(rows(v).get(0).getDynamicObjectCollection("dentryentity").isEmpty());
        assertFalse(v.isVisible("tabpage_job"));
        Host.setValue(v, "bstaffdimension", new Object[]{1010L, 1020L, 1050L, 2001L}, 0);
        assertEquals(4104L, rows(v).get(0).getDynamicObjectCollection("dentryentity").get(0).getLong("djob.id"));

        Host.selectTab(v, "tabap", "tabpage_job");
        assertTrue(v.isVisible("addjob") && !v.isVisible("exportposition"));

        // Giving the new second z1 row the value already used on another row raises a
        // duplicate-value error.
        v.getModel().createNewEntryRow("z1entryentity");
        Host.setValue(v, "z1flexdim1", 4301L, 1, 0);
        assertTrue(v.getNotifications().contains("error:第1行的维度值重复，请修改。"));
    }

    @Test
    public void addAndDeleteDimensionRows() {
        // The plan is enabled before it is opened, so deleting its stored job later fails.
        update("haos_staff", PLAN, "enable", "1");
        FormView v = Host.open("haos_staff", PLAN);
        // addjob opens the hbjm_job lookup with four candidates. Closing it with 4105 appends a
        // job row with strategy "3".
        Host.itemClick(v, "addjob");
        ListShowParameter lookup = (ListShowParameter) v.getLastShownForm();
        assertEquals("hbjm_job", lookup.getBillFormId());
        assertEquals(4, Host.lookup(lookup).size());
        Host.closeShown(v, Host.rows(4105L));
        DynamicObjectCollection jobs = rows(v).get(0).getDynamicObjectCollection("dentryentity");
        assertEquals(4105L, jobs.get(1).getLong("djob.id"));
        assertEquals("3", jobs.get(1).getString("dcontrolstrategy"));

        // addflexdim1 does the same with hbjm_joblevel, and the new z1 row gets dimension type
        // 2001.
        Host.itemClick(v, "addflexdim1");
        assertEquals("hbjm_joblevel", ((ListShowParameter) v.getLastShownForm()).getBillFormId());
        Host.closeShown(v, Host.rows(4302L));
        assertEquals(2001L, rows(v).get(0).getDynamicObjectCollection("z1entryentity").get(1).getLong("z1entrydimtype"));

        // Deleting both job rows removes the new 4105 but keeps the stored 4104. The result page
        // reports 2 rows, 1 deleted and 1 failed.
        Host.selectRows(v, "dentryentity", 0, 1);
        Host.itemClick(v, "deletejob");
        Host.answerConfirm(v, MessageBoxResult.Yes);
        assertEquals(1, jobs.size());
        assertEquals(4104L, jobs.get(0).getLong("djob.id"));
        FormShowParameter result = v.getLastShownForm();
        assertEquals("bos_operationresult", result.getFormId());
        assertEquals("单据总条数：2，删除成功条数：1，删除失败总条数：1。", result.getCustomParam("title"));
        assertEquals("“经理”编制信息已启用，不可删除。", result.getCustomParam("errorMsg"));
    }

    @Test
    public void sumWritesTheLargestDimensionTotal() {
        FormView v = Host.open("haos_staff", PLAN);
        // Row 2's first e-row is set to 9, but sumcalc writes 10, so the total comes from a larger
        // dimension total.
        Host.setValue(v, "eyearstaff", 9, 0, 2);
        Host.selectRows(v, "bentryentity", 2);
        Host.itemClick(v, "sumcalc");
        Host.answerConfirm(v, MessageBoxResult.Yes);
        assertEquals(10, rows(v).get(2).get("byearstaff"));
    }

    @Test
    public void modifyNeedsThePermission() {
        FormView v = Host.open("haos_staff", PLAN);
        // Without the permission, modify leaves the view in VIEW. After the grant it switches to
        // EDIT, sets the title and swaps the buttons.
        Host.itemClick(v, "bar_modify");
        assertEquals(kd.bos.bill.OperationStatus.VIEW, v.getStatus());
        PermissionServiceHelper.grantSpecificPerm(1L, "haos_staff", "4730fc9f000029ae");
        Host.itemClick(v, "bar_modify");
        assertEquals(kd.bos.bill.OperationStatus.EDIT, v.getStatus());
        assertEquals("变更编制信息-2026年集团编制", v.getFormTitle());
        assertTrue(v.isVisible("bar_save") && !v.isVisible("bar_modify") && !v.isVisible("flexpanelap9"));
    }

    @Test
    public void enableRunsTheSyncTask() {
        FormView v = Host.open("haos_staff", PLAN);
        // Enabling is stored at once. The completion message appears only after the task form is
        // closed.
        Host.itemClick(v, "bar_enable");
        assertEquals("1", Store.load("haos_staff", PLAN).getString("enable"));
        Host.closeTaskForm(v);
        assertTrue(v.getNotifications().contains("message:[批量同步]-员工占编信息任务完成"));
    }
}
