// Stand-in for the platform: one imported entry row (field key to value).
package kd.bos.form.plugin.importentry.resolving;

import com.alibaba.fastjson.JSONObject;

public class ImportEntryData {
    private final JSONObject data;

    public ImportEntryData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return String.valueOf(data);
    }
}
