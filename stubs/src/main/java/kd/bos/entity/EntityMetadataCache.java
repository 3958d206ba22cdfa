// Stand-in for the platform: entity metadata, read from the classpath files metadata/<id>.json and cached.
package kd.bos.entity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDException;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> JSONS = new ConcurrentHashMap<>();

    /**
     * This stub builds each entity type only from the classpath file metadata/<id>.json and keeps
     * it in TYPES for as long as the class is loaded, unlike the platform, which takes entity
     * metadata from its own metadata store, so here a field exists only if that JSON lists it.
     */
    public static MainEntityType getDataEntityType(String id) {
        MainEntityType type = TYPES.get(id);
        if (type == null) {
            type = build(getFormJson(id));
            TYPES.put(id, type);
        }
        return type;
    }

    /** The raw metadata JSON of a form or entity; KDException when there is none. */
    public static JSONObject getFormJson(String id) {
        JSONObject json = id == null ? null : JSONS.get(id);
        if (json == null) {
            String text = id == null ? null : readResource("metadata/" + id + ".json");
            if (text == null) {
                throw new KDException("metadata not found: " + id);
            }
            json = JSON.parseObject(text, Feature.OrderedField);
            JSONS.put(id, json);
        }
        return json;
    }

    public static boolean exists(String id) {
        try {
            getFormJson(id);
            return true;
        } catch (KDException e) {
            return false;
        }
    }

    /** Ids of every metadata file on the classpath. */
    public static Set<String> allIds() {
        Set<String> ids = new TreeSet<>();
        try {
            Enumeration<URL> urls = loader().getResources("metadata");
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(url.toURI()).listFiles();
                    for (File f : files == null ? new File[0] : files) {
                        addId(ids, f.getName());
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                        String n = en.nextElement().getName();
                        if (n.startsWith("metadata/") && n.indexOf('/', 9) < 0) {
                            addId(ids, n.substring(9));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new KDException("cannot list metadata", e);
        }
        return ids;
    }

    private static void addId(Set<String> ids, String file) {
        if (file.endsWith(".json")) {
            ids.add(file.substring(0, file.length() - 5));
        }
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : EntityMetadataCache.class.getClassLoader();
    }

    public static String readResource(String path) {
        try (InputStream in = loader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new KDException("cannot read " + path, e);
        }
    }

    private static MainEntityType build(JSONObject form) {
        JSONObject json = form;
        String entity = form.getString("entity");
        if (entity != null && !entity.isEmpty()) {
            json = getFormJson(entity);
        }
        String id = json.getString("id");
        String kind = json.getString("type") == null ? "bill" : json.getString("type");
        MainEntityType type = "base".equals(kind) ? new BasedataEntityType(id) : new MainEntityType(id, kind);
        type.setStringPk("string".equals(json.getString("pkType")));
        type.setDisplayName(json.getString("name"));
        type.getProperties().add(prop("id", type.isStringPk() ? "text" : "long", null));
        JSONObject fields = json.getJSONObject("fields") == null ? new JSONObject() : json.getJSONObject("fields");
        if ("base".equals(kind)) {
            if (!fields.containsKey("number")) {
                type.getProperties().add(prop("number", "text", null));
            }
            if (!fields.containsKey("name")) {
                type.getProperties().add(prop("name", "localetext", null));
            }
        }
        addFields(type, fields);
        if (form != json) {
            addFields(type, form.getJSONObject("fields"));
        }
        addEntries(type, json.getJSONObject("entries"));
        if (form != json) {
            addEntries(type, form.getJSONObject("entries"));
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            JSONObject f = (JSONObject) e.getValue();
            if (type.getProperties().containsKey(e.getKey())) {
                type.getProperties().remove(type.getProperties().get(e.getKey()));
            }
            FieldProp p = prop(e.getKey(), f.getString("type") == null ? "text" : f.getString("type"), f.getString("entity"));
            if (f.containsKey("alias")) {
                p.setAlias(f.getString("alias"));
            }
            if (f.containsKey("name")) {
                p.setDisplayName(new LocaleString(f.getString("name")));
            }
            p.setDefaultValue(f.get("default"));
            p.setNullable(f.containsKey("default") && f.get("default") == null);
            type.getProperties().add(p);
        }
    }

    private static void addEntries(DynamicObjectType type, JSONObject entries) {
        if (entries == null) {
            return;
        }
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            JSONObject ej = (JSONObject) e.getValue();
            DynamicObjectType item = new DynamicObjectType(e.getKey());
            item.getProperties().add(prop("id", "long", null));
            item.getProperties().add(prop("seq", "integer", null));
            boolean tree = ej.getBooleanValue("tree");
            if (tree) {
                item.getProperties().add(prop("pid", "long", null));
            }
            addFields(item, ej.getJSONObject("fields"));
            addEntries(item, ej.getJSONObject("entries"));
            type.getProperties().add(new EntryProp(e.getKey(), item, tree));
        }
    }

    private static FieldProp prop(String name, String fieldType, String entity) {
        if ("basedata".equals(fieldType)) {
            return new BasedataProp(name, entity);
        } else if ("mulbasedata".equals(fieldType)) {
            return new MulBasedataProp(name, entity);
        } else if ("date".equals(fieldType) || "datetime".equals(fieldType)) {
            return new DateTimeProp(name, fieldType);
        }
        return new FieldProp(name, fieldType);
    }
}
