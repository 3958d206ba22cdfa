/*
 * Runs the staffing-plan list page. It formats the elastic-count and status cells, reacts to
 * finished list operations (delete, modify, usage report, enable) and handles the callbacks those
 * operations return to. A delete either shows a tip and refreshes, or opens a result page whose
 * close triggers the refresh in closedCallBack. Enable dispatches a background sync task whose
 * close callback carries a serialized TaskInfo that taskCallBack parses. Cell formatting and the
 * usage-report gate both use isUsing, so they apply the same year rule.
 */
package kd.hr.haos.formplugin.web.staff.list;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.entity.list.column.IntegerColumnDesc;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.workflow.engine.impl.util.CollectionUtil;
import kd.hr.haos.business.domain.repository.staff.StaffRepository;
import kd.hr.haos.business.domain.service.impl.staff.SyncPersonStaffServiceImpl;
import kd.hr.haos.business.domain.service.staff.ISyncPersonStaffService;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.haos.formplugin.web.staff.service.StaffFormService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class OrgStaffListPlugin extends HRDataBaseList implements OrgStaffConstants {
    /**
     * Action id for closing the delete result page; closedCallBack refreshes the list on it.
     */
    private static final String DELETE_CONFIRM_CALL_BACK = "deleteConfirmCallBack";
    /**
     * Service the enable branch uses to dispatch the occupancy sync task; one instance per plugin.
     */
    private ISyncPersonStaffService syncPersonStaffService = new SyncPersonStaffServiceImpl();
    /**
     * Action id for closing the sync task; closedCallBack routes it to taskCallBack.
     */
    private static final String TASKCLOSEBACK_ENABLE = "taskcloseback_enable";

    /**
     * Only two column kinds are rewritten here; every other cell keeps the value the list already
     * produced.
     */
    public void packageData(PackageDataEvent evt) {
        Object source = evt.getSource();
        if(source instanceof IntegerColumnDesc) {
            String key = ((IntegerColumnDesc)source).getKey();
            // Elastic count gets a percent sign only when the row's elastic control rule is "2",
            // so a count of 10 shows as "10%"; under any other rule the plain integer stays.
            if("staffelasticcount".equals(key)) {
                Integer count = evt.getRowData().getInt("staffelasticcount");
                String rule = evt.getRowData().getString("staffelasticcontrol");
                if("2".equals(rule)) {
                    evt.setFormatValue(count + "%");
                }
            }
        } else if(source instanceof DynamicTextColumnDesc) {
            String key = ((DynamicTextColumnDesc)source).getKey();
            String enable = evt.getRowData().getString("enable");
            // Status text is computed only for enabled rows (enable "1"); rows that are not
            // enabled keep their default cell value.
            if("staffstatus".equals(key) && "1".equals(enable)) {
                Date staffYear = evt.getRowData().getDate("year");
                // isUsing compares years only, so a plan year equal to or later than the current
                // year shows "in use", and a plan year even one year behind shows "ended".
                if(this.isUsing(staffYear)) {
                    evt.setFormatValue(ResManager.loadKDString("使用中", "OrgStaffListPlugin_1", "hrmp-haos-formplugin", new Object[0]));
                } else {
                    evt.setFormatValue(ResManager.loadKDString("已结束", "OrgStaffListPlugin_2", "hrmp-haos-formplugin", new Object[0]));
                }
            }
        }

    }

    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();

        // Only a successful delete is handled; the operation may pass its own title, message and
        // display mode back through option variables.
        if("donothing_delete".equals(operateKey) && operationResult.isSuccess()) {
            FormOperate formOperate = (FormOperate)afterDoOperationEventArgs.getSource();
            OperateOption option = formOperate.getOption();
            // All three variables must be present to use the custom outcome; otherwise a generic
            // success notice is shown and the list refreshes at once.
            if(option.containsVariable("title") && option.containsVariable("message") && option.containsVariable("showConfirm")) {
                String title = option.getVariableValue("title");
                String message = option.getVariableValue("message");
                String showConfirm = option.getVariableValue("showConfirm");
                // When showConfirm is "true", the message is a tip and the list refreshes now;
                // otherwise a result page opens and the refresh waits until closedCallBack
                // receives DELETE_CONFIRM_CALL_BACK.
                if(HRStringUtils.equals(showConfirm, String.valueOf(true))) {
                    this.getView().showTipNotification(message);
                    this.getView().invokeOperation("refresh");
                } else {
                    CloseCallBack closeCallBack = new CloseCallBack(this, DELETE_CONFIRM_CALL_BACK);
                    StaffFormService.create(this.getView()).showOperationResultPage(title, message, closeCallBack);
                }
            } else {
                this.getView().showSuccessNotification(ResManager.loadKDString("删除成功", "OrgStaffListPlugin_0", "hrmp-haos-opplugin", new Object[0]));
                this.getView().invokeOperation("refresh");
            }
        } else if("donothing_modify".equals(operateKey)) {
            ListSelectedRowCollection listSelectedData = ((Donothing)afterDoOperationEventArgs.getSource()).getListSelectedData();
            // Change works on a single plan: no selected row, or more than one, is rejected before
            // any form opens.
            if(listSelectedData.size() != 1) {
                this.getView().showTipNotification(ResManager.loadKDString("只能选择1条数据进行变更。", "OrgStaffListPlugin_9", "hrmp-haos-formplugin", new Object[0]));
                return;
            }

            BaseShowParameter parameters = new BaseShowParameter();
            parameters.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameters.setFormId("haos_staff");
            // The caption takes the name of the first selected row, while the key comes from the
            // focus row, and the plan form opens in edit status in a new main tab.
            parameters.setCaption(ResManager.loadKDString("变更编制信息-", "OrgStaffListPlugin_7", "hrmp-haos-formplugin", new Object[0]).concat(listSelectedData.get(0).getName()));
            parameters.setPkId(((Donothing)afterDoOperationEventArgs.getSource()).getListFocusRow().getPrimaryKeyValue());
            parameters.setStatus(OperationStatus.EDIT);
            parameters.setCustomParam("opentype", "1");
            this.getView().showForm(parameters);
        } else if("donothing_openreport".equals(operateKey)) {
            this.showRemainListView(afterDoOperationEventArgs);
        } else if("enable".equals(operateKey)) {
            // Success primary keys arrive as Objects, so each is converted through toString into a
            // Long before the records are queried.
            List<Object> successPkIds = afterDoOperationEventArgs.getOperationResult().getSuccessPkIds();
            if(!CollectionUtil.isEmpty(successPkIds)) {
                List<Long> staffIdList = successPkIds.stream().map((id) -> {
                    return Long.parseLong(id.toString());
                }).collect(Collectors.toList());
                DynamicObject[] staffDynArr = StaffRepository.getInstance().queryStaffByIdList(staffIdList);
                // Takes the earliest plan year among the enabled records, so one sync run starts
                // from the first day of that year and covers all of them.
                Date minDate = Arrays.stream(staffDynArr).map((dyn) -> {
                    return dyn.getDate("year");
                }).collect(Collectors.minBy(Date::compareTo)).get();
                Date firstDateOfYear = OrgDateTimeUtil.getFirstDateOfYear(minDate);
                String taskName = ResManager.loadKDString("[批量同步]-员工占编信息", "OrgStaffListPlugin_8", "hrmp-haos-formplugin", new Object[0]);
                // The id list is passed as a new ArrayList copy; when the task closes, control
                // returns to closedCallBack under TASKCLOSEBACK_ENABLE.
                this.syncPersonStaffService.batchDispatchSyncSpecialRuleStaffTaskStaffScope(new ArrayList<>(staffIdList), taskName, new CloseCallBack(this, TASKCLOSEBACK_ENABLE), this.getView(), firstDateOfYear);
            }
        }

    }

    /**
     * Routes the two callback ids this plugin registers; any other action id is left to the base
     * class call above.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if(DELETE_CONFIRM_CALL_BACK.equals(actionId)) {
            this.getView().invokeOperation("refresh");
        } else if(TASKCLOSEBACK_ENABLE.equals(actionId)) {
            this.taskCallBack(closedCallBackEvent.getReturnData());
        }

    }

    /**
     * The usage report opens only for exactly one selected plan that is enabled and in use; each
     * failed check shows its own tip and stops.
     */
    private void showRemainListView(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        ListSelectedRowCollection listSelectedData = ((Donothing)afterDoOperationEventArgs.getSource()).getListSelectedData();
        if(listSelectedData.size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("不支持批量查询，请重新选择编制信息。", "OrgStaffListPlugin_3", "hrmp-haos-formplugin", new Object[0]));
        } else if(listSelectedData.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要查询的编制信息。", "OrgStaffListPlugin_4", "hrmp-haos-formplugin", new Object[0]));
        } else {
            // The key is cast to Long, and year and enable are reloaded from storage, so the check
            // uses stored values rather than the row shown in the list.
            long staffId = (Long)((Donothing)afterDoOperationEventArgs.getSource()).getListFocusRow().getPrimaryKeyValue();
            DynamicObject staffDy = StaffRepository.getInstance().queryStaffById("year, enable", staffId);
            if(!"1".equals(staffDy.getString("enable"))) {
                String multiLangStr = ResManager.loadKDString("未启用的编制信息不能查询使用情况。", "OrgStaffListPlugin_5", "hrmp-haos-formplugin", new Object[0]);
                this.getView().showTipNotification(multiLangStr);
            } else if(!this.isUsing(staffDy.getDate("year"))) {
                String multiLangStr = ResManager.loadKDString("仅支持查询编制状态为使用中的编制信息。", "OrgStaffListPlugin_6", "hrmp-haos-formplugin", new Object[0]);
                this.getView().showTipNotification(multiLangStr);
            } else {
                ListShowParameter parameters = new ListShowParameter();
                parameters.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameters.setBillFormId("haos_remainstafflist");
                // The plan id is passed as the "staff" custom parameter;
                // RemainStaffRemainListPlugin reads it back under that same key.
                parameters.setCustomParam("staff", staffId);
                this.getView().showForm(parameters);
            }
        }
    }

    /**
     * Only calendar years are compared; month and day of either date play no part.
     */
    private boolean isUsing(Date staffYear) {
        return HRDateTimeUtils.getYear(staffYear) >= HRDateTimeUtils.getYear(new Date());
    }

    /**
     * A completion message appears only when returnData is a Map with a non-blank taskinfo JSON,
     * the task has ended, and its data JSON holds success true; every other case ends silently.
     */
    private void taskCallBack(Object returnData) {
        if(returnData instanceof Map) {
            Map<String, Object> result = (Map)returnData;
            String taskInfoStr = (String)result.get("taskinfo");
            if(!HRStringUtils.isBlank(taskInfoStr)) {
                TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
                if(taskInfo.isTaskEnd()) {
                    String data = taskInfo.getData();
                    Map dataMap = JSONObject.parseObject(data, Map.class);
                    if(dataMap != null) {
                        Boolean success = (Boolean)dataMap.get("success");
                        if(success != null) {
                            if(success) {
                                String msg = ResManager.loadKDString("[批量同步]-员工占编信息任务完成", "OrgParameterconsoleEdit_2", "hrmp-haos-formplugin", new Object[0]);
                                this.getView().showMessage(msg);
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the list's default hyperlink navigation with a view-only tab of the clicked record.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        BillListHyperLinkClickEvent hyperLinkClickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        Object primaryKeyValue = hyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
        BillList billList = (BillList)hyperLinkClickEvent.getSource();
        String formId = billList.getBillFormId();
        // Default navigation is cancelled first, so nothing opens on its own when the record turns
        // out to be missing.
        args.setCancel(true);
        HRBaseServiceHelper staffHelper = new HRBaseServiceHelper("haos_staff");
        QFilter idFilter = new QFilter("id", "=", primaryKeyValue);
        // Confirms the record still exists, so a row deleted elsewhere gives a refresh tip instead
        // of opening an empty form.
        DynamicObject staff = staffHelper.queryOne("id,name,number", new QFilter[]{idFilter});
        if(staff == null) {
            this.getView().showTipNotification(ResManager.loadKDString("数据已不存在，请刷新页面。", "OrgStaffListPlugin_10", "hrmp-haos-formplugin", new Object[0]));
        } else {
            BaseShowParameter parameter = new BaseShowParameter();
            parameter.setPkId(primaryKeyValue);
            parameter.setStatus(OperationStatus.VIEW);
            parameter.setBillStatus(BillOperationStatus.VIEW);
            parameter.setFormId(formId);
            // The page id joins the list page id with the primary key, so each record gets a
            // distinct page id.
            parameter.setPageId(this.getView().getPageId() + primaryKeyValue);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(parameter);
        }
    }
}
