/*
 * Drives the dynamic-dimension list and form through a test host, over an in-memory store seeded
 * with two plain dimensions and one combination of them. The first test checks that the
 * combination picker offers only the plain dimensions, and that saving marks the record as
 * combined and refreshes the list. The second checks that the combination field stays editable
 * until a staff project refers to the record.
 */
package kd.hr.haos.formplugin.web.staff.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListView;

/** The combined dimension form. */
public class OrgStaffCombDimensionEditTest {

    @Before
    public void setUp() {
        // Store and host are reset, so every test starts from the same seed.
        Store.clear();
        Host.reset();
        Store.seed("{\"haos_dynamicdimension\": ["
                + "{\"id\": 1010, \"number\": \"position\", \"name\": \"岗位\", \"staffdimension\": \"position\"},"
                + "{\"id\": 1020, \"number\": \"job\", \"name\": \"职位\", \"staffdimension\": \"job\"},"
                + "{\"id\": 3001, \"number\": \"comb1\", \"name\": \"岗位+职位\", \"iscombdim\": true, \"combdim\": [1010, 1020]}]}");
    }

    /**
     * A null pk opens a new record through the addcomb button; otherwise the name hyperlink opens
     * that record.
     */
    private static FormView openFromList(ListView list, Object pk) {
        if (pk == null) {
            Host.itemClick(list, "addcomb");
        } else {
            Host.hyperlink(list, "name", pk);
        }
        return Host.open(list.getLastShownForm(), list);
    }

    @Test
    public void savesACombinationOfPlainDimensionsAndRefreshesTheList() {
        ListView list = Host.openList("haos_dynamicdimension");
        FormView form = openFromList(list, null);
        List<Object> offered = new ArrayList<>();
        for (DynamicObject dim : Host.lookup(Host.f7(form, "combdim"))) {
            offered.add(dim.getPkValue());
        }
        // Only the two plain dimensions are expected; the seeded combination 3001 must not be
        // offered.
        assertEquals("[1010, 1020]", offered.toString());

        Host.setValue(form, "number", "comb2");
        Host.setValue(form, "name", "职位组合");
        Host.pickF7(form, "combdim", -1, 1020L);
        assertTrue(Host.itemClick(form, "bar_save").isSuccess());

        Object pk = form.getModel().getDataEntity().getPkValue();
        assertTrue(Store.load("haos_dynamicdimension", pk).getBoolean("iscombdim"));
        // Saving from a form opened by the list must trigger a refresh on that list.
        assertTrue(list.getInvokedOperations().contains("refresh"));
    }

    @Test
    public void combdimIsLockedOnlyWhileTheRecordIsReferenced() {
        // While no staff project references 3001, combdim stays editable.
        assertTrue(openFromList(Host.openList("haos_dynamicdimension"), 3001L).isEnabled("combdim"));

        // A staff project that lists 3001 among its dimensions is what locks the field on the next
        // open.
        Store.seed("{\"haos_staffproject\": [{\"id\": 7001, \"number\": \"XM\", \"name\": \"项目\", \"staffdimension\": [3001]}]}");
        FormView form = openFromList(Host.openList("haos_dynamicdimension"), 3001L);
        assertFalse(form.isEnabled("combdim"));
    }
}
