/*
 * Tests the dialog that renames a structure type. It is opened from the type list with type 3001
 * passed as pkid. With the change-name permission, a save writes the new name to the type, to
 * record 3001 of three related entities, to the metadata named by the numberprefix record and to
 * menu 3001, and then the list runs refresh. Without the permission, or with a name another type
 * already has, every name stays and the list is not refreshed.
 */
package kd.hr.haos.formplugin.web.structtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListView;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.StructProjectPermUitl;

public class StructTypeChgNamePluginTest {

    /**
     * Entities whose record 3001 must take the new name after a save and keep the old one after a
     * refusal.
     */
    private static final String[] RENAMED = {"haos_otherstructtype", "hbss_teamtype", "haos_otclassify", "hbss_numberprefix"};

    private ListView parent;
    private FormView view;

    @Before
    public void open() {
        Store.clear();
        Host.reset();
        Store.seed(("{'haos_otherstructtype':[{'id':3001,'number':'ST01','name':'项目架构'},{'id':3002,'number':'ST02','name':'矩阵架构'}],"
                + "'hbss_teamtype':[{'id':3001,'number':'ST01','name':'项目架构'}],'haos_otclassify':[{'id':3001,'number':'ST01','name':'项目架构'}],"
                + "'hbss_numberprefix':[{'id':3001,'name':'项目架构','numberprefix':'haos_ot_st01'}]}").replace('\'', '"'));
        parent = Host.openList("haos_otherstructtype");
        FormShowParameter param = new FormShowParameter();
        param.setFormId("haos_structtypechgname");
        param.setCustomParam("pkid", 3001L);
        view = Host.open(param, parent);
    }

    private static String name(String entity) {
        return Store.load(entity, 3001L).getString("name");
    }

    @Test
    public void renameTypeAndRelatedNames() {
        PermissionServiceHelper.grantSpecificPerm(RequestContext.get().getCurrUserId(), "haos_otherstructtype",
                StructProjectPermUitl.PERM_ITEM_CHG_NAME);
        // bchgname shows the current name before anything is typed.
        assertEquals("项目架构", view.getModel().getValue("bchgname").toString());

        Host.setValue(view, "achgname", "项目组织架构");
        Host.itemClick(view, "btnsave");
        for (String entity : RENAMED) {
            assertEquals(entity, "项目组织架构", name(entity));
        }
        // haos_ot_st01 is the numberprefix value seeded for record 3001, and the menu is looked up
        // by the type id 3001.
        assertEquals("项目组织架构", MetadataDao.getMetaName("haos_ot_st01"));
        assertEquals("项目组织架构", MetadataDao.getMenuName("3001"));
        assertEquals(Collections.singletonList("refresh"), parent.getInvokedOperations());

        // Clicking closetip hides tipflex.
        Host.click(view, "closetip");
        assertFalse(view.isVisible("tipflex"));
    }

    @Test
    public void refusedWithoutPermissionOrWithNameOfAnotherType() {
        Host.setValue(view, "achgname", "项目组织架构");
        // Without the permission both btnsave and the close operation are refused, and each leaves
        // the same error.
        assertFalse(Host.itemClick(view, "btnsave").isSuccess());
        assertFalse(Host.doOperation(view, "close").isSuccess());
        assertEquals(Arrays.asList("error:无“架构类型”的“变更名称”权限，请联系管理员。", "error:无“架构类型”的“变更名称”权限，请联系管理员。"),
                view.getNotifications());

        PermissionServiceHelper.grantSpecificPerm(RequestContext.get().getCurrUserId(), "haos_otherstructtype",
                StructProjectPermUitl.PERM_ITEM_CHG_NAME);
        // 矩阵架构 is the name of type 3002, numbered ST02, so the error names ST02 and all four names
        // stay unchanged.
        Host.setValue(view, "achgname", "矩阵架构");
        assertFalse(Host.itemClick(view, "btnsave").isSuccess());
        assertTrue(view.getNotifications().contains("error:变更名称与编码为“ST02”的名称相同。"));
        for (String entity : RENAMED) {
            assertEquals("项目架构", name(entity));
        }
        assertTrue(parent.getInvokedOperations().isEmpty());
    }
}
