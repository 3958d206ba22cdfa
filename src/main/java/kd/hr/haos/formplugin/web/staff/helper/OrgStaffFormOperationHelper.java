/*
 * Routes the staff form's operations by operate key. Before an operation runs, it either opens a
 * base-data picker to add dimension rows or marks the page cache for import. After an operation
 * runs, it asks the user to confirm deletes or the summary calculation, or it starts the occupancy
 * sync task. Keys that match no fixed case are compared against each extra dimension, and the
 * entry name and callback id are built from that dimension's prefix. The view, model and page
 * cache belong to the caller. Each dialog tags the passed callback object with an id so that its
 * result can be told apart.
 */
package kd.hr.haos.formplugin.web.staff.helper;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.service.impl.staff.SyncPersonStaffServiceImpl;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.haos.formplugin.web.staff.service.StaffFormService;

/**
 * 编制信息表单操作：维度分录新增（打开基础资料选择列表，关闭回调按 actionId 建行）、删除与汇总确认、
 * 启用后的员工占编同步任务（回调 taskcloseback）、导入标识。确认和关闭回调都回到编制信息表单插件处理。
 */
public class OrgStaffFormOperationHelper {

    /**
     * Resource project name passed with every localized message key.
     */
    private static final String FORM_PLUGIN = "hrmp-haos-formplugin";

    /**
     * Owner given to the task-close callback; it stays null when the four-argument constructor is
     * used.
     */
    private Object plugin;

    private final IFormView view;

    private final IDataModel model;

    private final IPageCache pageCache;

    private final StaffExtEntryHelper staffExtEntryHelper;

    public OrgStaffFormOperationHelper(IFormView view, IDataModel model, IPageCache pageCache, StaffExtEntryHelper staffExtEntryHelper) {
        this.view = view;
        this.model = model;
        this.pageCache = pageCache;
        this.staffExtEntryHelper = staffExtEntryHelper;
    }

    /**
     * Only this constructor sets the plugin, which the enable branch passes into the sync task's
     * close callback.
     */
    public OrgStaffFormOperationHelper(Object plugin, IFormView view, IDataModel model, IPageCache pageCache, StaffExtEntryHelper staffExtEntryHelper) {
        this(view, model, pageCache, staffExtEntryHelper);
        this.plugin = plugin;
    }

