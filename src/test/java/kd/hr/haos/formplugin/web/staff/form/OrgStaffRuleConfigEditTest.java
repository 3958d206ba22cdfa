/*
 * Exercises the staffing rule configuration form against a small inline seed. The seed has orgs 1
 * and 2 with one project each, admin orgs 101 to 104 under org 1 and 105 under org 2, and config
 * 301. Config 301 has three rows holding 101 (plan 201), 102 (plan 202) and 103 (no plan). The
 * tests cover how new and stored configs open, the lookup filters, the org change clearing rows,
 * deleting rows, saving, and adding orgs to a row. Saved results are checked by reopening the
 * config from Store.
 */
package kd.hr.haos.formplugin.web.staff.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;

public class OrgStaffRuleConfigEditTest {

    /**
     * Form id of the rule configuration.
     */
    private static final String FORM = "haos_staffruleconfig";

    @Before
    public void seed() {
        Store.clear();
        Host.reset();
        // According to the test comment below, enable "10" on plan 201 marks it pending and "0" on
        // 202 marks it disabled.
        Store.seed("{\"bos_org\":[{\"id\":1},{\"id\":2}],\"haos_staffcycle\":[{\"id\":1010}],"
                + "\"haos_staffproject\":[{\"id\":501,\"org\":1},{\"id\":502,\"org\":2}],"
                + "\"haos_adminorgdetail\":[{\"id\":101,\"name\":\"A\",\"org\":1},{\"id\":102,\"name\":\"B\",\"org\":1},"
                + "{\"id\":103,\"name\":\"C\",\"org\":1},{\"id\":104,\"name\":\"D\",\"org\":1},{\"id\":105,\"name\":\"E\",\"org\":2}],"
                + "\"haos_staff\":[{\"id\":201,\"enable\":\"10\"},{\"id\":202,\"enable\":\"0\"}],"
                + "\"haos_staffruleconfig\":[{\"id\":301,\"org\":1,\"year\":\"2024-01-01\",\"staffcycle\":1010,\"staffproject\":501,"
                + "\"entryentity\":[{\"staffruleorg\":[101],\"refstaff\":201},{\"staffruleorg\":[102],\"refstaff\":202},"
                + "{\"staffruleorg\":[103]}]}]}");
    }

    /**
     * Reads the Long at key for each object in order. The key may be a dotted path such as
     * fbasedataid.id.
     */
    private static List<Long> ids(List<DynamicObject> objs, String key) {
        return objs.stream().map(o -> o.getLong(key)).collect(Collectors.toList());
    }

    /**
     * staffruleorg is a multi-select collection, and each element refers to its org through
     * fbasedataid.
     */
    private static List<Long> orgs(FormView v, int row) {
        return ids(v.getModel().getEntryEntity("entryentity").get(row).getDynamicObjectCollection("staffruleorg"), "fbasedataid.id");
    }

    @Test
    public void openLocksStoredRowsFiltersLookupsAndOrgChangeClearsRows() {
        FormView add = Host.open(FORM);
        // A new config already has a non-zero id when it opens; the save test uses it to reopen
        // the saved record.
        assertNotEquals(0L, add.getModel().getDataEntity().getLong("id"));
        assertTrue(add.isVisible("btnsave"));
        assertFalse(add.isVisible("btnchangesave"));
        assertFalse(add.isVisible("refstaff"));
        assertTrue(add.isEnabled("org"));

        FormView v = Host.open(FORM, 301L);
        assertFalse(v.isVisible("btnsave"));
        assertTrue(v.isVisible("btnchangesave"));
        assertTrue(v.isVisible("refstaff") && v.isVisible("refstaffenable"));
        // A stored config locks its header fields. Row 0, which has a plan, is locked, while row
        // 2, which has none, stays editable.
        assertFalse(v.isEnabled("org") || v.isEnabled("year") || v.isEnabled("staffcycle"));
        assertFalse(v.isEnabled("staffruleorg", 0));
        assertTrue(v.isEnabled("staffruleorg", 2));

        // The project lookup offers only the project of the config's org 1.
        assertEquals(Arrays.asList(501L), ids(Host.lookup(Host.f7(v, "staffproject")), "id"));
        // 101 (pending plan) and 103 are in use; 102's plan is disabled; 105 belongs to another org
        Host.selectRows(v, "entryentity", 2);
        ListShowParameter f7 = Host.f7(v, "staffruleorg", 2);
        assertEquals(Arrays.asList(102L, 104L), ids(Host.lookup(f7), "id"));

        // Changing the org to 2 removes every row and hides refstaff.
        Host.setValue(v, "org", 2L);
        assertEquals(0, v.getModel().getEntryEntity("entryentity").size());
        assertFalse(v.isVisible("refstaff"));
    }

