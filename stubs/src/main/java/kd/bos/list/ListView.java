// Stand-in for the platform: the view of a list: filters, data provider, cell formatting, selection, hyperlinks, list operations.
package kd.bos.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.entity.list.column.IntegerColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.host.Store;
import kd.bos.host.Values;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView {
    private final ListShowParameter listParam;
    private final List<AbstractColumnDesc> columns = new ArrayList<>();
    private final List<Map<String, Object>> cells = new ArrayList<>();
    private ListDataProvider provider;
    private DynamicObjectCollection pageData = new DynamicObjectCollection();
    private long dataCount;
    private int start;
    private int limit = 20;
    private ListSelectedRowCollection selected = new ListSelectedRowCollection();

    public ListView(ListShowParameter param, FormView parent) {
        super(param, parent, param.getBillFormId());
        this.listParam = param;
        JSONArray cols = meta.getJSONArray("listColumns");
        for (int i = 0; cols != null && i < cols.size(); i++) {
            JSONObject c = cols.getJSONObject(i);
            String key = c.getString("key");
            String type = c.getString("type");
            columns.add("integer".equals(type) ? new IntegerColumnDesc(key, c.getString("fieldKey"))
                    : "dynamictext".equals(type) ? new DynamicTextColumnDesc(key, c.getString("fieldKey"))
                    : new AbstractColumnDesc(key, c.getString("fieldKey")));
        }
    }

    @Override
    protected Control createControl(String key) {
        return "billlistap".equals(key) ? new BillList(key, this) : super.createControl(key);
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                event.accept((AbstractListPlugin) p);
            }
        });
    }

    /** beforeBindData, the data of the current page, afterBindData. */
    @Override
    public void bind() {
        EventObject e = new EventObject(this);
        fire(p -> p.beforeBindData(e));
        loadData(start, limit);
        fire(p -> p.afterBindData(e));
    }

    /** setFilter, beforeCreateListDataProvider, the provider's getData(start, limit), beforePackageData, packageData per cell. */
    public void loadData(int start, int limit) {
        this.start = start;
        this.limit = limit;
        List<QFilter> fs = listParam.getListFilterParameter().all();
        SetFilterEvent se = new SetFilterEvent(this, fs);
        fireList(p -> p.setFilter(se));
        BeforeCreateListDataProviderArgs ca = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(ca));
        provider = ca.getListDataProvider() != null ? ca.getListDataProvider() : new ListDataProvider();
        if (provider.getEntityId() == null) {
            provider.setEntityId(formId);
        }
        provider.setQFilters(fs);
        DynamicObjectCollection page = provider.getData(start, limit);
        pageData = page == null ? new DynamicObjectCollection() : page;
        long n = provider.getQueryResult().getDataCount();
        dataCount = n >= 0 ? n : pageData.size();
        BeforePackageDataEvent bp = new BeforePackageDataEvent(this, pageData);
        fireList(p -> p.beforePackageData(bp));
        cells.clear();
        for (DynamicObject row : pageData) {
            Map<String, Object> rc = new LinkedHashMap<>();
            for (AbstractColumnDesc c : columns) {
                Object v;
                try {
                    v = row.get(c.getFieldKey());
                } catch (RuntimeException ex) {
                    v = null;
                }
                PackageDataEvent pe = new PackageDataEvent(c, row, v);
                fireList(p -> p.packageData(pe));
                rc.put(c.getKey(), pe.getFormatValue());
            }
            cells.add(rc);
        }
    }

    public DynamicObjectCollection getPageData() {
        return pageData;
    }

    /** Per page row, column key to the formatted cell value. */
    public List<Map<String, Object>> getCells() {
        return cells;
    }

    public Object getCellValue(int row, String columnKey) {
        return cells.get(row).get(columnKey);
    }

    public long getDataCount() {
        return dataCount;
    }

    /** The list row of a pk (from the page, else the stored record), with its name. */
    private ListSelectedRow row(Object pk) {
        for (DynamicObject r : pageData) {
            if (Values.toStr(r.getPkValue()).equals(Values.toStr(pk))) {
                return new ListSelectedRow(r.getPkValue(), name(r));
            }
        }
        DynamicObject d = Store.load(formId, pk);
        return d == null ? new ListSelectedRow(pk) : new ListSelectedRow(d.getPkValue(), name(d));
    }

    private static String name(DynamicObject d) {
        return d.containsProperty("name") ? d.getString("name") : null;
    }

    /** Selects the rows of these pks; the first gets the focus. */
    public void select(Object... pks) {
        selected = new ListSelectedRowCollection();
        for (Object pk : pks) {
            selected.add(row(pk));
        }
        BillList bl = getControl("billlistap");
        bl.setFocusRowPkId(selected.isEmpty() ? null : selected.get(0).getPrimaryKeyValue());
    }

    public ListSelectedRowCollection getListSelectedData() {
        return selected;
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        return new ListSelectedRowCollection(selected);
    }

    /** billListHyperLinkClick; unless cancelled, the record's form opens in view status. */
    public void hyperlink(String fieldKey, Object pk) {
        BillList bl = getControl("billlistap");
        ListSelectedRow row = row(pk);
        bl.setFocusRowPkId(row.getPrimaryKeyValue());
        HyperLinkClickArgs args = new HyperLinkClickArgs(new BillListHyperLinkClickEvent(bl, fieldKey, row));
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BaseShowParameter bp = new BaseShowParameter();
            bp.setFormId(bl.getBillFormId());
            bp.setPkId(row.getPrimaryKeyValue());
            bp.setStatus(OperationStatus.VIEW);
            bp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showForm(bp);
        }
    }

    /** By the key's type: refresh reloads the page; delete, enable, disable work on the selected rows; others do nothing. */
    @Override
    protected void work(FormOperate op, OperationResult r) {
        String key = typeOf(op.getOperateKey());
        boolean delete = "delete".equals(key);
        if ("refresh".equals(key)) {
            loadData(start, limit);
        } else if (delete || "enable".equals(key) || "disable".equals(key)) {
            for (ListSelectedRow s : op.getListSelectedData()) {
                Object pk = s.getPrimaryKeyValue();
                DynamicObject d = Store.load(formId, pk);
                if (d != null && delete) {
                    Store.delete(formId, pk);
                } else if (d != null) {
                    d.set("enable", "enable".equals(key) ? "1" : "0");
                    Store.save(d);
                }
                if (d != null) {
                    r.getSuccessPkIds().add(d.getPkValue());
                }
            }
            r.setSuccess(!r.getSuccessPkIds().isEmpty());
        }
    }
}
