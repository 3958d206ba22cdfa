/*
 * Checks which form the dynamic-dimension list shows. The addcomb button, and a name hyperlink on
 * a combined row (iscombdim true), both show haos_combdimension: add-new and modal for the button,
 * edit for the link. A name hyperlink on a plain dimension shows haos_dynamicdimension in view
 * status with that row's id. Each block reads getLastShownForm, so each one must come straight
 * after its own click.
 */
package kd.hr.haos.formplugin.web.staff.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListView;

public class StaffDimesionListPluginTest {

    @Test
    public void addcombAndCombinedHyperlinkOpenTheCombinedForm() {
        Store.clear();
        Host.reset();
        // Row 3001 is combined from 2001, so the list holds one row of each kind.
        Store.seed("{'haos_dynamicdimension':[{'id':2001,'staffdimension':'flexdim1'},"
                + "{'id':3001,'name':'组合','iscombdim':true,'combdim':[2001]}]}");
        ListView list = Host.openList("haos_dynamicdimension");

        Host.itemClick(list, "addcomb");
        BaseShowParameter add = (BaseShowParameter) list.getLastShownForm();
        assertEquals("haos_combdimension", add.getFormId());
        assertEquals(OperationStatus.ADDNEW, add.getStatus());
        assertEquals(ShowType.Modal, add.getOpenStyle().getShowType());
        assertNull(add.getPkId());

        Host.hyperlink(list, "name", 3001L);
        BaseShowParameter comb = (BaseShowParameter) list.getLastShownForm();
        assertEquals("haos_combdimension", comb.getFormId());
        assertEquals(OperationStatus.EDIT, comb.getStatus());
        // Opening the edit request loads record 3001 by its name, which proves the request carries
        // that row's id.
        FormView form = Host.open(comb, list);
        assertEquals("组合", form.getModel().getDataEntity().getString("name"));

        Host.hyperlink(list, "name", 2001L);
        BaseShowParameter plain = (BaseShowParameter) list.getLastShownForm();
        assertEquals("haos_dynamicdimension", plain.getFormId());
        assertEquals(OperationStatus.VIEW, plain.getStatus());
        assertEquals(2001L, ((Number) plain.getPkId()).longValue());
    }
}
