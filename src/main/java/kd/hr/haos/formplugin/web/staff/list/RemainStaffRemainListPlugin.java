/*
 * Backs the usage list of remaining staffing for one plan, opened with the plan id in the "staff"
 * custom parameter. That id is resolved into a cached RemainStaffBO, which feeds the caption, the
 * data provider, the list filter, the org long-name lookup and the occupancy query. For each page,
 * beforePackageData loads org long names and writes count columns into the row objects before
 * packageData formats single cells, so that order matters. Every operation is cancelled while the
 * stored plan is not enabled.
 */
package kd.hr.haos.formplugin.web.staff.list;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.repository.staff.StaffRepository;
import kd.hr.haos.business.service.staff.bean.OccupyStaffResult;
import kd.hr.haos.business.service.staff.bean.RemainStaffBO;
import kd.hr.haos.business.service.staff.bean.StaffCycle;
import kd.hr.haos.business.service.staff.bean.StaffCycleEnum;
import kd.hr.haos.business.service.staff.occupy.IStaffOccupyService;
import kd.hr.haos.business.service.staff.occupy.impl.StaffOccupyServiceImpl;
import kd.hr.haos.business.servicehelper.OrgBatchBillHelper;
import kd.hr.haos.business.util.TimeLogger;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 剩余编制-余编列表页
 */

public class RemainStaffRemainListPlugin extends HRDataBaseList {

