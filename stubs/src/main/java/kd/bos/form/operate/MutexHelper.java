// Stand-in for the platform: the data mutex: a lock on entity + pk + operation, held by one view.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class MutexHelper {
    private static final Map<String, IFormView> LOCKS = new HashMap<>();

    /** Takes the lock for the view; false (with the reason appended) when another view holds it. */
    public static synchronized boolean require(IFormView view, String entityId, Object pk, String operation, boolean strict, StringBuilder reason) {
        if (pk == null || "".equals(pk.toString()) || "0".equals(pk.toString())) {
            return true;
        }
        String key = entityId + "|" + pk + "|" + operation;
        IFormView holder = LOCKS.get(key);
        if (holder != null && holder != view) {
            reason.append("数据已被其他页面锁定（").append(entityId).append(" ").append(pk).append(" ").append(operation)
                    .append("，页面 ").append(holder.getPageId()).append("）。");
            return false;
        }
        LOCKS.put(key, view);
        return true;
    }

    public static synchronized void release(IFormView view) {
        LOCKS.values().removeIf(v -> v == view);
    }

    public static synchronized void clear() {
        LOCKS.clear();
    }
}
