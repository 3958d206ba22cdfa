// Stand-in for the platform: multi-language text, a map of language code to text (zh_CN first).
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    public LocaleString() {
    }

    public LocaleString(String zhCN) {
        put("zh_CN", zhCN);
    }

    public String getLocaleValue() {
        String v = get("zh_CN");
        if (v == null && !isEmpty()) {
            v = values().iterator().next();
        }
        return v;
    }

    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    public String getLocaleValue_en() {
        return get("en_US");
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }
}
