// Stand-in for the platform: the data model of a form: the data entity, entry rows under the focused parent rows, value changes and their events.
package kd.bos.mvc.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDException;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.host.Store;
import kd.bos.host.Values;

public class FormDataModel extends AbstractFormDataModel {
    private final FormView view;
    private final MainEntityType type;
    private final Map<String, FieldProp> props = new HashMap<>();
    /** Field or entry key to the key of the entry that holds it ("" = header). */
    private final Map<String, String> owners = new HashMap<>();
    private DynamicObject data;
    private int init;
    private boolean changed;

    public FormDataModel(FormView view, MainEntityType type) {
        this.view = view;
        this.type = type;
        index(type, "");
    }

    private void index(DynamicObjectType t, String entry) {
        for (IDataEntityProperty p : t.getProperties()) {
            if (!props.containsKey(p.getName())) {
                props.put(p.getName(), (FieldProp) p);
                owners.put(p.getName(), entry);
            }
        }
        for (IDataEntityProperty p : t.getProperties()) {
            if (p instanceof EntryProp) {
                index(((EntryProp) p).getItemType(), p.getName());
            }
        }
    }

    public MainEntityType getType() {
        return type;
    }

    public FieldProp getProperty(String key) {
        return props.get(key);
    }

    /** The entry that holds the field or entry; null for the header. */
    public String getEntryOf(String key) {
        String e = owners.get(key);
        return e == null || e.isEmpty() ? null : e;
    }

    private FieldProp need(String key) {
        FieldProp p = props.get(key);
        if (p == null) {
            throw new KDException("no field or entry " + key + " in " + type.getName());
        }
        return p;
    }

    public void createNewData() {
        setDataEntity(new DynamicObject(type));
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
        this.changed = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * The includeEntry argument is ignored in this stub, which always returns the whole entity; on
     * the platform, passing true makes sure that entry rows loaded page by page are included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    private EntryGrid grid(String entry) {
        return view.getControl(entry);
    }

    private int focus(String entry) {
        return grid(entry).getEntryState().getFocusRow();
    }

    /** The rows of an entry; a nested entry's rows are those under the given parent row (-1: the focused one). */
    private DynamicObjectCollection rows(String entry, int parentRow) {
        FieldProp p = need(entry);
        if (!(p instanceof EntryProp)) {
            throw new KDException(entry + " is not an entry of " + type.getName());
        }
        String parent = getEntryOf(entry);
        if (parent == null) {
            return data.getDynamicObjectCollection(entry);
        }
        DynamicObjectCollection prs = rows(parent, -1);
        int pr = parentRow >= 0 ? parentRow : focus(parent);
        return pr >= 0 && pr < prs.size() ? prs.get(pr).getDynamicObjectCollection(entry)
                : new DynamicObjectCollection(((EntryProp) p).getItemType(), null);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        FieldProp p = need(key);
        String e = getEntryOf(key);
        if (e == null) {
            return p instanceof EntryProp ? rows(key, -1) : data.get(key);
        }
        DynamicObjectCollection rs = rows(e, -1);
        int r = row >= 0 ? row : focus(e);
        return r < 0 ? null : rs.get(r).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        setValue(key, value, row, -1);
    }

    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        FieldProp p = need(key);
        String e = getEntryOf(key);
        DynamicObject owner = data;
        int r = 0;
        int pr = -1;
        if (e != null) {
            String parent = getEntryOf(e);
            if (parent != null) {
                pr = parentRow >= 0 ? parentRow : focus(parent);
            }
            r = row >= 0 ? row : focus(e);
            DynamicObjectCollection rs = rows(e, pr);
            if (r < 0 || r >= rs.size()) {
                throw new KDException("no row " + r + " in " + e + (pr >= 0 ? " under row " + pr : ""));
            }
            owner = rs.get(r);
        }
        Object old = owner.get(key);
        if (p instanceof MulBasedataProp) {
            MulBasedataDynamicObjectCollection copy = new MulBasedataDynamicObjectCollection(((MulBasedataProp) p).getItemType(), null);
            for (DynamicObject o : (DynamicObjectCollection) old) {
                copy.add(o.copy());
            }
            old = copy;
        }
        owner.set(key, value);
        changed = true;
        Object now = owner.get(key);
        if (init == 0 && !same(old, now)) {
            ChangeData[] cs = {new ChangeData(owner, old, now, r, pr)};
            PropertyChangedArgs args = new PropertyChangedArgs(this, p, cs);
            view.fire(pl -> pl.propertyChanged(args));
        }
    }

