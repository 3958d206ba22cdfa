// Stand-in for the platform: JSON serialization (DynamicObjects as maps, base data as {id, name, number}).
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;

public class SerializationUtils {
    public static String toJsonString(Object obj) {
        return JSON.toJSONString(plain(obj));
    }

    /** Lists and maps come back as ArrayList / LinkedHashMap (nested too). */
    @SuppressWarnings("unchecked")
    public static <T> T fromJsonString(String json, Class<T> cls) {
        if (cls == Object.class || List.class.isAssignableFrom(cls) || Map.class.isAssignableFrom(cls)) {
            return (T) java(JSON.parse(json, Feature.OrderedField));
        }
        return JSON.parseObject(json, cls);
    }

    private static Object java(Object v) {
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                map.put(String.valueOf(e.getKey()), java(e.getValue()));
            }
            return map;
        } else if (v instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) v) {
                list.add(java(o));
            }
            return list;
        }
        return v;
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> cls) {
        return JSON.parseArray(json, cls);
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObjectCollection) {
            List<Object> list = new ArrayList<>();
            for (DynamicObject o : (DynamicObjectCollection) v) {
                list.add(plain(o));
            }
            return list;
        } else if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            Map<String, Object> map = new LinkedHashMap<>();
            for (IDataEntityProperty p : o.getDataEntityType().getProperties()) {
                Object pv = o.get(p.getName());
                if (p instanceof BasedataProp) {
                    pv = pv == null ? null : ref((DynamicObject) pv);
                }
                map.put(p.getName(), plain(pv));
            }
            return map;
        } else if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v;
    }

    private static Map<String, Object> ref(DynamicObject o) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", o.getPkValue());
        for (String k : new String[]{"name", "number"}) {
            if (o.containsProperty(k)) {
                map.put(k, o.getString(k));
            }
        }
        return map;
    }
}
