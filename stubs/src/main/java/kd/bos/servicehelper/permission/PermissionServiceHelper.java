// Stand-in for the platform: permission checks; a permission holds only where a caller granted it.
package kd.bos.servicehelper.permission;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionServiceHelper {
    private static final Set<String> GRANTS = ConcurrentHashMap.newKeySet();
    private static final Map<Long, List<Long>> ADMIN_ORG_GRANTS = new ConcurrentHashMap<>();

    public static boolean hasSpecificPerm(long userId, String orgViewType, String appId, String entityNum, String permItemId) {
        return GRANTS.contains(userId + "|" + entityNum + "|" + permItemId);
    }

    /** Grants a user a permission item on an entity (tests and examples call it). */
    public static void grantSpecificPerm(long userId, String entityNum, String permItemId) {
        GRANTS.add(userId + "|" + entityNum + "|" + permItemId);
    }

    /** Grants a user data permission on admin orgs (boids) and their subordinates; no boid = all admin orgs. */
    public static void grantAdminOrgPerm(long userId, Long... adminOrgBoIds) {
        ADMIN_ORG_GRANTS.put(userId, Arrays.asList(adminOrgBoIds));
    }

    /** A user's admin-org data permission: null = none granted, empty = all admin orgs. */
    public static List<Long> getAdminOrgPerm(long userId) {
        return ADMIN_ORG_GRANTS.get(userId);
    }

    public static void clear() {
        GRANTS.clear();
        ADMIN_ORG_GRANTS.clear();
    }
}
