/*
 * Tests the org-detail form of a structure project. The form is shown from a project form, with
 * project 2001 passed as a custom parameter, over a seeded tree: 11 (virtual root) has children 12
 * and 14, 13 sits under 12, and 15 is outside the project. The tests cover switching to edit mode,
 * the parent F7 lookup with and without a project, the save and what it hands back to the parent
 * form, root handling, a typed lookup filtered by admin-org permission, and import of virtual-org
 * numbers. seed() empties Store, resets Host and builds the parent form before each test.
 */
package kd.hr.haos.formplugin.web.structproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.form.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class StructOrgDetailPluginTest {

    /**
     * The form every detail form is shown from. Saves are checked through its page cache and its
     * invoked operations.
     */
    private FormView parent;

    @Before
    public void seed() {
        Store.clear();
        Host.reset();
        // 项目 2001：集团(虚拟, 根) ─ 华东 ─ 上海；集团 ─ 北京；外部组织不在项目中
        Store.seed(("{'haos_structproject':[{'id':2001,'name':'虚拟架构'}],'haos_adminorgdetail':["
                + "{'id':11,'boid':11,'number':'01','name':'集团','isvirtualorg':true},{'id':12,'boid':12,'number':'02','name':'华东'},"
                + "{'id':13,'boid':13,'number':'03','name':'上海'},{'id':14,'boid':14,'number':'04','name':'北京'},"
                + "{'id':15,'boid':15,'number':'05','name':'外部'}],'haos_adminorgstruct':["
                + "{'structproject':2001,'adminorg':11,'isroot':true,'structlongnumber':'01'},"
                + "{'structproject':2001,'adminorg':12,'parentorg':11,'structlongnumber':'01!02'},"
                + "{'structproject':2001,'adminorg':13,'parentorg':12,'structlongnumber':'01!02!03','bsled':'2999-12-31'},"
                + "{'structproject':2001,'adminorg':14,'parentorg':11,'structlongnumber':'01!04','bsed':'2000-01-01'}]}")
                .replace('\'', '"'));
        parent = Host.open("haos_structproject");
    }

    private FormView open(long orgId) {
        BaseShowParameter param = new BaseShowParameter();
        param.setFormId("haos_structorgdetail");
        param.setPkId(orgId);
        // The project id is passed as a string. withoutProjectTheParentIsPickedFromAllOrgs leaves
        // this parameter out on purpose.
        param.setCustomParam("structproject", "2001");
        return Host.open(param, parent);
    }

    private static List<Object> lookup(ListShowParameter param) {
        // Keeps only primary keys, in the order the lookup returns them, so results compare as
        // plain id lists.
        return Host.lookup(param).stream().map(org -> org.getPkValue()).collect(Collectors.toList());
    }

    @Test
    public void modifyParentAndSave() {
        FormView view = open(12);
        // Before modifybtn the form is read-only with savebtn hidden, yet the parent field of
        // non-root org 12 is already must-input.
        assertTrue(view.isMustInput("struct_parent_org"));
        assertFalse(view.isVisible("savebtn"));

        Host.itemClick(view, "modifybtn");
        assertEquals(OperationStatus.EDIT, view.getStatus());
        assertTrue(view.isVisible("savebtn"));
        assertFalse(view.isVisible("modifybtn"));
        // 本组织及其下级（上海）不能做上级
        assertEquals(Arrays.asList(11L, 14L, 15L), lookup(Host.f7(view, "struct_parent_org")));

        // Picking 14 fills parent_struct_name with the long name from the project tree, root 集团
        // and 北京 joined by _. Clearing the field empties that name again.
        Host.pickF7(view, "struct_parent_org", -1, 14L);
        assertEquals("集团_北京", view.getModel().getValue("parent_struct_name"));
        Host.setValue(view, "struct_parent_org", null);
        assertNull(view.getModel().getValue("parent_struct_name"));
        // A save without a parent fails on the must-input check before anything reaches the parent
        // form, so its invoked operations stay empty.
        assertFalse(Host.itemClick(view, "savebtn").isSuccess());
        assertTrue(view.getNotifications().contains("error:请填写“上级组织（架构方案）”。"));
        assertTrue(parent.getInvokedOperations().isEmpty());
        Host.setValue(view, "struct_parent_org", 14L);

        // with an option of its own, to read what the plug-in hands to the save operation
        OperateOption option = OperateOption.create();
        // After the save, the option carries the project id in quotes, 12 is stored under parent
        // 14, and the parent form gets the new parent as searchnode and the edited org as
        // modifyNodeId, then runs searchnode.
        assertTrue(Host.doOperation(view, "savebtn", option).isSuccess());
        assertEquals("\"2001\"", option.getVariableValue("struct_project_ids"));
        assertEquals(14L, Store.load("haos_adminorgdetail", 12L).getLong("struct_parent_org.id"));
        assertEquals("14", parent.getPageCache().get("searchnode"));
        assertEquals("12", parent.getPageCache().get("modifyNodeId"));
        assertEquals(Collections.singletonList("searchnode"), parent.getInvokedOperations());
    }

    @Test
    public void withoutProjectTheParentIsPickedFromAllOrgs() {
        BaseShowParameter param = new BaseShowParameter();
        param.setFormId("haos_structorgdetail");
        param.setPkId(12L);
        FormView view = Host.open(param, parent);
        // Without a project the lookup lists all five orgs, including 12 itself and outside org
        // 15, and a pick sets the parent but no project long name.
        assertEquals(Arrays.asList(11L, 12L, 13L, 14L, 15L), lookup(Host.f7(view, "struct_parent_org")));
        Host.pickF7(view, "struct_parent_org", -1, 14L);
        assertEquals(14L, view.getModel().getDataEntity().getLong("struct_parent_org.id"));
        assertNull(view.getModel().getValue("parent_struct_name"));
    }

    @Test
    public void rootKeepsModifyOnlyWhenVirtual() {
        // Root 11 is virtual, so modifybtn stays visible and the parent field, which a root lacks,
        // is not required.
        FormView virtualRoot = open(11);
        assertTrue(virtualRoot.isVisible("modifybtn"));
        assertFalse(virtualRoot.isMustInput("struct_parent_org"));

        // This adds 15 as a second, non-virtual root of the project, and its form then hides
        // modifybtn.
        Store.seed("{\"haos_adminorgstruct\":[{\"structproject\":2001,\"adminorg\":15,\"isroot\":true,\"structlongnumber\":\"05\"}]}");
        assertFalse(open(15).isVisible("modifybtn"));
    }

    @Test
    public void typedParentLookupKeepsPermittedProjectOrgs() {
        FormView view = open(12);
        long user = RequestContext.get().getCurrUserId();
        // The typed text "0" occurs in every seeded number, yet the result is empty until the user
        // has admin-org permission. A grant of 14 alone gives 14. The call with no org ids gives
        // 11 and 14, the project orgs left once 12 and its child 13 are excluded. Typing 北 matches
        // by name, so only 北京 is returned.
        assertEquals(Collections.emptyList(), lookup(Host.f7(view, "struct_parent_org", -1, "0")));
        PermissionServiceHelper.grantAdminOrgPerm(user, 14L);
        assertEquals(Collections.singletonList(14L), lookup(Host.f7(view, "struct_parent_org", -1, "0")));
        PermissionServiceHelper.grantAdminOrgPerm(user);
        assertEquals(Arrays.asList(11L, 14L), lookup(Host.f7(view, "struct_parent_org", -1, "0")));
        assertEquals(Collections.singletonList(14L), lookup(Host.f7(view, "struct_parent_org", -1, "北")));
    }

    @Test
    public void importCancelsRepeatedVirtualNumbersButNotNull() {
        // Four imported rows, all virtual. The second V1 repeats the first, so the only cancel
        // message is keyed 1 (that second row), while the two NULL rows are both accepted.
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String number : new String[]{"V1", "V1", "NULL", "NULL"}) {
            Map<String, Object> row = new HashMap<>();
            row.put("isvirtualorg", true);
            row.put("number", number);
            rows.add(row);
        }
        assertEquals(Collections.singleton(1), Host.importData(open(12), rows).getCancelMessages().keySet());
        // 编码 NULL 导入后置空
        assertEquals(Arrays.asList("V1", null, null), Store.all("haos_adminorgdetail").stream().skip(5)
                .map(org -> org.getString("number")).collect(Collectors.toList()));
    }
}
