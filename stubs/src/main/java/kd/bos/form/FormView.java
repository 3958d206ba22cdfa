// Stand-in for the platform: the view of a form: runs the plug-ins its metadata names and records what they did.
package kd.bos.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDException;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.ListView;
import kd.bos.mvc.form.FormDataModel;

public class FormView implements IFormView {
    private static final Map<String, FormView> PAGES = new ConcurrentHashMap<>();
    private static final AtomicLong PAGE_IDS = new AtomicLong();
    protected final FormShowParameter param;
    /** The id the metadata is read from (the form id, or the bill form id of a list). */
    protected final String formId;
    protected final JSONObject meta;
    protected final FormView parent;
    protected FormDataModel model;
    private final String pageId;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Map<String, Map<Integer, Boolean>> rowEnabled = new LinkedHashMap<>();
    private final Map<String, Boolean> mustInput = new LinkedHashMap<>();
    private final Map<String, LocaleString> captions = new LinkedHashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Set<FormShowParameter> closedForms = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<String> operations = new ArrayList<>();
    private final PageCache pageCache = new PageCache();
    private String formTitle;
    private boolean closed;

    public FormView(FormShowParameter param, FormView parent) {
        this(param, parent, param.getFormId());
    }

    protected FormView(FormShowParameter param, FormView parent, String metaId) {
        this.param = param;
        this.parent = parent;
        this.formId = metaId;
        this.meta = EntityMetadataCache.getFormJson(metaId);
        this.pageId = param.getPageId() != null ? param.getPageId() : "page" + PAGE_IDS.incrementAndGet();
        param.setPageId(pageId);
        PAGES.put(pageId, this);
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public static void clearPages() {
        PAGES.clear();
    }

    /** Opens the view: preOpenForm, initialize, registerListener, the data (new or loaded), then the bind events. */
    public void open() {
        boolean list = this instanceof ListView;
        JSONArray names = meta.getJSONArray(list ? "listPlugins" : "plugins");
        for (int i = 0; names != null && i < names.size(); i++) {
            try {
                AbstractFormPlugin p = (AbstractFormPlugin) Class.forName(names.getString(i)).newInstance();
                p.setView(this);
                plugins.add(p);
            } catch (ReflectiveOperationException e) {
                throw new KDException("cannot create plug-in " + names.getString(i), e);
            }
        }
        Object pk = param instanceof BaseShowParameter ? ((BaseShowParameter) param).getPkId() : null;
        if (param.getStatus() == null) {
            param.setStatus(pk == null && !list ? OperationStatus.ADDNEW : OperationStatus.VIEW);
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(this, param);
        fire(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            closed = true;
            return;
        }
        model = list ? null : new FormDataModel(this, EntityMetadataCache.getDataEntityType(formId));
        fire(AbstractFormPlugin::initialize);
        EventObject e = new EventObject(this);
        fire(p -> p.registerListener(e));
        if (list) {
            bind();
        } else if (pk != null) {
            load(pk);
        } else {
            model.createNewData();
            fire(p -> p.afterCreateNewData(e));
            bind();
        }
    }

    private void load(Object pk) {
        LoadDataEventArgs le = new LoadDataEventArgs(this);
        fire(p -> p.loadData(le));
        DynamicObject d = Store.load(formId, pk);
        if (d == null) {
            throw new KDException("no record " + pk + " of " + formId);
        }
        if (d.getDynamicObjectType() != model.getType()) {
            DynamicObject t = new DynamicObject(model.getType());
            for (IDataEntityProperty p : d.getDynamicObjectType().getProperties()) {
                if (t.containsProperty(p.getName())) {
                    t.set(p.getName(), d.getRaw(p.getName()));
                }
            }
            d = t;
        }
        model.setDataEntity(d);
        EventObject e = new EventObject(this);
        fire(p -> p.afterLoadData(e));
        bind();
    }

    /** beforeBindData, then afterBindData. */
    public void bind() {
        EventObject e = new EventObject(this);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            event.accept(p);
        }
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    @Override
    public FormDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            c = createControl(key);
            controls.put(key, c);
        }
        return (T) c;
    }

