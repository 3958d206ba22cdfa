// Stand-in for the platform: business data service (new objects of an entity).
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityId) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityId));
    }
}
