// Stand-in for the platform: saved grid configurations, kept in memory per form and grid.
package kd.bos.userconfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.operate.GridConfigurationRow;

public class GridConfigDAO {
    private static final Map<String, List<GridConfigurationRow>> CONFIGS = new ConcurrentHashMap<>();

    public void saveGridConfig(String formId, String gridKey, List<GridConfigurationRow> rows) {
        CONFIGS.put(formId + "|" + gridKey, new ArrayList<>(rows));
    }

    public static void clear() {
        CONFIGS.clear();
    }
}
