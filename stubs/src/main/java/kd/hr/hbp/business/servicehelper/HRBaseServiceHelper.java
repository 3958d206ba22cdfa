// Stand-in for the HR base layer: data access for one entity id, working on the in-memory Store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDException;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        EntryProp p = findEntry(EntityMetadataCache.getDataEntityType(entityName), entryName);
        if (p == null) {
            throw new KDException("entity " + entityName + " has no entry " + entryName);
        }
        return new DynamicObject(p.getItemType());
    }

    /** An entry by name at any depth (nested entries too), or null. */
    private static EntryProp findEntry(DynamicObjectType type, String entryName) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                EntryProp found = entryName.equals(p.getName()) ? (EntryProp) p : findEntry(((EntryProp) p).getItemType(), entryName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** By primary key; the selected fields are not narrowed (all fields are read). */
    public DynamicObject queryOne(String selectFields, Object pk) {
        if (pk instanceof QFilter) {
            return queryOne(selectFields, new QFilter[]{(QFilter) pk});
        }
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> list = Store.query(entityName, filters);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * This stub ignores selectFields and returns every field of each stored object, while the
     * platform loads only the listed fields.
     */
    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[]{filter});
    }

    public boolean isExists(QFilter[] filters) {
        return !Store.query(entityName, filters).isEmpty();
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", new QFilter[]{filter});
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters);
    }

    public Object saveOne(DynamicObject obj) {
        return Store.save(obj);
    }

    public Object updateOne(DynamicObject obj) {
        return Store.save(obj);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject o : Store.query(entityName, filters)) {
            Store.delete(entityName, o.getPkValue());
        }
    }
}