    @Test
    public void deleteEntryNeedsSelectionAndKeepsRowsWithActivePlans() {
        FormView v = Host.open(FORM, 301L);
        // With no selection the delete reports an error and removes nothing.
        Host.itemClick(v, "deleteentry");
        assertTrue(v.getNotifications().contains("error:请选择需要删除的数据。"));
        assertEquals(3, v.getModel().getEntryEntity("entryentity").size());

        Host.selectRows(v, "entryentity", 0, 1, 2);
        // With rows selected, the click reports no success and asks for confirmation. Cancel keeps
        // all three rows.
        assertFalse(Host.itemClick(v, "deleteentry").isSuccess());
        Host.answerConfirm(v, MessageBoxResult.Cancel);
        assertEquals(3, v.getModel().getEntryEntity("entryentity").size());

        // Yes removes 101 (pending plan) and 103 (no plan). It keeps 102, whose plan is not
        // pending, reports an error for it, and leaves that row locked.
        Host.itemClick(v, "deleteentry");
        Host.answerConfirm(v, MessageBoxResult.Yes);
        assertEquals(Arrays.asList(102L), orgs(v, 0));
        assertTrue(v.getNotifications().contains("error:“B”关联编制信息不为“待启用”，不可删除。"));
        assertFalse(v.isEnabled("staffruleorg", 0));

        // In a fresh view, a row with no plan is deleted at once without a confirmation.
        FormView w = Host.open(FORM, 301L);
        Host.selectRows(w, "entryentity", 2);
        assertTrue(Host.itemClick(w, "deleteentry").isSuccess());
        assertTrue(w.getConfirms().isEmpty());
        assertEquals(2, w.getModel().getEntryEntity("entryentity").size());
    }

    @Test
    public void saveNeedsRowsAndRebuildsPermissionEntryFromAllRows() {
        FormView add = Host.open(FORM);
        // A new row is refused before the org is set, and saving is refused while there are no
        // rows.
        assertFalse(Host.itemClick(add, "newentry").isSuccess());
        assertTrue(add.getNotifications().contains("error:请先填写“组织体系管理组织”。"));
        assertFalse(Host.itemClick(add, "btnsave").isSuccess());
        assertTrue(add.getNotifications().contains("tip:请至少添加一行分录数据。"));

        Host.setValue(add, "org", 1L);
        Host.itemClick(add, "newentry");
        // Two orgs on one row give two permission rows, in the same order.
        Host.setValue(add, "staffruleorg", new Object[]{103L, 104L}, 0);
        long id = add.getModel().getDataEntity().getLong("id");
        assertTrue(Host.itemClick(add, "btnsave").isSuccess());
        FormView saved = Host.open(FORM, id);
        assertEquals(Arrays.asList(103L, 104L), orgs(saved, 0));
        assertEquals(Arrays.asList(103L, 104L), ids(saved.getModel().getEntryEntity("orgpermentryentity"), "staffruleorgperm.id"));

        // After row 103 is deleted and the change is saved, the permission entry holds only 101
        // and 102, so it is rebuilt from the remaining rows.
        FormView v = Host.open(FORM, 301L);
        Host.selectRows(v, "entryentity", 2);
        Host.itemClick(v, "deleteentry");
        assertTrue(Host.itemClick(v, "btnchangesave").isSuccess());
        FormView changed = Host.open(FORM, 301L);
        assertEquals(2, changed.getModel().getEntryEntity("entryentity").size());
        assertEquals(Arrays.asList(101L, 102L), ids(changed.getModel().getEntryEntity("orgpermentryentity"), "staffruleorgperm.id"));
    }

    @Test
    public void addOrgNeedsOneRowWithoutDisabledPlanAndAddsPickedOrgs() {
        FormView v = Host.open(FORM, 301L);
        // Three refusals in turn: no selection, two rows selected, and row 1 whose plan 202 is
        // disabled. None of them opens a form.
        Host.itemClick(v, "tb_addorg", "advcontoolbarap");
        Host.selectRows(v, "entryentity", 0, 2);
        Host.itemClick(v, "tb_addorg", "advcontoolbarap");
        Host.selectRows(v, "entryentity", 1);
        Host.itemClick(v, "tb_addorg", "advcontoolbarap");
        assertEquals(Arrays.asList("tip:请选择要执行的数据。", "tip:请选择一行数据。", "tip:已禁用的编制不允许新增组织。"), v.getNotifications());
        assertTrue(v.getShownForms().isEmpty());

        // For row 2, the haos_adminorgf7 lookup offers 102 and 104. Picking 104 appends it after
        // 103 on that row.
        Host.selectRows(v, "entryentity", 2);
        Host.itemClick(v, "tb_addorg", "advcontoolbarap");
        ListShowParameter lookup = (ListShowParameter) v.getLastShownForm();
        assertEquals("haos_adminorgf7", lookup.getFormId());
        assertEquals(Arrays.asList(102L, 104L), ids(Host.lookup(lookup), "id"));
        Host.closeShown(v, Host.rows(104L));
        assertEquals(Arrays.asList(103L, 104L), orgs(v, 2));
    }
}
