// Stand-in for the platform: the in-memory database (records per entity id, deep-copied in and out).
package kd.bos.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final long FIRST_ID = 100000L;
    private static final Map<String, Map<Object, DynamicObject>> DATA = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(FIRST_ID);

    private Store() {
    }

    public static synchronized void clear() {
        DATA.clear();
        IDS.set(FIRST_ID);
    }

    public static long newId() {
        return IDS.getAndIncrement();
    }

    /** The entity id records of this form/entity id are stored under. */
    public static String entityOf(String id) {
        return EntityMetadataCache.getDataEntityType(id).getName();
    }

    private static Map<Object, DynamicObject> table(String entityId) {
        String e = entityOf(entityId);
        Map<Object, DynamicObject> t = DATA.get(e);
        if (t == null) {
            t = new LinkedHashMap<>();
            DATA.put(e, t);
        }
        return t;
    }

    private static Object key(String entityId, Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        return EntityMetadataCache.getDataEntityType(entityId).isStringPk() ? Values.toStr(pk) : (Object) Values.toLong(pk);
    }

    private static boolean emptyPk(Object pk) {
        return pk == null || "".equals(pk) || Long.valueOf(0L).equals(pk);
    }

    /** Saves a copy (new id when the pk is empty; entry rows get ids and seq); returns the pk. */
    public static synchronized Object save(DynamicObject obj) {
        DynamicObjectType type = obj.getDataEntityType();
        if (emptyPk(obj.getPkValue())) {
            obj.set("id", type.isStringPk() ? String.valueOf(newId()) : (Object) newId());
        }
        fillRows(obj);
        Object pk = key(type.getName(), obj.getPkValue());
        table(type.getName()).put(pk, obj.copy());
        return pk;
    }

    private static void fillRows(DynamicObject obj) {
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) obj.getRaw(p.getName())) {
                    if (emptyPk(row.getPkValue())) {
                        row.set("id", newId());
                    }
                    row.set("seq", seq++);
                    fillRows(row);
                }
            }
        }
    }

    public static synchronized DynamicObject load(String entityId, Object pk) {
        DynamicObject o = peek(entityId, pk);
        return o == null ? null : o.copy();
    }

    /** The stored object itself (read-only use inside the data core). */
    public static synchronized DynamicObject peek(String entityId, Object pk) {
        if (emptyPk(pk)) {
            return null;
        }
        return table(entityId).get(key(entityId, pk));
    }

    public static synchronized boolean exists(String entityId, Object pk) {
        return peek(entityId, pk) != null;
    }

    public static synchronized List<DynamicObject> query(String entityId, QFilter... filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject o : new ArrayList<>(table(entityId).values())) {
            if (QFilter.testAll(o, filters)) {
                result.add(o.copy());
            }
        }
        return result;
    }

    public static synchronized boolean delete(String entityId, Object pk) {
        return !emptyPk(pk) && table(entityId).remove(key(entityId, pk)) != null;
    }

    public static synchronized List<DynamicObject> all(String entityId) {
        return query(entityId);
    }

    /** Seeds from {"entityId": [ {record}, ... ], ...}. */
    public static void seed(String jsonText) {
        JSONObject root = JSON.parseObject(jsonText, Feature.OrderedField);
        for (Map.Entry<String, Object> e : root.entrySet()) {
            for (Object rec : (JSONArray) e.getValue()) {
                DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(e.getKey()));
                fill(obj, (JSONObject) rec);
                save(obj);
            }
        }
    }

    private static void fill(DynamicObject obj, JSONObject rec) {
        for (Map.Entry<String, Object> f : rec.entrySet()) {
            IDataEntityProperty p = obj.getDataEntityType().getProperty(f.getKey());
            if (p instanceof EntryProp) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(f.getKey());
                for (Object r : (Collection<?>) f.getValue()) {
                    DynamicObject row = new DynamicObject(((EntryProp) p).getItemType());
                    fill(row, (JSONObject) r);
                    rows.add(row);
                }
            } else {
                obj.set(f.getKey(), f.getValue());
            }
        }
    }
}