    private static boolean same(Object a, Object b) {
        Object x = cmp(a);
        Object y = cmp(b);
        if (x instanceof BigDecimal && y instanceof BigDecimal) {
            return ((BigDecimal) x).compareTo((BigDecimal) y) == 0;
        }
        return Objects.equals(x, y);
    }

    private static Object cmp(Object v) {
        if (v instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                boolean mul = o instanceof DynamicObject && ((DynamicObject) o).containsProperty("fbasedataid");
                l.add(mul ? Values.norm(((DynamicObject) o).getRaw("fbasedataid")) : o);
            }
            return l;
        } else if (v instanceof LocaleString) {
            return new HashMap<>((LocaleString) v);
        }
        Object n = Values.norm(v);
        return "".equals(n) ? null : n;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return rows(entryKey, -1);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        return rows(entryKey, -1).get(row);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row, int parentRow) {
        return rows(entryKey, parentRow).get(row);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return rows(entryKey, -1).size();
    }

    /** Appends an empty row (no event); a nested entry gets it under the focused parent row. */
    public int appendRow(String entryKey) {
        DynamicObjectCollection rs = rows(entryKey, -1);
        if (rs.getParent() == null) {
            throw new KDException("no parent row for a new row of " + entryKey);
        }
        DynamicObject row = rs.addNew();
        row.set("seq", rs.size());
        changed = true;
        return rs.size() - 1;
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return batchCreateNewEntryRow(entryKey, 1)[0];
    }

    private int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] idx = new int[count];
        for (int i = 0; i < count; i++) {
            idx[i] = appendRow(entryKey);
        }
        afterAddRow(entryKey, idx);
        return idx;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values) {
        int[] idx = new int[values.getCount()];
        DynamicObjectCollection rs = rows(entryKey, -1);
        for (int i = 0; i < idx.length; i++) {
            idx[i] = appendRow(entryKey);
            for (int c = 0; c < values.getFields().size(); c++) {
                rs.get(idx[i]).set(values.getFields().get(c), values.getValue(i, c));
            }
        }
        afterAddRow(entryKey, idx);
        return idx;
    }

    private void afterAddRow(String entryKey, int[] idx) {
        DynamicObjectCollection rs = rows(entryKey, -1);
        RowDataEntity[] rows = new RowDataEntity[idx.length];
        for (int i = 0; i < idx.length; i++) {
            rows[i] = new RowDataEntity(idx[i], rs.get(idx[i]));
        }
        AfterAddRowEventArgs args = new AfterAddRowEventArgs(this, (EntryProp) props.get(entryKey), rows);
        view.fire(p -> p.afterAddRow(args));
    }

    /**
     * This stub raises no delete-row plug-in events, while the platform's deleteEntryRows raises
     * them around the removal.
     */
    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection rs = rows(entryKey, -1);
        int[] s = rows.clone();
        Arrays.sort(s);
        for (int i = s.length - 1; i >= 0; i--) {
            if (s[i] >= 0 && s[i] < rs.size() && (i == s.length - 1 || s[i] != s[i + 1])) {
                rs.remove(s[i]);
            }
        }
        grid(entryKey).getEntryState().reset();
        changed = true;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        rows(entryKey, -1).clear();
        grid(entryKey).getEntryState().reset();
        // per-row enable states belong to the rows: those of this entry's and its nested entries' fields go with them
        view.getRowEnabledStates().keySet().removeIf(k -> inEntry(k, entryKey));
        changed = true;
    }

    private boolean inEntry(String key, String entryKey) {
        for (String e = getEntryOf(key); e != null; e = getEntryOf(e)) {
            if (e.equals(entryKey)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init = Math.max(0, init - 1);
    }

    /**
     * The body is empty in this stub, so the rows passed in are not written back to any entry
     * cache as the platform does.
     */
    @Override
    public void updateEntryCache(DynamicObjectCollection rows) {
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    /** Replaces base-data references of the rows by the stored records. */
    public void fillReferenceData(Object[] rows, DynamicObjectType rowType) {
        for (Object o : rows) {
            DynamicObject row = (DynamicObject) o;
            for (IDataEntityProperty p : rowType.getProperties()) {
                if (p instanceof BasedataProp) {
                    Object raw = row.getRaw(p.getName());
                    Object pk = raw instanceof DynamicObject ? ((DynamicObject) raw).getPkValue() : raw;
                    DynamicObject ref = pk == null ? null : Store.load(((BasedataProp) p).getBaseEntityId(), pk);
                    if (ref != null) {
                        row.set(p.getName(), ref);
                    }
                }
            }
        }
    }
}
