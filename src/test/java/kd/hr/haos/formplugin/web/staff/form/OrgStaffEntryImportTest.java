/*
 * Checks that importing rows into the stored plan's use-org entry, and then into its dimension
 * entries, merges each row into the existing row for the same org number and recomputes the totals
 * with sub-orgs. The helpers build the map that Host.importEntry takes: one list of
 * ImportEntryData per entry key, where each row is a JSONObject of field-value pairs and base data
 * is referenced by a {"number": ...} object. The dimension import reads the use-org rows left by
 * the first import, so the two steps must run in this order.
 */
package kd.hr.haos.formplugin.web.staff.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormView;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.bos.host.Host;
import kd.bos.host.Store;

/** Imports into the stored plan of examples/staff.json (use orgs 01 > 02 > 03, 01 > 04; 05 is not on it). */
public class OrgStaffEntryImportTest {

    /**
     * Puts the rows in a fresh map as its only entry. Callers may add more entries, as the
     * dimension import does for z1entryentity. Arrays.asList gives a fixed-size list.
     */
    static Map<String, List<ImportEntryData>> source(String entry, ImportEntryData... rows) {
        Map<String, List<ImportEntryData>> source = new HashMap<>();
        source.put(entry, Arrays.asList(rows));
        return source;
    }

    /**
     * Arguments alternate between key and value. For example, row("buseorg", no("02"),
     * "byearstaff", 10) becomes {"buseorg":{"number":"02"},"byearstaff":10}. An odd count throws
     * at keyValues[i + 1], and a non-String key throws ClassCastException.
     */
    static ImportEntryData row(Object... keyValues) {
        JSONObject data = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new ImportEntryData(data);
    }

    static JSONObject no(String number) {
        return new JSONObject().fluentPut("number", number);
    }

    @Test
    public void importUseOrgsThenDimensionsIntoStoredPlan() throws Exception {
        // Clearing and resetting before seeding means no stored data or open views carry over from
        // earlier tests.
        Store.clear();
        Host.reset();
        Store.seed(new String(Files.readAllBytes(Paths.get("examples/staff.json")), StandardCharsets.UTF_8));
        FormView v = Host.open("haos_staff", 5001L);
        Host.itemClick(v, "importuseorgdetail");
        Host.importEntry(v, source("bentryentity", row("buseorg", no("02"), "byearstaff", 10, "bmonthstaff1", 0),
                row("buseorg", no("04"), "byearstaffnumwithsub", 99), row("buseorg", no("05"), "byearstaff", 7)));
        DynamicObjectCollection b = v.getModel().getEntryEntity("bentryentity");
        // Three rows were imported but the entry still has four rows: 02 and 04 update their own
        // rows, and 05, which is not on the plan, adds none.
        assertEquals(4, b.size());
        assertEquals(10, b.get(1).get("byearstaff"));
        assertEquals(0, b.get(1).get("bmonthstaff1"));
        // Row 1 is org 02. It carries control strategy "1" even though the imported row gave none.
        assertEquals("1", b.get(1).get("bcontrolstrategy"));
        assertEquals(99, b.get(3).get("byearstaffnumwithsub"));
        // 01's total with subordinates: 02 (10) + 03 (3) + 04's own total (99)
        assertEquals(112, b.get(0).get("bstaffnumwithsub"));
        // The staging entry is empty once its rows have been merged.
        assertTrue(v.getModel().getEntryEntity("bentryentity_import").isEmpty());

        Host.itemClick(v, "importmuldimendetail");
        // Two job rows for 02 and one for 05. The 05 row has no use-org row to land on.
        Map<String, List<ImportEntryData>> dims = source("dentryentity", row("duseorg", no("02"), "djob", no("J02"), "dyearstaff", 9),
                row("duseorg", no("02"), "djob", no("J05"), "dyearstaff", 2), row("duseorg", no("05"), "djob", no("J01")));
        // A second entry in the same import, for the extension dimension with the z1 prefix.
        dims.put("z1entryentity", Arrays.asList(row("z1useorg", no("02"), "z1flexdim1", no("P2"), "z1yearstaff", 4)));
        Host.importEntry(v, dims);
        DynamicObject useOrg02 = v.getModel().getEntryEntity("bentryentity").get(1);
        DynamicObjectCollection jobs = useOrg02.getDynamicObjectCollection("dentryentity");
        // Both jobs land on org 02 in import order, so J02 with 9 is at index 0.
        assertEquals(2, jobs.size());
        assertEquals(9, jobs.get(0).get("dyearstaff"));
        assertEquals("J05", jobs.get(1).getString("djob.number"));
        assertEquals(2, jobs.get(1).get("dyearstaff"));
        DynamicObject level = useOrg02.getDynamicObjectCollection("z1entryentity").get(0);
        assertEquals("P2", level.getString("z1flexdim1.number"));
        // The imported extension row gets dimension type 2001 although the import row gave none.
        assertEquals(2001L, level.get("z1entrydimtype"));
        assertTrue(v.getModel().getEntryEntity("dentryentity_import").isEmpty());
        // Row 2 (org 03) still holds its single job row.
        assertEquals(1, v.getModel().getEntryEntity("bentryentity").get(2).getDynamicObjectCollection("dentryentity").size());
    }
}
