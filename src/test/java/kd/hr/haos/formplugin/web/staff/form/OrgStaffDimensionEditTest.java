/*
 * Exercises the dynamic-dimension edit form over a seeded store. It checks the lookups and the
 * fields they write, the save validation, and which fields lock once the dimension is in use. The
 * seed holds entity objects in one business app (one of them with a blank table name), a preset
 * dimension 1010, and a flexible dimension 2001 with one bill mapping. It also holds one disabled
 * detail row that uses 2001. Helpers open a saved record for editing, click a field to capture the
 * list it shows, and read the latest notification.
 */
package kd.hr.haos.formplugin.web.staff.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.host.Host;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;

public class OrgStaffDimensionEditTest {

    private static final String FORM = "haos_dynamicdimension";

    @Before
    public void seed() {
        Store.clear();
        Host.reset();
        Store.seed("{'bos_entityobject':[{'id':'hrpi_empposorgrel','bizappid':'0QO140ANVBBZ','tablename':'t1'},"
                + "{'id':'hrpi_empjobrel','bizappid':'0QO140ANVBBZ','tablename':'t2'},{'id':'hrpi_person','bizappid':'0QO140ANVBBZ','tablename':'t3'},"
                + "{'id':'hrpi_nometa','bizappid':'0QO140ANVBBZ','tablename':'t4'},{'id':'hrpi_nodb','bizappid':'0QO140ANVBBZ','tablename':' '},"
                + "{'id':'hbjm_job','number':'hbjm_job','bizappid':'X','tablename':'t5'},{'id':'haos_staff','bizappid':'X','tablename':'t6'}],"
                + "'haos_dynamicdimension':[{'id':1010,'staffdimension':'position','issyspreset':true},"
                + "{'id':2001,'staffdimension':'flexdim1','mappersoninfo':'hrpi_empposorgrel','staffstartflag':'startdate',"
                + "'staffendflag':'enddate','entryentity':[{'staffbill':'haos_staff','mapfield':'org'}]}],"
                + "'hbjm_joblevel':[{'id':4301}],'haos_muldimendetail':[{'id':1,'flexdim1':4301,'enable':'0','datastatus':'1'}]}");
    }

