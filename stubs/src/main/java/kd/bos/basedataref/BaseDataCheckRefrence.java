// Stand-in for the platform: finds stored records whose base-data fields point at given records.
package kd.bos.basedataref;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.host.Store;
import kd.bos.host.Values;

public class BaseDataCheckRefrence {
    private boolean draftValidReference = true;

    public void setDraftValidReference(boolean draftValidReference) {
        this.draftValidReference = draftValidReference;
    }

    /** Keyed by each referenced pk that some stored record points at. */
    public Map<Object, BaseDataCheckRefrenceResult> checkRef(BasedataEntityType type, Object[] pks) {
        Map<Object, BaseDataCheckRefrenceResult> result = new LinkedHashMap<>();
        for (String id : EntityMetadataCache.allIds()) {
            MainEntityType t = EntityMetadataCache.getDataEntityType(id);
            if (!t.getName().equals(id) || "dynamic".equals(t.getKind())) {
                continue;
            }
            for (DynamicObject rec : Store.all(id)) {
                scan(id, rec, rec, type.getName(), pks, result);
            }
        }
        return result;
    }

    private void scan(String entityId, DynamicObject rec, DynamicObject obj, String target, Object[] pks,
                      Map<Object, BaseDataCheckRefrenceResult> result) {
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if (p instanceof BasedataProp && same(((BasedataProp) p).getBaseEntityId(), target)) {
                hit(entityId, rec, p.getName(), obj.getRaw(p.getName()), pks, result);
            } else if (p instanceof MulBasedataProp && same(((MulBasedataProp) p).getBaseEntityId(), target)) {
                for (DynamicObject row : (DynamicObjectCollection) obj.getRaw(p.getName())) {
                    hit(entityId, rec, p.getName(), row.getRaw("fbasedataid"), pks, result);
                }
            } else if (p instanceof EntryProp) {
                for (DynamicObject row : (DynamicObjectCollection) obj.getRaw(p.getName())) {
                    scan(entityId, rec, row, target, pks, result);
                }
            }
        }
    }

    private static boolean same(String refEntity, String target) {
        return EntityMetadataCache.exists(refEntity) && target.equals(Store.entityOf(refEntity));
    }

    private void hit(String entityId, DynamicObject rec, String field, Object value, Object[] pks,
                     Map<Object, BaseDataCheckRefrenceResult> result) {
        if (value == null) {
            return;
        }
        for (Object pk : pks) {
            if (Values.compare(value, pk) == 0) {
                BaseDataCheckRefrenceResult r = result.get(pk);
                if (r == null) {
                    r = new BaseDataCheckRefrenceResult();
                    result.put(pk, r);
                }
                r.getRefs().add(new String[]{entityId, Values.toStr(rec.getPkValue()), field});
            }
        }
    }
}
