// Stand-in for the platform: a data entity driven by its DynamicObjectType (fields, entries, base-data references).
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDException;
import kd.bos.host.Store;
import kd.bos.host.Values;

public class DynamicObject {
    private final DynamicObjectType type;
    /** Base-data slots hold a DynamicObject or a pk (resolved lazily from the Store). */
    private final Map<String, Object> values = new HashMap<>();
    private Object parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            values.put(p.getName(), defaultValue((FieldProp) p));
        }
    }

    private Object defaultValue(FieldProp p) {
        if (p instanceof EntryProp) {
            return new DynamicObjectCollection(((EntryProp) p).getItemType(), this);
        } else if (p instanceof MulBasedataProp) {
            return new MulBasedataDynamicObjectCollection(((MulBasedataProp) p).getItemType(), this);
        }
        Object d = p.getDefaultValue();
        if (d != null || p.isNullable()) {
            return convert(p, d);
        }
        switch (p.getFieldType()) {
            case "text":
            case "combo":
                return "id".equals(p.getName()) ? null : "";
            case "integer":
                return 0;
            case "long":
                return 0L;
            case "decimal":
                return BigDecimal.ZERO;
            case "boolean":
                return Boolean.FALSE;
            case "localetext":
                return new LocaleString();
            default:
                return null;
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    private FieldProp prop(String name) {
        FieldProp p = (FieldProp) type.getProperty(name);
        if (p == null) {
            throw new KDException("entity " + type.getName() + " has no property " + name);
        }
        return p;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot < 0) {
            FieldProp p = prop(name);
            Object v = values.get(name);
            return p instanceof BasedataProp ? resolve((BasedataProp) p, v, false) : v;
        }
        FieldProp p = prop(name.substring(0, dot));
        String rest = name.substring(dot + 1);
        Object v = values.get(p.getName());
        if (p instanceof BasedataProp) {
            if ("id".equals(rest)) {
                return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
            }
            DynamicObject ref = resolve((BasedataProp) p, v, true);
            return ref == null ? null : ref.get(rest);
        } else if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) v;
            return rows.isEmpty() ? null : rows.get(0).get(rest);
        }
        throw new KDException("property " + p.getName() + " of " + type.getName() + " has no sub-properties");
    }

    /** Reads a base-data slot: the object set, or the record of that pk from the Store (peek: the stored object itself). */
    public static DynamicObject resolve(BasedataProp p, Object v, boolean peek) {
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        DynamicObject ref = peek ? Store.peek(p.getBaseEntityId(), v) : Store.load(p.getBaseEntityId(), v);
        if (ref == null) {
            ref = new DynamicObject(EntityMetadataCache.getDataEntityType(p.getBaseEntityId()));
            ref.values.put("id", v);
        }
        return ref;
    }

    public void set(String name, Object value) {
        FieldProp p = prop(name);
        if (p instanceof EntryProp || p instanceof MulBasedataProp) {
            DynamicObjectCollection rows = (DynamicObjectCollection) values.get(name);
            List<Object> items = new ArrayList<>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else if (value instanceof Object[]) {
                for (Object o : (Object[]) value) {
                    items.add(o);
                }
            } else if (value != null) {
                items.add(value);
            }
            rows.clear();
            for (Object o : items) {
                if (p instanceof EntryProp) {
                    rows.add((DynamicObject) o);
                } else {
                    DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
                    if (o instanceof DynamicObject && ((DynamicObject) o).containsProperty("fbasedataid")) {
                        row.values.put("fbasedataid", ((DynamicObject) o).values.get("fbasedataid"));
                    } else {
                        row.set("fbasedataid", o);
                    }
                    rows.add(row);
                }
            }
            return;
        }
        values.put(name, convert(p, value));
    }

    private static Object convert(FieldProp p, Object v) {
        if (v == null && p.isNullable()) {
            return null;
        }
        switch (p.getFieldType()) {
            case "text":
            case "combo":
                return Values.toStr(v);
            case "integer":
                return (int) Values.toLong(v);
            case "long":
                return Values.toLong(v);
            case "decimal":
                return Values.toDecimal(v);
            case "boolean":
                return Values.toBool(v);
            case "date":
            case "datetime":
                return Values.toDate(v);
            case "localetext":
                if (v instanceof String) {
                    return new LocaleString((String) v);
                } else if (v instanceof Map && !(v instanceof LocaleString)) {
                    LocaleString ls = new LocaleString();
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                        ls.put(String.valueOf(e.getKey()), Values.toStr(e.getValue()));
                    }
                    return ls;
                }
                return v;
            case "basedata":
                if (v instanceof DynamicObject) {
                    return v;
                }
                if (v instanceof Map) {
                    v = ((Map<?, ?>) v).get("id");
                }
                String s = Values.toStr(v);
                if (s == null || s.isEmpty() || "0".equals(s)) {
                    return null;
                }
                MainEntityType ref = ((BasedataProp) p).getDynamicComplexPropertyType();
                return ref.isStringPk() ? s : (Object) Values.toLong(v);
            default:
                return v;
        }
    }

    public String getString(String name) {
        return Values.toStr(get(name));
    }

    public long getLong(String name) {
        if (name.indexOf('.') < 0 && prop(name) instanceof BasedataProp) {
            return Values.toLong(get(name + ".id"));
        }
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBool(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        return v == null || v instanceof ILocaleString ? (ILocaleString) v : new LocaleString(Values.toStr(v));
    }

    /** Deep copy: entries and multi-base-data rows copied, base-data references kept as pks. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        for (IDataEntityProperty ip : type.getProperties()) {
            String n = ip.getName();
            Object v = values.get(n);
            if (ip instanceof EntryProp || ip instanceof MulBasedataProp) {
                DynamicObjectCollection rows = (DynamicObjectCollection) c.values.get(n);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(row.copy());
                }
            } else if (v instanceof DynamicObject) {
                Object pk = ((DynamicObject) v).getPkValue();
                c.values.put(n, pk == null || "".equals(pk) || Long.valueOf(0L).equals(pk) ? null : pk);
            } else if (v instanceof LocaleString) {
                LocaleString ls = new LocaleString();
                ls.putAll((LocaleString) v);
                c.values.put(n, ls);
            } else if (v instanceof Date) {
                c.values.put(n, new Date(((Date) v).getTime()));
            } else {
                c.values.put(n, v);
            }
        }
        return c;
    }

    /** The raw slot (a base-data slot may hold a pk). */
    public Object getRaw(String name) {
        return values.get(name);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
