/*
 * Pairs a use-organization entry row with its staffing project parameters and the descriptors of
 * its dimension sub-entries.
 */
package kd.hr.haos.business.service.staff.bean;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;

/**
 * 使用组织分录行及其各维度分录
 */
public class UseOrgEntryParamBO {

    private StaffProjectBo staffProjectBo;

    private DynamicObject dyn;

    /**
     * Starts empty, so getSubEntryInfos never returns null; the getter returns the live list.
     */
    private List<DimensionEntryParamBO> subEntryInfos = new ArrayList<>();

    /**
     * 岗位、职务、用工关系类型及各扩展维度的分录信息
     */
    public void buildSubEntryInfoAllAndExtEntry(StaffExtEntryHelper staffExtEntryHelper) {
        // Clearing first means repeated builds produce no duplicate entries.
        subEntryInfos.clear();
        // The fixed dimensions come first, in order: position 1010, job 1020 and labor relation
        // type 1050, each with its entry and tab page. Extension dimensions follow in the order
        // the helper returns them.
        subEntryInfos.add(new DimensionEntryParamBO(1010L, "centryentity", "tabpage_position"));
        subEntryInfos.add(new DimensionEntryParamBO(1020L, "dentryentity", "tabpage_job"));
        subEntryInfos.add(new DimensionEntryParamBO(1050L, "eentryentity", "tabpage_laborreltype"));
        for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
            String staffDimension = extDim.getString("staffdimension");
            // An extension's entry is named prefix plus entryentity, and its tab is tabpage_ plus
            // the dimension identifier; for example, identifier abc gives tabpage_abc.
            subEntryInfos.add(new DimensionEntryParamBO(extDim.getLong("id"),
                    staffExtEntryHelper.getExtDimPrefix(staffDimension) + "entryentity", "tabpage_" + staffDimension));
        }
    }

    public List<DimensionEntryParamBO> getSubEntryInfos() {
        return subEntryInfos;
    }

    public StaffProjectBo getStaffProjectBo() {
        return staffProjectBo;
    }

    public void setStaffProjectBo(StaffProjectBo staffProjectBo) {
        this.staffProjectBo = staffProjectBo;
    }

    public DynamicObject getDyn() {
        return dyn;
    }

    public void setDyn(DynamicObject dyn) {
        this.dyn = dyn;
    }
}
