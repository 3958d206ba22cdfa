/*
 * Drives the edit form for a staffing dimension: six fields open a modal single-select lookup list
 * when clicked, and closedCallBack writes the chosen key back under the same key that was used as
 * the callback action id. propertyChanged clears dependent values when the person info group or
 * the mapped field changes, and copies the date mapping fields from an existing dimension that
 * uses the same group. When a saved record is loaded, setFieldLocked checks where the dimension is
 * used and disables header fields or entry rows. It also stores an in-transit flag in the page
 * cache, which beforeDoOperation later reads to block deleting entry rows. Saving is cancelled
 * when the date mapping fields or the entry business objects break their rules.
 */
package kd.hr.haos.formplugin.web.staff.form;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.haos.business.domain.repository.staff.StaffDimensionRepository;
import kd.hr.haos.common.constants.staff.DimensionConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description: 编制维度管理
 */
public class OrgStaffDimensionEdit extends HRDataBaseEdit implements DimensionConstants {

    private static final Predicate<OperationStatus> EDIT = (status) -> status.equals(OperationStatus.EDIT);
    /**
     * Page cache key for the in-transit flag. Only setFieldLocked writes it, with the value
     * "true", and the deleteentry branch of beforeDoOperation reads it.
     */
    private static final String LOCK_INTRANSIT_ENTRY = "lockIntransitEntry";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // These keys must match the branches in click. Each one opens the custom lookup built by
        // showListForm instead of the default picker.
        this.addClickListeners("mappersoninfo", "mapfieldflag", "staffstartflag", "staffendflag", "staffbill", "mapfield");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // An id of 0 means a new record that has never been saved, so there is no usage to check
        // and every field stays editable.
        long id = getModel().getDataEntity().getLong("id");
        //已保存的数据根据编制维度使用情况决定是否锁定字段
        if (id != 0L) {
            setFieldLocked();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Only save and deleteentry get extra checks; any other operation key passes through
        // unchanged.
        switch (operateKey) {
            case "save":
                //校验占编开始日期映射字段和占编结束日期映射字段的值一致性
                String startDateFlag = getModel().getDataEntity().getString("staffstartflag");
                String endDateFlag = getModel().getDataEntity().getString("staffendflag");
                // Three outcomes. If both date flags are empty, byposorgrestaff becomes false. If
                // both are set, byposorgrestaff becomes true, and the save is cancelled when the
                // two are equal, e.g. "a" and "a". If only one is set, the save is cancelled.
                if ((HRStringUtils.isEmpty(startDateFlag)) && (HRStringUtils.isEmpty(endDateFlag))) {
                    getModel().setValue("byposorgrestaff", false);
                } else {
                    if ((HRStringUtils.isNotEmpty(startDateFlag)) && (HRStringUtils.isNotEmpty(endDateFlag))) {
                        if (HRStringUtils.equals(startDateFlag, endDateFlag)) {
                            args.setCancel(Boolean.TRUE);
                            getView().showErrorNotification(
                                    ResManager.loadKDString("“占编开始日期映射字段” 与 “占编结束日期映射字段” 不能填相同值。", "OrgStaffDimensionEdit_6", "hrmp-haos-formplugin", new Object[0]));
                        }
                        getModel().setValue("byposorgrestaff", true);
                    } else {
                        args.setCancel(Boolean.TRUE);
                        getView().showErrorNotification(
                                ResManager.loadKDString("“占编开始日期映射字段” 与 “占编结束日期映射字段” 应同时为空 或 同时有值。", "OrgStaffDimensionEdit_5", "hrmp-haos-formplugin", new Object[0]));
                    }
                }
                //校验业务对象在分录中的映射关系唯一性
                List<DynamicObject> entryData = Lists.newArrayList(getModel().getEntryEntity("entryentity"));
                // Groups entry rows by their business object key. Two rows that both name the same
                // object give a list of size 2 and fail the uniqueness rule.
                Map<String, List<DynamicObject>> staffbillMap = entryData.stream().
                        collect(Collectors.groupingBy(staffbill -> staffbill.getString("staffbill")));
                // A one-element array is used because the lambda cannot reassign a local variable.
                // Once the first duplicate is reported, the flag blocks further notifications, so
                // at most one error shows, in map iteration order.
                final Boolean[] eachFlag = {Boolean.TRUE};
                staffbillMap.forEach((staffbill, staffbillList) -> {
                    if (Boolean.TRUE.equals(eachFlag[0]) && staffbillList.size() > 1) {
                        String errorMessage = String.format(Locale.ROOT,
                                ResManager.loadKDString("已存在业务对象为“%s”的映射关系，请修改。", "OrgStaffDimensionEdit_2", "hrmp-haos-formplugin", new Object[0]), staffbill);
                        getView().showErrorNotification(errorMessage);
                        eachFlag[0] = Boolean.FALSE;
                        args.setCancel(Boolean.TRUE);
                    }
                });
                break;
            case "deleteentry":
                // Every selected row is checked. Its entry id is read from the data entity, and an
                // id of 0 marks a row that was never saved, so such rows can still be deleted while
                // the in-transit lock is active.
                for (int selectRow : ((EntryGrid) getView().getControl("entryentity")).getSelectRows()) {
                    DynamicObjectCollection dynamicObjectCollection = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                    long entryid = dynamicObjectCollection.get(selectRow).getLong("id");
                    //编制维度存在在途数据时，不可删除已生成映射关系
                    if (entryid != 0L && HRStringUtils.equals("true", getPageCache().get(LOCK_INTRANSIT_ENTRY))) {
                        getView().showErrorNotification(
                                ResManager.loadKDString("编制维度已有在途占编数据，不允许删除单据占编映射关系。", "OrgStaffDimensionEdit_9", "hrmp-haos-formplugin", new Object[0]));
                        args.setCancel(Boolean.TRUE);
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        //人员信息组改变时清空映射维度、占编开始日期、占编结束日期及分录映射字段
        String propName = e.getProperty().getName();
        if (HRStringUtils.equals(propName, "mappersoninfo")) {
            getModel().setValue("mapfieldflag", null);
            getModel().setValue("staffstartflag", null);
            getModel().setValue("staffendflag", null);
            getModel().setValue("basedata", null);
            // Re-enables the date fields first, because a previously chosen group may have locked
            // them. They are locked again below only when an existing dimension shares the new
            // group.
            getView().setEnable(true, "staffstartflag", "staffendflag");
            DynamicObjectCollection dynamicObjectCollection = getModel().getEntryEntity("entryentity");
            // The entry objects are changed directly rather than through the model, which is why
            // updateView refreshes the grid afterwards.
            for (DynamicObject entry : dynamicObjectCollection) {
                entry.set("mapfield", null);
            }
            String mappersoninfo = getModel().getDataEntity().getString(propName);
            //已存在相同人员信息组时，带出并锁定占编开始日期、占编结束日期
            if (HRStringUtils.isNotEmpty(mappersoninfo)) {
                // Looks up an existing dimension that uses the same group. If one is found, its
                // start and end date fields are copied and locked, so every dimension on one group
                // uses the same date fields.
                DynamicObject existMappersoninfo = StaffDimensionRepository.getInstance().queryDateFlagByMappersoninfo(getModel().getDataEntity().getString(propName));

                if (existMappersoninfo != null) {
                    getModel().setValue("staffstartflag", existMappersoninfo.getString("staffstartflag"));
                    getModel().setValue("staffendflag", existMappersoninfo.getString("staffendflag"));
                    getView().setEnable(false, "staffstartflag", "staffendflag");
                }
            }
            getView().updateView("entryentity");
        } else if (HRStringUtils.equals(propName, "mapfieldflag")) {
            //映射维度清空时同时清空基础资料，并清空分录映射字段
            String value = getModel().getDataEntity().getString("mapfieldflag");
            // basedata is cleared only when the mapped field is emptied. When a new value is
            // chosen through the lookup, closedCallBack sets basedata right after setting
            // mapfieldflag.
            if (HRStringUtils.isEmpty(value)) {
                getModel().setValue("basedata", null);
            }
            DynamicObjectCollection dynamicObjectCollection = getModel().getEntryEntity("entryentity");
            for (DynamicObject entry : dynamicObjectCollection) {
                entry.set("mapfield", null);
            }
            getView().updateView("entryentity");
        } else if (HRStringUtils.equals(propName, "staffbill")) {
            // A field chosen for the previous business object no longer applies once the business
            // object changes, so it is cleared.
            getModel().setValue("mapfield", null);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // The clicked control's key also serves as the lookup's callback action id. That is how
        // closedCallBack knows which field to fill.
        String operationKey = source.getKey();
        //人员信息组 F7
        if (HRStringUtils.equals("mappersoninfo", operationKey)) {
            HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("bos_entityobject");
            // Restricts the candidates to entity objects of one application whose table name is
            // not a single space.
            QFilter qFilter = new QFilter("bizappid", "=", "0QO140ANVBBZ");
            qFilter.and(new QFilter("tablename", "!=", " "));
            DynamicObject[] entitys = baseServiceHelper.queryOriginalArray("id", new QFilter[]{qFilter});
            List<String> showEntityIdList = new ArrayList<String>();
            for (DynamicObject entity : entitys) {
                String entityId = entity.getString("id");
                MainEntityType mainEntityType = null;
                try {
                    // An entity whose metadata cannot be loaded throws KDException, leaves
                    // mainEntityType null, and is therefore skipped.
                    mainEntityType = EntityMetadataCache.getDataEntityType(entityId);
                } catch (KDException e) {
                    // 无法加载元数据的实体直接跳过
                }
                if (mainEntityType != null) {
                    DataEntityPropertyCollection propertyCollection = mainEntityType.getProperties();
                    if (propertyCollection != null && !propertyCollection.isEmpty() && propertyCollection.containsKey("person")) {
                        // Keeps an entity only if it has a "person" property with a non-empty
                        // alias and that property is base data pointing to hrpi_person. Example:
                        // an entity whose "person" is a plain text field is dropped.
                        if (HRStringUtils.isNotEmpty(propertyCollection.get("person").getAlias()) && (propertyCollection.get("person") instanceof BasedataProp) && HRStringUtils.equals(((BasedataProp) propertyCollection.get("person")).getBaseEntityId(), "hrpi_person")) {
                            showEntityIdList.add(entityId);
                        }
                    }
                }
            }
            // The lookup lists only the entity ids collected above.
            this.showListForm(operationKey, new QFilter("id", "in", showEntityIdList), "bos_entityobject", "bos_listf7", null);
        }
        //进行映射维度 F7
        else if (HRStringUtils.equals("mapfieldflag", operationKey)) {
            String mappersoninfo = getModel().getDataEntity().getString("mappersoninfo");
            if (!checkEntity(mappersoninfo)) {
                return;
            }
            // Passes the chosen group entity to the field chooser list. mustDB is "1" here and for
            // the date fields, but "0" for the entry mapfield.
            Map<String, Object> customParamMap = new HashMap();
            customParamMap.put("paramEntityName", mappersoninfo);
            customParamMap.put("mustDB", "1");
            this.showListForm(operationKey, null, "haos_staff_choosefield", "bos_listf7", customParamMap);
        }
        //占编开始、结束日期映射字段 F7
        else if ((HRStringUtils.equals("staffstartflag", operationKey)) || (HRStringUtils.equals("staffendflag", operationKey))) {
            String mappersoninfo = getModel().getDataEntity().getString("mappersoninfo");
            if (!checkEntity(mappersoninfo)) {
                return;
            }
            Map<String, Object> customParamMap = new HashMap();
            customParamMap.put("paramEntityName", mappersoninfo);
            customParamMap.put("mustDB", "1");
            // Same parameters as the mapped-field lookup plus onlyDate, used for both the
            // start-date and end-date flags.
            customParamMap.put("onlyDate", "1");
            this.showListForm(operationKey, null, "haos_staff_choosefield", "bos_listf7", customParamMap);
        } else if (HRStringUtils.equals("staffbill", operationKey)) {
            this.showListForm(operationKey, null, "bos_entityobject", "bos_listf7", null);
        } else if (HRStringUtils.equals("mapfield", operationKey)) {
            // The entry mapfield lookup needs both the row's business object and the header mapped
            // field. fieldEntityType comes from basedata.number, which closedCallBack filled when
            // mapfieldflag was chosen.
            String staffBill = (String) getModel().getValue("staffbill");
            if (!checkStaffBillEntity(staffBill)) {
                return;
            }
            String mapfieldflag = getModel().getDataEntity().getString("mapfieldflag");
            if (!checkMapfieldflag(mapfieldflag)) {
                return;
            }
            Map<String, Object> customParamMap = new HashMap();
            customParamMap.put("paramEntityName", staffBill);
            customParamMap.put("mustDB", "0");
            customParamMap.put("fieldEntityType", getModel().getDataEntity().getString("basedata.number"));
            this.showListForm(operationKey, null, "haos_staff_choosefield", "bos_listf7", customParamMap);
        }
    }

    /**
     * Opens a modal, single-select lookup list sized 960x620 and shown without a title. The close
     * callback names this plugin and carries operationKey as the action id. The filter and the
     * custom params are added only when they are given, and the params only when the map is
     * non-empty.
     */
    private void showListForm(String operationKey, QFilter qFilter, String billFormId, String formId, Map<String, Object> customParamMap) {
        ListShowParameter formView = new ListShowParameter();
        formView.getOpenStyle().setShowType(ShowType.Modal);
        formView.setBillFormId(billFormId);
        formView.setFormId(formId);
        StyleCss cssValue = new StyleCss();
        cssValue.setWidth("960px");
        cssValue.setHeight("620px");
        formView.getOpenStyle().setInlineStyleCss(cssValue);
        formView.setLookUp(true);
        formView.setShowTitle(false);
        formView.setHasRight(true);
        formView.setMultiSelect(false);
        if (qFilter != null) {
            formView.getListFilterParameter().getQFilters().add(qFilter);
        }
        if (customParamMap != null && customParamMap.size() > 0) {
            formView.setCustomParams(customParamMap);
        }
        CloseCallBack closeCallBack = new CloseCallBack();
        closeCallBack.setClassName(this.getPluginName());
        closeCallBack.setActionId(operationKey);
        formView.setCloseCallBack(closeCallBack);
        getView().showForm(formView);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        List<String> chooseFieldList = Arrays.asList("mapfieldflag", "staffstartflag", "staffendflag", "mapfield");
        // A null return means the lookup was closed without a selection, so nothing is written.
        if (returnData == null) {
            return;
        }
        if (HRStringUtils.equals("mappersoninfo", actionId)) {
            // Multi-select is off in showListForm, so only the first selected row is read. Its
            // primary key is the entity id.
            String entityName = (String) ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue();
            getModel().setValue("mappersoninfo", entityName);
        } else if (chooseFieldList.contains(actionId)) {
            String field = (String) ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue();
            // The chooser's primary key has parts separated by "|". The part before the first "|"
            // is stored in the field named by actionId. For mapfieldflag, the second part is
            // loaded as a bos_entityobject id into basedata, e.g. "a|b" gives the field "a" and a
            // basedata record with id "b".
            String[] fieldStr = field.split("\\|");
            this.getModel().setValue(actionId, fieldStr[0]);
            if (HRStringUtils.equals("mapfieldflag", actionId)) {
                DynamicObject basedata = queryEntityById(fieldStr[1]);
                getModel().setValue("basedata", basedata);
            }
        } else if (HRStringUtils.equals("staffbill", actionId)) {
            String entityName = (String) ((ListSelectedRowCollection) returnData).get(0).getPrimaryKeyValue();
            getModel().setValue("staffbill", entityName);
        }
    }

    /**
     * Guards the lookups that depend on the group. It rejects an empty value, then queries the
     * database and rejects an id that no bos_entityobject record has. An error notification is
     * shown in either case.
     */
    private boolean checkEntity(String entity) {
        if (HRStringUtils.isEmpty(entity)) {
            getView().showErrorNotification(ResManager.loadKDString("请先填写“占编信息组”。", "OrgStaffDimensionEdit_3", "hrmp-haos-formplugin", new Object[0]));
            return false;
        }
        boolean entityExists = isEntityExist(entity);
        if (!entityExists) {
            getView().showErrorNotification(ResManager.loadKDString("“占编信息组”填写错误，请检查。", "OrgStaffDimensionEdit_4", "hrmp-haos-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * Checks emptiness only; it does not look the entity up in the database, unlike checkEntity.
     */
    private boolean checkStaffBillEntity(String entity) {
        if (HRStringUtils.isEmpty(entity)) {
            getView().showErrorNotification(ResManager.loadKDString("请先填写“业务对象”。", "OrgStaffDimensionEdit_7", "hrmp-haos-formplugin", new Object[0]));
            return false;
        }

        return true;
    }

    /**
     * Checks emptiness only. mapfield needs it because fieldEntityType comes from the basedata
     * that belongs with mapfieldflag.
     */
    private boolean checkMapfieldflag(String entity) {
        if (HRStringUtils.isEmpty(entity)) {
            getView().showErrorNotification(ResManager.loadKDString("请先填写“占编字段”。", "OrgStaffDimensionEdit_8", "hrmp-haos-formplugin", new Object[0]));
            return false;
        }

        return true;
    }

    private boolean isEntityExist(String id) {
        return new HRBaseServiceHelper("bos_entityobject").isExists(new QFilter("id", "=", id));
    }

    private DynamicObject queryEntityById(String id) {
        return new HRBaseServiceHelper("bos_entityobject").loadDynamicObject(new QFilter("id", "=", id));
    }


    /**
     * 根据编制维度使用情况锁定人员信息组、进行映射维度、占编开始日期、占编结束日期
     * 1）预置数据：直接设置为查看状态
     * 2）被多维度组合引用、被启用且有效的多维度明细使用，或存在相应占编数据时：锁定上述字段
     * 3）存在在途数据时：同时锁定分录，不允许删除已有映射关系
     */
    private void setFieldLocked() {
        // Preset records make the whole form view-only and skip every usage check below.
        boolean issyspreset = getModel().getDataEntity().getBoolean("issyspreset");
        if (issyspreset) {
            getView().setStatus(OperationStatus.VIEW);
            return;
        }
        // The dimension key names a column of haos_muldimendetail. Usage is checked only when that
        // column exists; otherwise nothing is locked and the in-transit flag is never set.
        String staffdimension = getModel().getDataEntity().getString("staffdimension");
        //编制维度是多维度明细实体的字段时，再按使用情况判断是否锁定
        if (MetadataServiceHelper.getDataEntityType("haos_muldimendetail").getProperties().containsKey(staffdimension)) {
            //判断是否 被多维度组合引用
            HRBaseServiceHelper combHelper = new HRBaseServiceHelper("haos_combdimension");
            // Matches combination dimensions whose combdim multi-valued field contains this
            // record's id. The record itself is excluded.
            QFilter combdimQfilter = new QFilter("combdim.fbasedataid", "=", getModel().getDataEntity().getLong("id"));
            combdimQfilter.and("id", "!=", getModel().getDataEntity().getLong("id"));
            boolean isRefByComb = combHelper.isExists(combdimQfilter);
            // The three usage checks run one after another, and any one that matches applies the
            // same four-field lock, so the later queries are skipped once an earlier one matches.
            if (isRefByComb) {
                //锁定
                getView().setEnable(Boolean.FALSE, "mappersoninfo", "mapfieldflag", "staffstartflag", "staffendflag");
            } else {
                //判断是否被启用且有效的多维度明细使用
                HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("haos_muldimendetail");
                // Detail rows with a non-zero value in this dimension's column that are enabled
                // and have data status "1".
                QFilter detailQfilter = new QFilter(staffdimension, "!=", 0);
                QFilter enableQfilter = new QFilter("enable", "=", "1");
                QFilter datastatusQfilter = new QFilter("datastatus", "=", "1");
                boolean existDetail = detailHelper.isExists(new QFilter[]{detailQfilter, enableQfilter, datastatusQfilter});
                if (existDetail) {
                    //锁定
                    getView().setEnable(Boolean.FALSE, "mappersoninfo", "mapfieldflag", "staffstartflag", "staffendflag");
                } else {
                    //判断是否存在占编数据
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_muldimusestaff");
                    QFilter muldimensionQfilter = new QFilter("muldimendetail." + staffdimension, "!=", 0);
                    // Staff usage rows of types "1" and "3" whose detail has a non-zero value for
                    // this dimension.
                    QFilter occupyQfilter = new QFilter("stafftype", "in", Arrays.asList("1", "3"));
                    occupyQfilter.and(muldimensionQfilter);
                    boolean existOccupyData = helper.isExists(new QFilter[]{occupyQfilter});
                    if (existOccupyData) {
                        //锁定
                        getView().setEnable(Boolean.FALSE, "mappersoninfo", "mapfieldflag", "staffstartflag", "staffendflag");
                    }
                }
            }
            //已有在途数据 还是要锁住行
            HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_muldimusestaff");
            // This check runs whatever the result above, because in-transit data, stafftype "2" or
            // "4", also locks the entry rows and sets the flag that blocks deleting entries.
            QFilter muldimensionQfilter = new QFilter("muldimendetail." + staffdimension, "!=", 0);
            QFilter intransitQfilter = new QFilter("stafftype", "in", Arrays.asList("2", "4"));
            intransitQfilter.and(muldimensionQfilter);
            boolean existIntransitData = helper.isExists(new QFilter[]{intransitQfilter});
            if (existIntransitData) {
                //锁定
                lockEntry();
                //锁定全部4个字段的编辑
                getView().setEnable(Boolean.FALSE, "mappersoninfo", "mapfieldflag", "staffstartflag", "staffendflag");
                // Lets the deleteentry operation refuse to remove entry rows that were already
                // saved.
                getPageCache().put(LOCK_INTRANSIT_ENTRY, "true");
            }
        }
    }

    /**
     * Disables every entry property on every existing row. The property names are taken from the
     * first row's type, which all rows share, and an empty entry leaves nothing to lock.
     */
    private void lockEntry() {
        DynamicObjectCollection dynamicObjectCollection = getModel().getEntryEntity("entryentity");
        if (dynamicObjectCollection.size() > 0) {
            // 获取所有字段名称
            DataEntityPropertyCollection entryProperties = dynamicObjectCollection.get(0).getDynamicObjectType().getProperties();
            List<String> entryPropertyNameList = entryProperties.stream().map(entryProperty -> entryProperty.getName()).collect(Collectors.toList());
            // 设置所有字段只读
            for (int i = 0; i < dynamicObjectCollection.size(); i++) {
                getView().setEnable(Boolean.FALSE, i, entryPropertyNameList.toArray(new String[0]));
            }
        }
    }
}
