// Stand-in for the platform: workflow collection helpers.
package kd.bos.workflow.engine.impl.util;

import java.util.Collection;

public class CollectionUtil {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
