package kd.hr.haos.business.service.staff.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.bos.host.Store;

public class StaffEntryImportStrategyTest {

    static ImportEntryData row(String json) {
        return new ImportEntryData(JSONObject.parseObject(json));
    }

    @Test
    public void useOrgRowsMoveToTemplateWithTemplateFieldNames() {
        Map<String, List<ImportEntryData>> source = new HashMap<>();
        source.put("bentryentity", Arrays.asList(row("{\"buseorg\":1002,\"byearstaff\":10,\"byearstaffnumwithsub\":99,\"bstructlongnumber\":\"x\"}")));
        new StaffEntryImportContext(new UseOrgEntryImportStrategy(source, null, null)).handler();
        assertFalse(source.containsKey("bentryentity"));
        assertEquals(JSONObject.parseObject("{\"buseorg_import\":1002,\"byearstaff_import\":10,\"byearstaffnumwithsub_impo\":99}"),
                source.get("bentryentity_import").get(0).getData());
    }

    @Test
    public void dimensionRowsMoveToTemplatesWithKeyAndExtensionDimensionType() {
        Store.clear();
        Store.seed("{\"haos_dynamicdimension\": [{\"id\": 2001, \"staffdimension\": \"flexdim1\"}]}");
        Map<String, List<ImportEntryData>> source = new HashMap<>();
        source.put("dentryentity", Arrays.asList(row("{\"duseorg\":1002,\"djob\":4102,\"dyearstaff\":9}")));
        source.put("z1entryentity", Arrays.asList(row("{\"z1useorg\":1002,\"z1flexdim1\":4302}")));
        new StaffEntryImportContext(new MultiEntryImportStrategy(source, null, null)).handler();
        assertEquals(2, source.size());
        assertEquals(JSONObject.parseObject("{\"duseorg_import\":1002,\"djob_import\":4102,\"dyearstaff_import\":9}"),
                source.get("dentryentity_import").get(0).getData());
        assertEquals(JSONObject.parseObject("{\"z1useorg_import\":1002,\"z1flexdim1_import\":4302}").fluentPut("z1entrydimtype_import", 2001L),
                source.get("z1entryentity_import").get(0).getData());
    }
}