    /**
     * Plan id, modify time, cycle, org, year and name; built eagerly by setCaption on open, or
     * lazily by getStaffBO.
     */
    private RemainStaffBO staffBO;
    /**
     * adminorg id to org long name for the current page only; rebuilt in beforePackageData, which
     * must run before packageData reads it.
     */
    private Map<Long,String> idVsLongName;

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        setCaption(e.getFormShowParameter());
    }



    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {

        args.setListDataProvider(new RemainStaffRemainDataProvider(getStaffBO()));
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // Rows are limited to this plan, exclude control strategy "4" and keep only effecting
        // history versions.
        e.getQFilters().add(new QFilter("staff", "=", getStaffBO().getStaffId()));
        e.getQFilters().add(new QFilter("controlstrategy", "!=", "4"));
        e.getQFilters().add(new QFilter("datastatus", "in", new String[]{EnumHisDataVersionStatus.EFFECTING.getStatus()})); //只能查询有效的数据
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent event) {
        timeLogger.check("beforePackageData");
        // Collects the distinct admin org ids on this page; their long names are resolved as of
        // the plan's modify time.
        Set<Long>  orgIdSet = event.getPageData().stream().map(dy -> dy.getLong("adminorg.id")).collect(Collectors.toSet());
        idVsLongName = OrgBatchBillHelper.getOrgLongNameByFid(orgIdSet, getStaffBO().getModifyTime(),null);
        timeLogger.check("getOrgLongNameByFid");
        //加载占编数量
        setStaffCountValue(event.getPageData());
        timeLogger.check("queryUseStaffInfo");
    }

    private void setStaffCountValue(DynamicObjectCollection pageData) {
        // An empty page returns before the occupancy service is queried.
        if(pageData.size() == 0){
            return;
        }
        IStaffOccupyService iStaffOccupyService = new StaffOccupyServiceImpl();
        // One query per page covers the whole plan as of now and the plan year; its maps are keyed
        // by org boid and looked up per row.
        OccupyStaffResult occupyStaffResult = iStaffOccupyService.queryUseAndDutyStaffInfo(new Date(),getStaffBO().getStaffId(),getStaffBO().getYear());
        Map<String, Object> defaultMap = new HashMap<>();
        defaultMap.put("staffNum", 0);
        defaultMap.put("remainStaffNum", 0);
        defaultMap.put("occupycount",0);
        for (DynamicObject pageDatum : pageData) {
            // Rows whose stafftype is neither "1" nor "2", or whose org boid has no entry in the
            // chosen map, read from defaultMap.
            Map<String, Object> countMap = defaultMap;
            String orgBo = pageDatum.getString("adminorg.boid");
            // Stafftype "1" reads the duty-org map and "2" reads the use-org map.
            if(HRStringUtils.equals(pageDatum.getString("stafftype"),"1")){
                countMap = occupyStaffResult.getDutyOrgMap().getOrDefault(orgBo,defaultMap);
            }else if(HRStringUtils.equals(pageDatum.getString("stafftype"),"2")){
                countMap = occupyStaffResult.getUseOrgMap().getOrDefault(orgBo,defaultMap);
            }
            pageDatum.set("staffcount", countMap.get("staffNum"));
            pageDatum.set("remaincount", countMap.get("remainStaffNum"));
            // Occupied count is held + in-transit held + in-transit released, with a missing key
            // counting as 0; for example 3 + 1 + 2 gives 6.
            pageDatum.set("occupycount",(Integer) countMap.getOrDefault("holdStaff",0) + (Integer) countMap.getOrDefault("inTranHoldStaff",0) + (Integer) countMap.getOrDefault("inTranReleaseStaff",0));
            pageDatum.set("intranentrystaffcount",countMap.getOrDefault("entryInTransit",0));
            pageDatum.set("intraninstaffcount",countMap.getOrDefault("transferInTransit",0));
            pageDatum.set("intranoutstaffcount",countMap.getOrDefault("transferOutTransit",0));
            pageDatum.set("intrandepartstaffcount",countMap.getOrDefault("departInTransit",0));

        }
    }

    @Override
    public void packageData(PackageDataEvent event) {
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)event.getSource();
        // Only the parentorglongname column is rewritten; it looks up the row's adminorg id, the
        // same key beforePackageData used, and shows an empty string when there is no entry.
        if(HRStringUtils.equals("parentorglongname",columnDesc.getFieldKey())){
            long orgId = event.getRowData().getLong("adminorg.id");
            event.setFormatValue(getParentOrgLongName(orgId));
        }
    }


    /**
     * Builds the BO on first use from the show parameter, then returns the cached instance on
     * later calls.
     */
    private RemainStaffBO getStaffBO(){
        if(staffBO == null){
            long staffId = getStaffId(this.getView().getFormShowParameter());
            initStaffBO(staffId);
        }
        return staffBO;
    }

    private long getStaffId(FormShowParameter formShowParameter) {
        // The "staff" parameter set by the opener is turned into a string and parsed as a long.
        return Long.parseLong(formShowParameter.getCustomParam("staff").toString());
    }

    private void initStaffBO(long staffId) {
        DynamicObject staffDy = StaffRepository.getInstance().
                queryStaffById("id, modifytime, staffcycle.id, org.id, year, name",staffId);
        RemainStaffBO remainStaffBO = new RemainStaffBO();
        remainStaffBO.setStaffId(staffDy.getLong("id"));
        remainStaffBO.setModifyTime(staffDy.getDate("modifytime"));
        // The staff cycle is built from the plan's cycle id relative to today's date.
        remainStaffBO.setStaffCycle(StaffCycle.createWithToday(StaffCycleEnum.getInstance(staffDy.getLong("staffcycle.id"))));
        remainStaffBO.setOrgId(staffDy.getLong("org.id"));
        remainStaffBO.setYear(staffDy.getDate("year"));
        remainStaffBO.setName(staffDy.getString("name"));
        staffBO = remainStaffBO;
    }

    private String getParentOrgLongName(long orgId){
        return idVsLongName.getOrDefault(orgId,"");
    }

    /**
     * Runs in preOpenForm and calls initStaffBO directly, so the plan is reloaded every time the
     * form opens; the plan name fills the %s in the caption.
     */
    private void setCaption(FormShowParameter formShowParameter) {
        long staffId = getStaffId(formShowParameter);
        initStaffBO(staffId);
        String multiLangStr = ResManager.loadKDString("%s-当前编制使用情况", "RemainStaffRemainListPlugin_1", "hrmp-haos-formplugin", new Object[0]);
        formShowParameter.setCaption(String.format(multiLangStr, getStaffBO().getName()));
    }

    /**
     * Records elapsed-time checkpoints around the lookups in beforePackageData.
     */
    private TimeLogger timeLogger = TimeLogger.create();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The plan is reloaded for every operation so the enable check sees its current stored
        // state, not the cached BO.
        DynamicObject staffDyn = StaffRepository.getInstance().loadDynamicObject(getStaffBO().getStaffId());
        if(!HRStringUtils.equals(staffDyn.getString("enable"),"1")){
            // Any operation is cancelled while the plan is not enabled, but only refresh and
            // exportlist show a message; other operations are cancelled silently.
            args.setCancel(true);
            String msg = "";
            if(HRStringUtils.equals("refresh",operateKey)){
                msg = ResManager.loadKDString("未启用的编制信息不能查询使用情况。",
                        "RemainStaffRemainListPlugin_0", "hrmp-haos-formplugin", new Object[0]);
            }
            if(HRStringUtils.equals("exportlist",operateKey)){
                msg = ResManager.loadKDString("未启用的编制信息不能导出数据。",
                        "RemainStaffRemainListPlugin_2", "hrmp-haos-formplugin", new Object[0]);
            }
            if(HRStringUtils.isNotEmpty(msg)){
                getView().showTipNotification(msg);
            }
            return;
        }

        if("refresh".equals(operateKey)){
            // A refresh clears every page cache entry before the list reloads.
            getPageCache().getAll().clear();
        }
    }
}