    protected Control createControl(String key) {
        JSONObject cs = meta.getJSONObject("controls");
        JSONObject cj = cs == null ? null : cs.getJSONObject(key);
        if (cj != null) {
            String t = cj.getString("type");
            JSONArray items = cj.getJSONArray("items");
            if ("tab".equals(t)) {
                return new Tab(key, this, items == null ? new ArrayList<>() : items.toJavaList(String.class));
            }
            return "vector".equals(t) ? new Vector(key, this) : "billlist".equals(t) ? new BillList(key, this) : new Control(key, this);
        }
        FieldProp p = model == null ? null : model.getProperty(key);
        if (p instanceof EntryProp) {
            return ((EntryProp) p).isTree() ? new TreeEntryGrid(key, this) : new EntryGrid(key, this);
        } else if (p instanceof MulBasedataProp) {
            return new MulBasedataEdit(key, this);
        } else if (p instanceof BasedataProp) {
            return new BasedataEdit(key, this);
        } else if (p != null) {
            String t = p.getFieldType();
            return "combo".equals(t) ? new ComboEdit(key, this)
                    : "integer".equals(t) || "long".equals(t) || "decimal".equals(t) ? new DecimalEdit(key, this) : new FieldEdit(key, this);
        }
        return new Control(key, this);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public FormView getParentView() {
        return parent;
    }

    /**
     * The platform returns a view of the page that has no plug-ins loaded. This stub instead
     * returns the same FormView object, plug-ins included, from a static map of every view built
     * since the last clearPages. It gives null for an unknown page id.
     */
    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return PAGES.get(pageId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return type.isInstance(model) ? (T) model : null;
    }

    @Override
    public String getEntityId() {
        String e = meta.getString("entity");
        return e == null || e.isEmpty() ? formId : e;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String k : keys) {
            visible.put(k, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String k : keys) {
            enabled.put(k, value);
        }
    }

    @Override
    public void setEnable(Boolean value, int row, String... keys) {
        for (String k : keys) {
            rowEnabled.computeIfAbsent(k, x -> new LinkedHashMap<>()).put(row, value);
        }
    }

    public void setMustInput(String key, boolean value) {
        mustInput.put(key, value);
    }

    /** Recorded visibility; true when never set. */
    public boolean isVisible(String key) {
        return !Boolean.FALSE.equals(visible.get(key));
    }

    public boolean isEnabled(String key) {
        return !Boolean.FALSE.equals(enabled.get(key));
    }

    /** The row's recorded state, else the field's. */
    public boolean isEnabled(String key, int row) {
        Map<Integer, Boolean> m = rowEnabled.get(key);
        Boolean b = m == null ? null : m.get(row);
        return b == null ? isEnabled(key) : b;
    }

    public boolean isMustInput(String key) {
        return Boolean.TRUE.equals(mustInput.get(key));
    }

    public Map<String, Boolean> getVisibleStates() {
        return visible;
    }

    public Map<String, Boolean> getEnabledStates() {
        return enabled;
    }

    public Map<String, Map<Integer, Boolean>> getRowEnabledStates() {
        return rowEnabled;
    }

    public Map<String, Boolean> getMustInputStates() {
        return mustInput;
    }

    @Override
    public OperationStatus getStatus() {
        return param.getStatus();
    }

    @Override
    public void setStatus(OperationStatus status) {
        param.setStatus(status);
    }

    @Override
    public void setFormTitle(LocaleString title) {
        formTitle = title == null ? null : title.getLocaleValue();
    }

    /** The title set by a plug-in, else the caption of the show parameter, else the metadata name. */
    public String getFormTitle() {
        return formTitle != null ? formTitle : param.getCaption() != null ? param.getCaption() : meta.getString("name");
    }

    public LocaleString getCaptionLocale(String key) {
        LocaleString c = captions.get(key);
        if (c == null) {
            FieldProp p = model == null ? null : model.getProperty(key);
            c = p != null && p.getDisplayName() != null ? p.getDisplayName() : new LocaleString(key);
        }
        return c;
    }

    public void setCaption(String key, LocaleString caption) {
        LocaleString c = new LocaleString();
        c.putAll(caption);
        captions.put(key, c);
    }

    public String getCaption(String key) {
        return getCaptionLocale(key).getLocaleValue();
    }

    public Map<String, LocaleString> getCaptions() {
        return captions;
    }

    /**
     * This is empty in this stub. The platform's updateView sends the model's current values to
     * the client so the page shows them. Here nothing is sent, and state is read back from the
     * model and the recorded maps instead.
     */
    @Override
    public void updateView() {
    }

    /**
     * This is also empty here, while the platform refreshes the one named control on the client.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void updateControlMetadata(String key, Map<String, Object> config) {
        Object text = config.get("text");
        if (text instanceof Map) {
            LocaleString c = new LocaleString();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) text).entrySet()) {
                c.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
            }
            captions.put(key, c);
        } else if (text != null) {
            captions.put(key, new LocaleString(text.toString()));
        }
    }

    @Override
    public void cacheFormShowParameter() {
    }

    /**
     * The platform opens the form this parameter describes. This stub only appends the parameter
     * to shownForms: it builds no child view and runs none of that form's plug-ins. A
     * closedCallBack therefore arrives only when closeShown or a child view's close is called.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public FormShowParameter getLastShownForm() {
        return shownForms.isEmpty() ? null : shownForms.get(shownForms.size() - 1);
    }

    public boolean isClosed(FormShowParameter shown) {
        return closedForms.contains(shown);
    }

    /**
     * Like the other notification methods below, this shows nothing, unlike the platform, which
     * displays the message on the client. The text is only appended to notifications with its kind
     * as a prefix.
     */
    @Override
    public void showErrorNotification(String message) {
        notifications.add("error:" + message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip:" + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success:" + message);
    }

    @Override
    public void showMessage(String message) {
        notifications.add("message:" + message);
    }

    /** Every notification and message, each "tip:", "error:", "success:" or "message:" + text. */
    public List<String> getNotifications() {
        return notifications;
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm("", message, options, ConfirmTypes.Default, listener, null, null);
    }

    /**
     * The platform displays a confirm box and calls the listener back once the user answers. This
     * stub only records the message, listener and custom value, and ignores the title, type,
     * options and button names. The callback runs only when answerConfirm is called.
     */
    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes types,
                            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        confirms.add(new Confirm(message, listener, customValue));
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    /** Answers the newest unanswered confirm: confirmCallBack on the plug-in its listener names. */
    public Confirm answerConfirm(MessageBoxResult result) {
        for (int i = confirms.size() - 1; i >= 0; i--) {
            Confirm c = confirms.get(i);
            if (!c.answered) {
                c.answered = true;
                ConfirmCallBackListener l = c.listener;
                MessageBoxClosedEvent e = new MessageBoxClosedEvent(this, l == null ? null : l.getCallBackId(), result, c.customValue);
                for (AbstractFormPlugin p : targets(l == null ? null : l.getPlugin(), l == null ? null : l.getTypeName())) {
                    p.confirmCallBack(e);
                }
                return c;
            }
        }
        throw new KDException("no confirm to answer on " + formId);
    }

    private List<AbstractFormPlugin> targets(Object plugin, String className) {
        List<AbstractFormPlugin> t = new ArrayList<>();
        if (plugin instanceof AbstractFormPlugin) {
            t.add((AbstractFormPlugin) plugin);
        } else {
            for (AbstractFormPlugin p : plugins) {
                if (p.getPluginName().equals(className)) {
                    t.add(p);
                }
            }
        }
        return t;
    }

    /** closedCallBack on the plug-in the CloseCallBack names. */
    private void fireClosedCallBack(CloseCallBack cb, Object returnData) {
        if (cb != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(this, cb.getActionId(), returnData);
            for (AbstractFormPlugin p : targets(cb.getPlugin(), cb.getClassName())) {
                p.closedCallBack(e);
            }
        }
    }

    /** Closes the newest shown form not yet closed, with the return data. */
    public FormShowParameter closeShown(Object returnData) {
        for (int i = shownForms.size() - 1; i >= 0; i--) {
            if (!closedForms.contains(shownForms.get(i))) {
                return closeShown(shownForms.get(i), returnData);
            }
        }
        throw new KDException("no shown form to close on " + formId);
    }

    public FormShowParameter closeShown(FormShowParameter shown, Object returnData) {
        closedForms.add(shown);
        for (FormView c : children) {
            if (c.param == shown && !c.closed) {
                c.closed = true;
                MutexHelper.release(c);
            }
        }
        fireClosedCallBack(shown.getCloseCallBack(), returnData);
        return shown;
    }

    /** Closes this view; its parent gets closedCallBack with the return data. */
    public void close(Object returnData) {
        closed = true;
        MutexHelper.release(this);
        if (parent != null && !parent.closedForms.contains(param)) {
            parent.closeShown(param, returnData);
        }
    }

    /**
     * The platform runs the full operation configured for the form, including its validations.
     * Here runOperation fires only the form plug-ins' before and after events. Its work step
     * handles just save, delete, enable, disable, refresh, newentry and deleteentry, so any other
     * operation type succeeds without doing anything.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        return runOperation(operateKey, null);
    }

    /** The toolbar whose metadata "items" hold the item, or null. */
    public String toolbarOf(String itemKey) {
        JSONObject controls = meta.getJSONObject("controls");
        if (controls != null) {
            for (String key : controls.keySet()) {
                JSONArray items = controls.getJSONObject(key).getJSONArray("items");
                if ("toolbar".equals(controls.getJSONObject(key).getString("type")) && items != null && items.contains(itemKey)) {
                    return key;
                }
            }
        }
        return null;
    }

    /** The operation the metadata "operations" (list of keys, or item key to operation key) gives a toolbar item. */
    public String operationOf(String itemKey) {
        Object ops = meta.get("operations");
        if (ops instanceof JSONObject) {
            return ((JSONObject) ops).getString(itemKey);
        }
        return ops instanceof JSONArray && ((JSONArray) ops).contains(itemKey) ? itemKey : null;
    }

    /** beforeDoOperation, the plain work of the key, afterDoOperation (not after a cancel). */
    public OperationResult runOperation(String key, OperateOption option) {
        operations.add(key);
        ListSelectedRowCollection sel = selectedRows();
        FormOperate op = key.startsWith("donothing") ? new Donothing(key, option, this, sel) : new FormOperate(key, option, this, sel);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        fire(p -> p.beforeDoOperation(before));
        OperationResult r = new OperationResult();
        if (before.isCancel()) {
            r.setSuccess(false);
            r.setMessage("cancelled");
            return r;
        }
        try {
            work(op, r);
        } catch (KDException ex) {
            r.setSuccess(false);
            r.setMessage(ex.getMessage());
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, key, r);
        fire(p -> p.afterDoOperation(after));
        return r;
    }

    protected ListSelectedRowCollection selectedRows() {
        return null;
    }

    protected void work(FormOperate op, OperationResult r) {
        String key = typeOf(op.getOperateKey());
        DynamicObject d = model.getDataEntity();
        boolean stored = !"dynamic".equals(model.getType().getKind());
        switch (key) {
            case "save":
                checkMustInput();
                if (stored) {
                    r.getSuccessPkIds().add(Store.save(d));
                    param.setStatus(OperationStatus.VIEW);
                    model.setDataChanged(false);
                }
                break;
            case "delete":
                if (!Store.delete(formId, d.getPkValue())) {
                    throw new KDException("record not stored");
                }
                r.getSuccessPkIds().add(d.getPkValue());
                break;
            case "enable":
            case "disable":
                d.set("enable", "enable".equals(key) ? "1" : "0");
                r.getSuccessPkIds().add(Store.save(d));
                break;
            case "refresh":
                if (Store.exists(formId, d.getPkValue())) {
                    load(d.getPkValue());
                }
                break;
            case "newentry":
                model.createNewEntryRow(entryOf(op));
                break;
            case "deleteentry":
                String entry = entryOf(op);
                model.deleteEntryRows(entry, ((EntryGrid) getControl(entry)).getSelectRows());
                break;
            default:
        }
    }

    /** The type the metadata "operationTypes" gives an operation key (e.g. a save-type key: "save"), else the key itself. */
    protected String typeOf(String key) {
        JSONObject types = meta.getJSONObject("operationTypes");
        String type = types == null ? null : types.getString(key);
        return type == null ? key : type;
    }

    /** A save-type operation is refused while a header field set must-input is empty. */
    private void checkMustInput() {
        for (Map.Entry<String, Boolean> e : mustInput.entrySet()) {
            if (!e.getValue() || model.getEntryOf(e.getKey()) != null) {
                continue;
            }
            Object v = model.getValue(e.getKey());
            if (v == null || "".equals(v) || v instanceof Collection && ((Collection<?>) v).isEmpty()) {
                String message = "请填写“" + getCaption(e.getKey()) + "”。";
                showErrorNotification(message);
                throw new KDException(message);
            }
        }
    }

    /** The entry of newentry/deleteentry: option variable "entryKey", else the first entry of the form. */
    private String entryOf(FormOperate op) {
        String e = op.getOption().getVariableValue("entryKey");
        if (e != null) {
            return e;
        }
        for (IDataEntityProperty p : model.getType().getProperties()) {
            if (p instanceof EntryProp) {
                return p.getName();
            }
        }
        throw new KDException("no entry in " + formId);
    }

    public List<String> getInvokedOperations() {
        return operations;
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + formId + ", " + pageId + ")";
    }

    /** A confirm the view showed. */
    public static class Confirm {
        private final String message;
        private final ConfirmCallBackListener listener;
        private final String customValue;
        private boolean answered;

        Confirm(String message, ConfirmCallBackListener listener, String customValue) {
            this.message = message;
            this.listener = listener;
            this.customValue = customValue;
        }

        public String getCallBackId() {
            return listener == null ? null : listener.getCallBackId();
        }

        @Override
        public String toString() {
            return message + " -> " + getCallBackId() + (customValue == null ? "" : " " + customValue) + (answered ? " (answered)" : "");
        }
    }

    static class PageCache implements IPageCache {
        private final Map<String, String> map = new LinkedHashMap<>();

        @Override
        public String get(String key) {
            return map.get(key);
        }

        @Override
        public void put(String key, String value) {
            map.put(key, value);
        }

        @Override
        public void remove(String key) {
            map.remove(key);
        }

        @Override
        public Map<String, String> getAll() {
            return map;
        }

        @Override
        public String toString() {
            return map.toString();
        }
    }
}
