// Stand-in for the platform: a query condition, evaluated in memory against DynamicObjects.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDException;
import kd.bos.host.Values;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase().replaceAll("\\s+", " ");
        this.value = value;
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[]{"and", other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[]{"or", other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public static boolean testAll(DynamicObject obj, QFilter... filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Left to right: ((this and a) or b) ... */
    public boolean test(DynamicObject obj) {
        boolean r = testSelf(obj);
        for (Object[] n : nests) {
            QFilter f = (QFilter) n[1];
            r = "and".equals(n[0]) ? r && f.test(obj) : r || f.test(obj);
        }
        return r;
    }

    private boolean testSelf(DynamicObject obj) {
        List<Object> vals = new ArrayList<>();
        if ("1".equals(property)) {
            vals.add(1);
        } else {
            read(obj, property, vals);
        }
        boolean negative = cp.equals("!=") || cp.equals("<>") || cp.startsWith("not ") || cp.equals("is not null");
        for (Object v : vals) {
            if (match(v, cp, value)) {
                return !negative;
            }
        }
        return negative;
    }

    /** Collects the values a dotted path reaches (any-match through entries and multi-base-data rows). */
    private static void read(Object cur, String path, List<Object> out) {
        if (cur instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) cur) {
                read(row, path, out);
            }
            return;
        }
        DynamicObject obj = (DynamicObject) cur;
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        DynamicObjectType type = obj.getDataEntityType();
        FieldProp p = (FieldProp) type.getProperty(head);
        if (p == null) {
            throw new KDException("entity " + type.getName() + " has no property " + head);
        }
        Object v = obj.getRaw(head);
        if (p instanceof BasedataProp) {
            if (dot < 0 || "id".equals(path.substring(dot + 1))) {
                Object pk = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
                out.add(pk == null ? (Object) 0L : pk);
                return;
            }
            v = DynamicObject.resolve((BasedataProp) p, v, true);
            if (v == null) {
                out.add(null);
                return;
            }
        }
        if (dot < 0) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    out.add(row.containsProperty("fbasedataid") ? row.getRaw("fbasedataid") : row.getPkValue());
                }
                if (((DynamicObjectCollection) v).isEmpty()) {
                    out.add(null);
                }
            } else {
                out.add(v);
            }
        } else if (v instanceof DynamicObject || v instanceof DynamicObjectCollection) {
            read(v, path.substring(dot + 1), out);
        } else {
            throw new KDException("property " + head + " of " + type.getName() + " has no sub-properties");
        }
    }

    private static Collection<?> many(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        } else if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        } else if (value != null && value.getClass().isArray()) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                l.add(java.lang.reflect.Array.get(value, i));
            }
            return l;
        }
        return Collections.singletonList(value);
    }

    /** The positive form of the operator (the negative ones are inverted by the caller). */
    private static boolean match(Object v, String cp, Object value) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return Values.compare(v, value) == 0;
            case ">":
                return v != null && Values.compare(v, value) > 0;
            case ">=":
                return v != null && Values.compare(v, value) >= 0;
            case "<":
                return v != null && Values.compare(v, value) < 0;
            case "<=":
                return v != null && Values.compare(v, value) <= 0;
            case "in":
            case "not in":
                for (Object o : many(value)) {
                    if (Values.compare(v, o) == 0) {
                        return true;
                    }
                }
                return false;
            case "like":
            case "not like":
                return Values.like(Values.toStr(v), Values.toStr(value));
            // ftlike is matched here as a plain like pattern, wrapped in % when the value has
            // none, whereas the platform runs a full-text search.
            case "ftlike":
                return Values.like(Values.toStr(v), ftPattern(value));
            case "is null":
            case "is not null":
                return v == null || "".equals(Values.norm(v)) || Long.valueOf(0L).equals(v);
            default:
                throw new KDException("unsupported operator " + cp);
        }
    }

    private static String ftPattern(Object value) {
        String s = Values.toStr(value);
        return s == null || s.contains("%") ? s : "%" + s + "%";
    }

    private static String literal(Object v) {
        Object n = Values.norm(v);
        if (n == null) {
            return "null";
        } else if (n instanceof Number) {
            return Values.toStr(n);
        } else if (n instanceof Date) {
            return "'" + Values.toStr(n) + "'";
        }
        return "'" + n.toString().replace("'", "''") + "'";
    }

    @Override
    public String toString() {
        String self;
        if (cp.equals("in") || cp.equals("not in")) {
            StringBuilder sb = new StringBuilder();
            for (Object o : many(value)) {
                sb.append(sb.length() == 0 ? "" : ",").append(literal(o));
            }
            self = property + " " + cp + " (" + (sb.length() == 0 ? "null" : sb) + ")";
        } else if (cp.startsWith("is ")) {
            self = property + " " + cp;
        } else {
            self = property + " " + cp + " " + literal("ftlike".equals(cp) ? ftPattern(value) : value);
        }
        for (Object[] n : nests) {
            self = "(" + self + " " + n[0] + " " + n[1] + ")";
        }
        return self;
    }
}
