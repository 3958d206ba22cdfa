// Stand-in for the platform: the host doing the user's and the platform's part (opens forms and lists by id with their plug-ins, drives them, reads back what they did); all static.
package kd.bos.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.mvc.form.FormDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.userconfig.GridConfigDAO;

public final class Host {
    private Host() {
    }

    /** Clears the host's state (mutexes, permission grants, grid configs, pages); the Store is cleared by Store.clear(). */
    public static void reset() {
        MutexHelper.clear();
        PermissionServiceHelper.clear();
        GridConfigDAO.clear();
        FormView.clearPages();
    }

    /** Opens a new record of the form (status ADDNEW). */
    public static FormView open(String formId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return open(p, null);
    }

    /** Opens the stored record of the form (status VIEW). */
    public static FormView open(String formId, Object pk) {
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId(formId);
        p.setPkId(pk);
        return open(p, null);
    }

    /** Opens a form (status, BaseShowParameter pk, custom params as given) or, for a ListShowParameter, a list. */
    public static FormView open(FormShowParameter param, IFormView parent) {
        FormView v = param instanceof ListShowParameter ? new ListView((ListShowParameter) param, (FormView) parent) : new FormView(param, (FormView) parent);
        v.open();
        return v;
    }

    public static ListView openList(String billFormId) {
        return openList(billFormId, null, null);
    }

    public static ListView openList(String billFormId, Map<String, Object> customParams, IFormView parent) {
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId(billFormId);
        if (customParams != null) {
            p.getCustomParams().putAll(customParams);
        }
        return (ListView) open(p, parent);
    }

    /** Sets a value as the user does (header field, or the focused row of an entry field). */
    public static void setValue(FormView v, String key, Object value) {
        v.getModel().setValue(key, value);
    }

    public static void setValue(FormView v, String key, Object value, int row) {
        v.getModel().setValue(key, value, row);
    }

    public static void setValue(FormView v, String key, Object value, int row, int parentRow) {
        v.getModel().setValue(key, value, row, parentRow);
    }

    /** click(EventObject) on the listeners of the control. */
    public static void click(FormView v, String key) {
        Control c = v.getControl(key);
        EventObject e = new EventObject(c);
        for (ClickListener l : new ArrayList<>(c.getClickListeners())) {
            l.click(e);
        }
    }

    public static OperationResult itemClick(FormView v, String itemKey) {
        return itemClick(v, itemKey, null);
    }

    /**
     * beforeItemClick, itemClick (unless cancelled), then the item's operation if the metadata "operations" names one;
     * returns the operation's result, null when none ran.
     */
    public static OperationResult itemClick(FormView v, String itemKey, String toolbarKey) {
        String toolbar = toolbarKey == null ? v.toolbarOf(itemKey) : toolbarKey;
        Object src = toolbar == null ? v : v.getControl(toolbar);
        List<Object> listeners = toolbar == null ? new ArrayList<>(v.getPlugins()) : v.getControl(toolbar).getItemClickListeners();
        BeforeItemClickEvent b = new BeforeItemClickEvent(src, itemKey);
        v.fire(p -> {
            if (listeners.contains(p)) {
                p.beforeItemClick(b);
            }
        });
        if (b.isCancel()) {
            return null;
        }
        ItemClickEvent e = new ItemClickEvent(src, itemKey);
        v.fire(p -> {
            if (listeners.contains(p)) {
                p.itemClick(e);
            }
        });
        String op = v.operationOf(itemKey);
        return op == null ? null : v.runOperation(op, null);
    }

    public static OperationResult doOperation(FormView v, String opKey) {
        return v.runOperation(opKey, null);
    }

    public static OperationResult doOperation(FormView v, String opKey, OperateOption option) {
        return v.runOperation(opKey, option);
    }

    /** Focuses and selects the row, then entryRowClick on the row-click listeners. */
    public static void rowClick(FormView v, String entryKey, int row) {
        ((EntryGrid) v.getControl(entryKey)).entryRowClick(row);
    }

    public static void selectRows(FormView v, String entryKey, int... rows) {
        ((EntryGrid) v.getControl(entryKey)).selectRows(rows);
    }

    public static void selectTab(FormView v, String tabKey, String pageKey) {
        Tab t = v.getControl(tabKey);
        t.activeTab(pageKey);
        TabSelectEvent e = new TabSelectEvent(t, pageKey);
        for (TabSelectListener l : new ArrayList<>(t.getTabSelectListeners())) {
            l.tabSelected(e);
        }
    }

    public static ListShowParameter f7(FormView v, String fieldKey) {
        return f7(v, fieldKey, -1, null);
    }

    public static ListShowParameter f7(FormView v, String fieldKey, int row) {
        return f7(v, fieldKey, row, null);
    }

