// Stand-in for the platform: metadata and menu names set at run time (kept in memory).
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

public class MetadataDao {
    private static final Map<String, String> META_NAMES = new HashMap<>();
    private static final Map<String, String> MENU_NAMES = new HashMap<>();

    public static void setMetaName(String number, String name) {
        META_NAMES.put(number, name);
    }

    public static String getMetaName(String number) {
        return META_NAMES.get(number);
    }

    public static void setMenuName(String menuId, String name) {
        MENU_NAMES.put(menuId, name);
    }

    public static String getMenuName(String menuId) {
        return MENU_NAMES.get(menuId);
    }
}
