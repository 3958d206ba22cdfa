// Stand-in for the platform: form metadata read from metadata/<id>.json.
package kd.bos.form;

import kd.bos.entity.EntityMetadataCache;

public class FormMetadataCache {
    public static ListFormConfig getListFormConfig(String id) {
        String f7 = EntityMetadataCache.getFormJson(id).getString("f7ListFormId");
        return new ListFormConfig(f7 == null || f7.isEmpty() ? "bos_listf7" : f7);
    }
}