    /**
     * Opens the lookup list of a base-data field (row: the entry row, -1 header/focused; typedText: null = by the
     * button, else typed into the field): beforeF7Select, then the custom filters join the list filters. Null when cancelled.
     */
    public static ListShowParameter f7(FormView v, String fieldKey, int row, String typedText) {
        FormDataModel m = v.getModel();
        FieldProp p = m.getProperty(fieldKey);
        String base = baseOf(p);
        if (base == null) {
            throw new KDException(fieldKey + " is not a base-data field");
        }
        String entry = m.getEntryOf(fieldKey);
        if (entry != null && row >= 0) {
            ((EntryGrid) v.getControl(entry)).getEntryState().setFocusRow(row);
        }
        ListShowParameter lp = new ListShowParameter();
        lp.setBillFormId(base);
        lp.setFormId(FormMetadataCache.getListFormConfig(base).getF7ListFormId());
        lp.setLookUp(true);
        lp.setMultiSelect(p instanceof MulBasedataProp);
        lp.getOpenStyle().setShowType(ShowType.Modal);
        BasedataEdit edit = v.getControl(fieldKey);
        edit.setSearchFilter(typedText == null ? null
                : new QFilter("number", "like", "%" + typedText + "%").or(new QFilter("name", "like", "%" + typedText + "%")));
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, p, lp, row, typedText == null ? "click" : "getLookUpList");
        for (BeforeF7SelectListener l : new ArrayList<>(edit.getBeforeF7SelectListeners())) {
            l.beforeF7Select(e);
        }
        if (e.isCancel()) {
            return null;
        }
        lp.getListFilterParameter().getQFilters().addAll(e.getCustomQFilters());
        if (edit.getSearchFilter() != null) {
            lp.getListFilterParameter().getQFilters().add(edit.getSearchFilter());
        }
        return lp;
    }

    /** The records a lookup list (or list parameter) shows: the Store's records of its entity passing its filters. */
    public static List<DynamicObject> lookup(ListShowParameter p) {
        return Store.query(p.getBillFormId(), p.getListFilterParameter().all().toArray(new QFilter[0]));
    }

    /** f7, then picks these records (each must be in the lookup list), sets the field, afterF7Select. */
    public static void pickF7(FormView v, String fieldKey, int row, Object... pks) {
        ListShowParameter lp = f7(v, fieldKey, row);
        if (lp == null) {
            return;
        }
        Set<String> listed = new HashSet<>();
        for (DynamicObject d : lookup(lp)) {
            listed.add(Values.toStr(d.getPkValue()));
        }
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        for (Object pk : pks) {
            if (!listed.contains(Values.toStr(pk))) {
                throw new KDException("record " + pk + " is not in the lookup list of " + fieldKey + ": " + lp);
            }
            picked.add(new ListSelectedRow(pk));
        }
        FormDataModel m = v.getModel();
        m.setValue(fieldKey, m.getProperty(fieldKey) instanceof MulBasedataProp ? pks : pks.length == 0 ? null : pks[0], row);
        BasedataEdit edit = v.getControl(fieldKey);
        AfterF7SelectEvent a = new AfterF7SelectEvent(edit, picked);
        for (AfterF7SelectListener l : new ArrayList<>(edit.getAfterF7SelectListeners())) {
            l.afterF7Select(a);
        }
    }

    /** Return data of a lookup list: the rows of these pks. */
    public static ListSelectedRowCollection rows(Object... pks) {
        ListSelectedRowCollection c = new ListSelectedRowCollection();
        for (Object pk : pks) {
            c.add(new ListSelectedRow(pk));
        }
        return c;
    }

    /** Closes the newest form the view showed (not yet closed): closedCallBack on the plug-in its CloseCallBack names. */
    public static FormShowParameter closeShown(FormView v, Object returnData) {
        return v.closeShown(returnData);
    }

    /** Closes an opened view; its parent gets closedCallBack. */
    public static void close(FormView view, Object returnData) {
        view.close(returnData);
    }

    /** Closes the newest task progress form the view showed, returning {"taskinfo": TaskInfo json}. */
    public static FormShowParameter closeTaskForm(FormView v) {
        List<FormShowParameter> shown = v.getShownForms();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Object info = shown.get(i).getCustomParam("taskinfo");
            if (info != null && !v.isClosed(shown.get(i))) {
                Map<String, Object> data = new HashMap<>();
                data.put("taskinfo", info);
                return v.closeShown(shown.get(i), data);
            }
        }
        throw new KDException("no task form to close on " + v);
    }

    /** Answers the newest unanswered confirm: confirmCallBack on the plug-in its listener names. */
    public static FormView.Confirm answerConfirm(FormView v, MessageBoxResult result) {
        return v.answerConfirm(result);
    }

    public static void listPage(ListView lv, int start, int limit) {
        lv.loadData(start, limit);
    }

    public static void selectListRows(ListView lv, Object... pks) {
        lv.select(pks);
    }

    public static void hyperlink(ListView lv, String fieldKey, Object pk) {
        lv.hyperlink(fieldKey, pk);
    }

    /**
     * Entry import: beforeImportEntry with the map of entry key to rows, then each row written into its entry (under
     * the focused parent row for a nested entry; base data by pk, {"id":..} or {"number":..}), then a new bind.
     */
    public static void importEntry(FormView v, Map<String, List<ImportEntryData>> data) {
        BeforeImportEntryEventArgs a = new BeforeImportEntryEventArgs(data);
        v.fire(p -> p.beforeImportEntry(a));
        if (a.isCancel()) {
            return;
        }
        FormDataModel m = v.getModel();
        m.beginInit();
        try {
            for (Map.Entry<String, List<ImportEntryData>> e : data.entrySet()) {
                for (ImportEntryData d : e.getValue()) {
                    int r = m.appendRow(e.getKey());
                    for (Map.Entry<String, Object> f : d.getData().entrySet()) {
                        if (e.getKey().equals(m.getEntryOf(f.getKey()))) {
                            m.setValue(f.getKey(), importValue(m.getProperty(f.getKey()), f.getValue()), r);
                        }
                    }
                }
            }
        } finally {
            m.endInit();
        }
        v.bind();
    }

    /** Record import: initImportData, then per row not cancelled a new record with its header values, afterImportData, saved. */
    public static InitImportDataEventArgs importData(FormView v, List<Map<String, Object>> rows) {
        InitImportDataEventArgs a = new InitImportDataEventArgs(v, rows);
        v.fire(p -> p.initImportData(a));
        FormDataModel m = v.getModel();
        DynamicObject keep = m.getDataEntity();
        try {
            for (int i = 0; i < rows.size(); i++) {
                if (a.getCancelMessages().containsKey(i)) {
                    continue;
                }
                m.createNewData();
                m.beginInit();
                for (Map.Entry<String, Object> f : rows.get(i).entrySet()) {
                    FieldProp p = m.getProperty(f.getKey());
                    if (p != null && !(p instanceof EntryProp) && m.getEntryOf(f.getKey()) == null) {
                        m.setValue(f.getKey(), importValue(p, f.getValue()));
                    }
                }
                m.endInit();
                ImportDataEventArgs e = new ImportDataEventArgs(v, rows.get(i));
                v.fire(p -> p.afterImportData(e));
                Store.save(m.getDataEntity());
            }
        } finally {
            m.setDataEntity(keep);
        }
        return a;
    }

    private static String baseOf(FieldProp p) {
        return p instanceof MulBasedataProp ? ((MulBasedataProp) p).getBaseEntityId()
                : p instanceof BasedataProp ? ((BasedataProp) p).getBaseEntityId() : null;
    }

    private static Object importValue(FieldProp p, Object v) {
        String base = baseOf(p);
        if (base == null) {
            return v;
        } else if (v instanceof Collection) {
            List<Object> pks = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                Object pk = refPk(base, o);
                if (pk != null) {
                    pks.add(pk);
                }
            }
            return pks;
        }
        return refPk(base, v);
    }

    private static Object refPk(String base, Object v) {
        if (!(v instanceof Map)) {
            return v;
        }
        Map<?, ?> m = (Map<?, ?>) v;
        if (m.get("id") != null || m.get("number") == null) {
            return m.get("id");
        }
        List<DynamicObject> found = Store.query(base, new QFilter("number", "=", m.get("number")));
        return found.isEmpty() ? null : found.get(0).getPkValue();
    }

    /** The view state as text: values and entries (or list rows), states, notifications, confirms, forms shown, operations. */
    public static String describe(FormView v) {
        StringBuilder sb = new StringBuilder();
        sb.append(v instanceof ListView ? "list " : "form ").append(v.getEntityId()).append(" [").append(v.getStatus())
                .append("] ").append(v.getFormTitle()).append('\n');
        if (v.getModel() != null) {
            dump(sb, v.getModel().getDataEntity(), "  ", "values: ");
        }
        if (v instanceof ListView) {
            ListView lv = (ListView) v;
            sb.append("rows: ").append(lv.getPageData().size()).append(" of ").append(lv.getDataCount()).append('\n');
            for (int i = 0; i < lv.getCells().size(); i++) {
                DynamicObject row = lv.getPageData().get(i);
                Object cells = lv.getCells().get(i).isEmpty() && row.containsProperty("name") ? show(row.get("name")) : lv.getCells().get(i);
                sb.append("  ").append(row.getPkValue()).append(' ').append(cells).append('\n');
            }
        }
        line(sb, "hidden", keys(v.getVisibleStates(), false));
        line(sb, "shown", keys(v.getVisibleStates(), true));
        line(sb, "disabled", keys(v.getEnabledStates(), false));
        line(sb, "enabled", keys(v.getEnabledStates(), true));
        Map<String, List<String>> rowStates = new LinkedHashMap<>();
        for (Map.Entry<String, Map<Integer, Boolean>> e : v.getRowEnabledStates().entrySet()) {
            for (Map.Entry<Integer, Boolean> r : e.getValue().entrySet()) {
                rowStates.computeIfAbsent((r.getValue() ? "enabled" : "disabled") + " in row " + r.getKey(), k -> new ArrayList<>()).add(e.getKey());
            }
        }
        for (Map.Entry<String, List<String>> e : rowStates.entrySet()) {
            line(sb, e.getKey(), String.join(", ", e.getValue()));
        }
        line(sb, "must input", keys(v.getMustInputStates(), true));
        line(sb, "captions", v.getCaptions().isEmpty() ? null : v.getCaptions().toString());
        line(sb, "notifications", v.getNotifications().isEmpty() ? null : v.getNotifications().toString());
        line(sb, "confirms", v.getConfirms().isEmpty() ? null : v.getConfirms().toString());
        line(sb, "forms shown", v.getShownForms().isEmpty() ? null : v.getShownForms().toString());
        line(sb, "operations", v.getInvokedOperations().isEmpty() ? null : v.getInvokedOperations().toString());
        line(sb, "page cache", v.getPageCache().getAll().isEmpty() ? null : v.getPageCache().getAll().toString());
        return sb.toString();
    }

    private static String keys(Map<String, Boolean> states, boolean value) {
        List<String> ks = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : states.entrySet()) {
            if (Boolean.valueOf(value).equals(e.getValue())) {
                ks.add(e.getKey());
            }
        }
        return ks.isEmpty() ? null : String.join(", ", ks);
    }

    private static void line(StringBuilder sb, String label, String text) {
        if (text != null) {
            sb.append(label).append(": ").append(text).append('\n');
        }
    }

    private static void dump(StringBuilder sb, DynamicObject d, String indent, String head) {
        List<String> vals = new ArrayList<>();
        for (IDataEntityProperty p : d.getDynamicObjectType().getProperties()) {
            if (!(p instanceof EntryProp)) {
                String s = show(p instanceof BasedataProp ? d.get(p.getName()) : d.getRaw(p.getName()));
                if (s != null) {
                    vals.add(p.getName() + "=" + s);
                }
            }
        }
        sb.append(head).append(String.join(", ", vals)).append('\n');
        for (IDataEntityProperty p : d.getDynamicObjectType().getProperties()) {
            DynamicObjectCollection rows = p instanceof EntryProp ? d.getDynamicObjectCollection(p.getName()) : null;
            if (rows != null && !rows.isEmpty()) {
                sb.append(indent).append(p.getName()).append(": ").append(rows.size()).append(" rows\n");
                for (int i = 0; i < rows.size(); i++) {
                    dump(sb, rows.get(i), indent + "    ", indent + "  [" + i + "] ");
                }
            }
        }
    }

    private static String show(Object v) {
        if (v == null || "".equals(v) || Boolean.FALSE.equals(v) || v instanceof Number && ((Number) v).doubleValue() == 0) {
            return null;
        } else if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            String name = o.containsProperty("name") ? o.getString("name") : null;
            return o.getPkValue() + (name == null || name.isEmpty() ? "" : "(" + name + ")");
        } else if (v instanceof Collection) {
            List<Object> items = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                items.add(o instanceof DynamicObject && ((DynamicObject) o).containsProperty("fbasedataid")
                        ? show(((DynamicObject) o).get("fbasedataid")) : o);
            }
            return items.isEmpty() ? null : items.toString();
        } else if (v instanceof LocaleString) {
            String s = ((LocaleString) v).getLocaleValue();
            return s == null || s.isEmpty() ? null : s;
        } else if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        }
        return v.toString();
    }

    /** {@code <formId> <seed.json> [pk|list]}: seeds the Store, opens the record (pk), a new record, or the list, and prints the view. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: Host <formId> <seed.json> [pk|list]");
            System.exit(2);
        }
        Store.seed(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        FormView v = args.length < 3 ? open(args[0]) : "list".equals(args[2]) ? openList(args[0])
                : open(args[0], args[2].matches("-?\\d+") ? (Object) Long.valueOf(args[2]) : args[2]);
        System.out.print(describe(v));
    }
}