    /**
     * Asks for EDIT status, but the form may switch itself to VIEW, as the preset case checks.
     */
    private static FormView edit(long pk) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId(FORM);
        p.setPkId(pk);
        p.setStatus(OperationStatus.EDIT);
        return (FormView) Host.open(p, null);
    }

    /**
     * Clicking the field must open a list form; the cast fails otherwise.
     */
    private static ListShowParameter lookup(FormView v, String key) {
        Host.click(v, key);
        return (ListShowParameter) v.getLastShownForm();
    }

    /**
     * Expects at least one notification; an empty list throws.
     */
    private static String last(FormView v) {
        return v.getNotifications().get(v.getNotifications().size() - 1);
    }

    @Test
    public void lookupsWriteTheirValuesAndTheGroupDrivesDependentFields() {
        FormView v = Host.open(FORM);
        DynamicObject dim = v.getModel().getDataEntity();
        // A date field cannot be picked before the occupancy group is set.
        Host.click(v, "staffstartflag");
        assertEquals("error:请先填写“占编信息组”。", last(v));

        ListShowParameter group = lookup(v, "mappersoninfo");
        assertEquals("bos_entityobject", group.getBillFormId());
        // Of the entity objects in the seeded app, only these two are offered, in this order.
        assertEquals(Arrays.asList("hrpi_empposorgrel", "hrpi_empjobrel"),
                Host.lookup(group).stream().map(d -> d.getString("id")).collect(Collectors.toList()));
        // Picking hrpi_empposorgrel fills startdate by itself and locks both date fields.
        Host.closeShown(v, Host.rows("hrpi_empposorgrel"));
        assertEquals("startdate", dim.getString("staffstartflag"));
        assertFalse(v.isEnabled("staffstartflag") || v.isEnabled("staffendflag"));

        // An unknown group value is rejected only when the field lookup is clicked.
        Host.setValue(v, "mappersoninfo", "nosuch");
        Host.click(v, "mapfieldflag");
        assertEquals("error:“占编信息组”填写错误，请检查。", last(v));
        // Switching to hrpi_empjobrel clears the filled date and unlocks the field.
        Host.setValue(v, "mappersoninfo", "hrpi_empjobrel");
        assertNull(dim.get("staffstartflag"));
        assertTrue(v.isEnabled("staffstartflag"));

        ListShowParameter field = lookup(v, "mapfieldflag");
        assertEquals("haos_staff_choosefield", field.getBillFormId());
        // The field lookup asks for stored fields only, marked by mustDB 1.
        assertEquals("1", field.getCustomParam("mustDB"));
        ListView fields = (ListView) Host.open(field, v);
        // The row key joins the field name and the base-data entity with a bar; choosing it sets
        // both mapfieldflag and basedata.
        Host.selectListRows(fields, "job|hbjm_job");
        Host.close(fields, fields.getListSelectedData());
        assertEquals("job", dim.getString("mapfieldflag"));
        assertEquals("hbjm_job", dim.getString("basedata.number"));
        // The end-date lookup is limited to date fields.
        assertEquals("1", lookup(v, "staffendflag").getCustomParam("onlyDate"));
        Host.closeShown(v, Host.rows("enddate|Date"));
        assertEquals("enddate", dim.getString("staffendflag"));

        // A mapping row needs its business object before its field can be picked.
        Host.itemClick(v, "newentry");
        Host.click(v, "mapfield");
        assertEquals("error:请先填写“业务对象”。", last(v));
        assertEquals("bos_entityobject", lookup(v, "staffbill").getBillFormId());
        Host.closeShown(v, Host.rows("haos_staff"));
        ListShowParameter map = lookup(v, "mapfield");
        // The mapping-field lookup is scoped to the chosen bill, does not require stored fields,
        // and filters by the base-data entity behind mapfieldflag.
        assertEquals(Arrays.asList("haos_staff", "0", "hbjm_job"), Arrays.asList(map.getCustomParam("paramEntityName"),
                map.getCustomParam("mustDB"), map.getCustomParam("fieldEntityType")));
        Host.closeShown(v, Host.rows("org|bos_org"));
        assertEquals("org", v.getModel().getValue("mapfield"));
        // Clearing mapfieldflag also clears the base data and the row's mapping field.
        Host.setValue(v, "mapfieldflag", null);
        assertNull(dim.get("basedata"));
        assertNull(v.getModel().getValue("mapfield"));
    }

    /**
     * Save rules checked in turn: the start and end flags are both empty or both set, they differ,
     * and no business object appears twice among the mapping rows.
     */
    @Test
    public void saveNeedsBothOrNoDateFieldsDifferentAndUniqueBusinessObjects() {
        FormView v = Host.open(FORM);
        Host.setValue(v, "staffstartflag", "startdate");
        assertFalse(Host.itemClick(v, "bar_save").isSuccess());
        assertTrue(last(v).contains("应同时为空 或 同时有值"));
        // Equal start and end flags fail with their own message.
        Host.setValue(v, "staffendflag", "startdate");
        assertFalse(Host.itemClick(v, "bar_save").isSuccess());
        assertTrue(last(v).contains("不能填相同值"));
        Host.setValue(v, "staffendflag", "enddate");
        Host.itemClick(v, "newentry");
        Host.itemClick(v, "newentry");
        Host.setValue(v, "staffbill", "haos_staff", 0);
        Host.setValue(v, "staffbill", "haos_staff", 1);
        assertFalse(Host.itemClick(v, "bar_save").isSuccess());
        assertEquals("error:已存在业务对象为“haos_staff”的映射关系，请修改。", last(v));
        // Changing the second row to another object lets the save pass.
        Host.setValue(v, "staffbill", "hbjm_job", 1);
        assertTrue(Host.itemClick(v, "bar_save").isSuccess());
        // The asserts show that the saved byposorgrestaff follows the record's content: here it is
        // true without being set, while the empty record below saves false even after being set
        // true.
        assertTrue(Store.load(FORM, v.getModel().getDataEntity().getPkValue()).getBoolean("byposorgrestaff"));

        FormView none = Host.open(FORM);
        Host.setValue(none, "byposorgrestaff", true);
        assertTrue(Host.itemClick(none, "bar_save").isSuccess());
        assertFalse(none.getModel().getDataEntity().getBoolean("byposorgrestaff"));
    }

    @Test
    public void storedDimensionLockedByUsageInTransitRowsKeptPresetViewOnly() {
        // Preset 1010 opens view-only, while the unused 2001 opens editable.
        assertEquals(OperationStatus.VIEW, edit(1010L).getStatus());
        FormView free = edit(2001L);
        assertEquals(OperationStatus.EDIT, free.getStatus());
        assertTrue(free.isEnabled("mappersoninfo"));

        // Three kinds of usage, each seeded alone and then deleted before the next: an enabled
        // detail row, an occupancy row of stafftype 3, and a combination that includes 2001.
        String[] usages = {"{'haos_muldimendetail':[{'id':2,'flexdim1':4301,'enable':'1','datastatus':'1'}]}",
            "{'haos_muldimusestaff':[{'id':3,'muldimendetail':1,'stafftype':'3'}]}",
            "{'haos_dynamicdimension':[{'id':3001,'iscombdim':true,'combdim':[2001]}]}"};
        String[][] drop = {{"haos_muldimendetail", "2"}, {"haos_muldimusestaff", "3"}, {FORM, "3001"}};
        for (int i = 0; i < usages.length; i++) {
            Store.seed(usages[i]);
            FormView v = edit(2001L);
            // Any one of them locks the group and flag fields but leaves the saved mapping row
            // editable.
            assertFalse(v.isEnabled("mappersoninfo") || v.isEnabled("mapfieldflag") || v.isEnabled("staffstartflag"));
            assertTrue(v.isEnabled("staffbill", 0));
            Store.delete(drop[i][0], Long.valueOf(drop[i][1]));
        }

        // An occupancy row of stafftype 2 also locks the mapping rows and the end flag.
        Store.seed("{'haos_muldimusestaff':[{'id':4,'muldimendetail':1,'stafftype':'2'}]}");
        FormView v = edit(2001L);
        assertFalse(v.isEnabled("staffendflag") || v.isEnabled("staffbill", 0) || v.isEnabled("mapfield", 0));
        // Deleting with no rows selected still succeeds.
        Host.selectRows(v, "entryentity");
        assertTrue(Host.itemClick(v, "deleteentry").isSuccess());
        // Selecting the saved row makes delete fail with the in-transit message.
        Host.selectRows(v, "entryentity", 0);
        assertFalse(Host.itemClick(v, "deleteentry").isSuccess());
        assertEquals("error:编制维度已有在途占编数据，不允许删除单据占编映射关系。", last(v));
        Host.itemClick(v, "newentry");
        // a new row selected first does not let the saved row go with it
        Host.selectRows(v, "entryentity", 1, 0);
        assertFalse(Host.itemClick(v, "deleteentry").isSuccess());
        // Deleting only the new row succeeds and leaves the one saved row.
        Host.selectRows(v, "entryentity", 1);
        assertTrue(Host.itemClick(v, "deleteentry").isSuccess());
        assertEquals(1, v.getModel().getEntryEntity("entryentity").size());
    }
}
