/*
 * Checks the calculation rules of the plan form on the seed from OrgStaffMainEditTest: roll-up
 * through the org structure, elastic numbers, the column sets for each cycle, and the prefixes of
 * extension entries. PLAN, rows, seed, thisYear and newPlanWithOrg are borrowed from that test.
 */
package kd.hr.haos.formplugin.web.staff.form;

import static kd.hr.haos.formplugin.web.staff.form.OrgStaffMainEditTest.PLAN;
import static kd.hr.haos.formplugin.web.staff.form.OrgStaffMainEditTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;
import kd.bos.host.Store;

/** Rules the plan form's jobs rest on: roll-up through the structure, elastic numbers, cycle columns, entry prefixes. */
public class StaffFormRulesTest {

    @Before
    public void setUp() throws Exception {
        // Reseeds with the plan and rule configurations moved to the current year.
        OrgStaffMainEditTest.seed(OrgStaffMainEditTest.thisYear());
    }

    @Test
    public void rollUpStopsAtStoredTotalsAndFallsBackToDimensions() {
        FormView v = Host.open("haos_staff", PLAN);
        // 人力资源部 keeps its own total: it sums 招聘组, and 总部 takes that total instead of its subtree
        Host.setValue(v, "byearstaffnumwithsub", 10, 1);
        // Row 1's own sub-total becomes 3, which is 招聘组 alone. 总部 comes to 14: 人力资源部's stored 10
        // plus 财务部's 4.
        assertEquals(3, rows(v).get(1).get("bstaffnumwithsub"));
        assertEquals(14, rows(v).get(0).get("bstaffnumwithsub"));
        // 财务部 without a yearly number counts its largest dimension total
        Host.setValue(v, "cyearstaff", 9, 0, 3);
        Host.setValue(v, "byearstaff", null, 3);
        assertEquals(19, rows(v).get(0).get("bstaffnumwithsub"));

        FormView monthly = Host.open("haos_staff", PLAN);
        // Yes switches to the monthly cycle 1010. With months 3 and 5 set to 7 and 4 on 招聘组, 总部
        // comes to 7, not the 11 those two months would sum to.
        Host.setValue(monthly, "staffcycle", 1010L);
        Host.answerConfirm(monthly, MessageBoxResult.Yes);
        Host.setValue(monthly, "bmonthstaff3", 7, 2);
        Host.setValue(monthly, "bmonthstaff5", 4, 2);
        assertEquals(7, rows(monthly).get(0).get("bstaffnumwithsub"));
    }

    @Test
    public void elasticNumbersFollowTheOrgRoundingAndControlType() {
        // Org 100's parameter sets elasticcountgroup to "3". With it, a yearly 15 gives 16 under
        // the default control and 25 under control "1".
        Store.seed("{\"haos_orgparam\": [{\"org\": 100, \"elasticcountgroup\": \"3\"}]}");
        FormView v = OrgStaffMainEditTest.newPlanWithOrg(100L);
        Host.setValue(v, "byearstaff", 15, 0);
        assertEquals(16, rows(v).get(0).get("byearstaffnum"));
        Host.setValue(v, "belasticcontrol", "1", 0);
        assertEquals(25, rows(v).get(0).get("byearstaffnum"));
    }

    @Test
    public void staffCycleSwitchesTheColumnSetsOfEveryEntry() {
        FormView v = Host.open("haos_staff");
        // Cycle 1010 shows the monthly columns in every entry, including z1, and hides the yearly
        // ones. Cycle 1020 does the reverse. No cycle hides both sets.
        Host.setValue(v, "staffcycle", 1010L);
        assertTrue(v.isVisible("z1monthstaff12num") && v.isVisible("copymuldimendetail"));
        assertFalse(v.isVisible("byearstaff"));
        Host.setValue(v, "staffcycle", 1020L);
        assertTrue(v.isVisible("eyearstaffnum"));
        assertFalse(v.isVisible("bmonthstaff1") || v.isVisible("copyuseorgdetail"));
        Host.setValue(v, "staffcycle", null);
        assertFalse(v.isVisible("eyearstaffnum") || v.isVisible("cmonthstaff4"));
    }

    @Test
    public void extensionEntryRowsUseTheirOwnPrefix() {
        FormView v = Host.open("haos_staff", PLAN);
        // The z1 row's elastic fields appear only under strategy "3". Control "1" with count 3
        // gives the z1 row a total of 5 and the use-org row a total of 6.
        assertFalse(v.isVisible("z1elasticcount"));
        Host.setValue(v, "z1controlstrategy", "3", 0, 0);
        assertTrue(v.isVisible("z1elasticcount") && v.isVisible("z1group2"));
        Host.setValue(v, "z1elasticcontrol", "1", 0, 0);
        Host.setValue(v, "z1elasticcount", 3, 0, 0);
        assertEquals(5, rows(v).get(0).getDynamicObjectCollection("z1entryentity").get(0).get("z1yearstaffnum"));
        assertEquals(6, rows(v).get(0).get("byearstaffnum"));
    }
}
