/*
 * Form plugin for the organisation staffing parameter detail page. The constructor maps the
 * occupation-start-activity and release-start-activity field keys to their localized captions. On
 * initialize it subscribes to item clicks on the toolbar toolbarap. A helper returns the data
 * entity of the parameter settings tab, whose page id is kept in the page cache.
 */
package kd.hr.haos.formplugin.web.staff.form;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 组织编制参数设置详情页面扩展点
 */
public class OrgParameterConsoleValidatorEdit extends HRDataBaseEdit implements OrgStaffConstants {


    private static final String STAFF_EFFECT_OCCUPATION = "effectoccupation";
    private static final String STAFF_OCCUPATION_ACTIVITY = "occupationactivity";
    private static final String STAFF_EFFECT_RELEASE = "effectrelease";
    private static final String STAFF_RELEASE_ACTIVITY = "releaseactivity";

    /**
     * Keyed by field key and valued by the localized caption loaded in the constructor; filled
     * once per plugin instance.
     */
    private Map<String , String> mustInputFieldMap = Maps.newHashMapWithExpectedSize(16);

    public OrgParameterConsoleValidatorEdit(){
        mustInputFieldMap.put(STAFF_OCCUPATION_ACTIVITY, ResManager.loadKDString("占用起始活动","OrgParameterConsoleValidatorEdit_0", "hrmp-haos-formplugin", new Object[0]));
        mustInputFieldMap.put(STAFF_RELEASE_ACTIVITY,ResManager.loadKDString("释放起始活动","OrgParameterConsoleValidatorEdit_1", "hrmp-haos-formplugin", new Object[0]));
    }


    @Override
    public void initialize() {
        // Registering here is what makes beforeItemClick fire for this toolbar's buttons.
        this.addItemClickListeners("toolbarap");
    }

    @Override
    public void beforeItemClick(final BeforeItemClickEvent evt) {
    }

    /**
     * 获取页签的数据
     */
    private DynamicObject getConfigDyn() {
        // Relies on the tab's page id having been stored under TabParaSettings_PageId beforehand;
        // the view of that page without plugins then yields the data model whose entity is
        // returned.
        String tabPageId = this.getPageCache().get("TabParaSettings_PageId");
        final IFormView parameterView = this.getView().getViewNoPlugin(tabPageId);
        IDataModel parameterModel = parameterView.getService(IDataModel.class);
        return parameterModel.getDataEntity();
    }




}