    /**
     * For an extra dimension, the operate key is "add" plus its staffdimension. Example: dimension
     * flexdim1 with prefix x gives key addflexdim1, entry xentryentity and key path xflexdim1.id.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args, CloseCallBack closeCallBack) {
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        if ("addjob".equals(operateKey)) {
            showAddLookup("hbjm_job", "dentryentity", "djob.id", "newJobCloseActionId", closeCallBack);
        } else if ("addlaborreltype".equals(operateKey)) {
            showAddLookup("hbss_laborreltype", "eentryentity", "elaborreltype.id", "newLaborCloseActionId", closeCallBack);
        } else if ("importuseorgdetail".equals(operateKey) || "importmuldimendetail".equals(operateKey)) {
            // 导入后的下一次绑定从模板分录拷贝数据，而不是重新加载使用组织
            pageCache.put("clickImport", "true");
            // Stored as the text true or false, depending on whether the multi-dimension import
            // was chosen.
            pageCache.put("ImportEntryTypeVisible", String.valueOf("importmuldimendetail".equals(operateKey)));
        } else {
            // Every extra dimension is checked. The action id is the key in the callback-action
            // map whose value is this entry name, or null if there is none.
            for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
                String dimName = extDim.getString("staffdimension");
                if (("add" + dimName).equals(operateKey)) {
                    String prefix = staffExtEntryHelper.getExtDimPrefix(dimName);
                    String entryName = prefix + "entryentity";
                    showAddLookup(staffExtEntryHelper.getKeyFieldEntityNameByPrefix(prefix), entryName, prefix + dimName + ".id",
                            findKey(staffExtEntryHelper.getExtCallBackActionToEntryMap(), entryName), closeCallBack);
                }
            }
        }
    }

    /**
     * Delete and summary keys only show a dialog here; this method removes no rows and changes no
     * numbers.
     */
    public void afterDoOperation(AfterDoOperationEventArgs args, ConfirmCallBackListener confirmCallBackListener) {
        String operateKey = args.getOperateKey();
        if ("deletejob".equals(operateKey)) {
            confirmDelete("dentryentity", "deleteJobConfirmActionId", confirmCallBackListener);
        } else if ("deletelaborreltype".equals(operateKey)) {
            confirmDelete("eentryentity", "deleteLaborConfirmActionId", confirmCallBackListener);
        } else if ("sumcalc".equals(operateKey)) {
            // Summary needs at least one selected use-organization row; otherwise it shows a tip
            // and no confirm dialog.
            if (selectedRows("bentryentity").length == 0) {
                view.showTipNotification(ResManager.loadKDString("请选择需要汇总的使用组织。", "OrgStaffFormOperationHelper_0", FORM_PLUGIN, new Object[0]));
                return;
            }
            confirmCallBackListener.setCallBackId("sumCalcCallBack");
            view.showConfirm(ResManager.loadKDString("汇总将以各维度编制数的最大值覆盖所选使用组织的编制数，是否继续？",
                    "OrgStaffFormOperationHelper_1", FORM_PLUGIN, new Object[0]), MessageBoxOptions.OKCancel, confirmCallBackListener);
        } else if ("enable".equals(operateKey) && args.getOperationResult() != null
                && !args.getOperationResult().getSuccessPkIds().isEmpty()) {
            // 启用后同步该编制信息自年初起的员工占编，任务关闭后回到表单插件的 taskcloseback
            DynamicObject dataEntity = model.getDataEntity();
            // The year value is truncated to 1 January, so the sync starts from the beginning of
            // the year that contains it.
            Date firstDateOfYear = OrgDateTimeUtil.getFirstDateOfYear(dataEntity.getDate("year"));
            String taskName = ResManager.loadKDString("[批量同步]-员工占编信息", "OrgStaffFormOperationHelper_5", FORM_PLUGIN, new Object[0]);
            // Only the current record's id is sent, wrapped in a one-element list.
            new SyncPersonStaffServiceImpl().batchDispatchSyncSpecialRuleStaffTaskStaffScope(Lists.newArrayList(dataEntity.getLong("id")),
                    taskName, new CloseCallBack(plugin, "taskcloseback"), view, firstDateOfYear);
        } else {
            for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
                String dimName = extDim.getString("staffdimension");
                // Matches "delete" plus the dimension name. The callback id is found the same way
                // as for add, but from the callback-id map.
                if (("delete" + dimName).equals(operateKey)) {
                    String entryName = staffExtEntryHelper.getExtDimPrefix(dimName) + "entryentity";
                    confirmDelete(entryName, findKey(staffExtEntryHelper.getExtCallBackIdToEntryMap(), entryName), confirmCallBackListener);
                }
            }
        }
    }

    /**
     * 打开基础资料选择列表，排除当前使用组织下该维度已有的数据
     */
    private void showAddLookup(String entityId, String entryName, String keyIdPath, String actionId, CloseCallBack closeCallBack) {
        // Without a use organization, the method returns before the action id is set, so the
        // callback object keeps its earlier tag.
        if (model.getValue("orgteam") == null) {
            view.showTipNotification(ResManager.loadKDString("请先选择使用组织。", "OrgStaffFormOperationHelper_2", FORM_PLUGIN, new Object[0]));
            return;
        }
        // Collects the key ids already in the entry so the picker's not-in filter hides them; an
        // empty entry gives an empty set.
        Set<Long> existIds = model.getEntryEntity(entryName).stream().map(row -> row.getLong(keyIdPath)).collect(Collectors.toSet());
        // The shared callback object is re-tagged on each call, so the most recently opened picker
        // sets the action id it returns with.
        closeCallBack.setActionId(actionId);
        StaffFormService.create(view, model).showBaseDataForm(entityId, "bos_listf7", new QFilter("id", "not in", existIds), closeCallBack);
    }

    /**
     * The confirm text carries the selected row count; for example, three selected rows put 3 into
     * the message. Zero selected rows show a tip instead.
     */
    private void confirmDelete(String entryName, String callBackId, ConfirmCallBackListener confirmCallBackListener) {
        int count = selectedRows(entryName).length;
        if (count == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择需要删除的数据。", "OrgStaffFormOperationHelper_3", FORM_PLUGIN, new Object[0]));
            return;
        }
        confirmCallBackListener.setCallBackId(callBackId);
        view.showConfirm(String.format(ResManager.loadKDString("确认删除选中的%s条数据？", "OrgStaffFormOperationHelper_4",
                FORM_PLUGIN, new Object[0]), count), MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    /**
     * Indexes of the rows currently selected in the grid control that has the entry's name.
     */
    private int[] selectedRows(String entryName) {
        return ((EntryGrid) view.getControl(entryName)).getEntryState().getSelectedRows();
    }

    /**
     * Returns the first key whose value equals the entry name, cast to String, or null if no value
     * matches.
     */
    private static String findKey(Map<?, ?> idVsEntryMap, String entryName) {
        return idVsEntryMap.entrySet().stream().filter(entry -> entryName.equals(entry.getValue()))
                .map(entry -> (String) entry.getKey()).findFirst().orElse(null);
    }
}
