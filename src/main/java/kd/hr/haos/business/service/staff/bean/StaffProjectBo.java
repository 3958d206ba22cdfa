/*
 * Carries a staffing project's control strategy, elastic control, elastic count and staffing
 * dimensions, plus two unity flags. Each constructor fills a subset of these, leaving the rest
 * null or false.
 */
package kd.hr.haos.business.service.staff.bean;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;

/**
 * 编制项目参数：控制策略、编制浮动控制、浮动额度、编制维度及统一标识
 */
public class StaffProjectBo {

    /**
     * The three control values are held as Object and stored without any conversion.
     */
    private Object controlStrategy;

    private Object elasticControl;

    private Object elasticCount;

    /**
     * Null when the three-argument constructor is used.
     */
    private DynamicObjectCollection staffDimensions;

    /**
     * Both unity flags start as false and change only through their setters.
     */
    private boolean unityStaffDimension;

    private boolean unityControlMode;

    public StaffProjectBo(DynamicObjectCollection staffDimensions) {
        // Leaves the three control values null.
        this.staffDimensions = staffDimensions;
    }

    public StaffProjectBo(Object controlStrategy, Object elasticControl, Object elasticCount) {
        this.controlStrategy = controlStrategy;
        this.elasticControl = elasticControl;
        this.elasticCount = elasticCount;
    }

    public StaffProjectBo(Object controlStrategy, Object elasticControl, Object elasticCount,
                          DynamicObjectCollection staffDimensions) {
        // Delegates the three control values first, then adds the dimensions.
        this(controlStrategy, elasticControl, elasticCount);
        this.staffDimensions = staffDimensions;
    }

    /**
     * 编制维度id（fbasedataid.id），无维度时为空集合
     */
    public Set<Long> getStaffDimensionIds() {
        // A null or empty collection gives a new, mutable empty set instead of null, so callers
        // can iterate or add without a null check.
        if (CollectionUtils.isEmpty(staffDimensions)) {
            return new HashSet<>();
        }
        // Reads the id of each row's fbasedataid base data; repeated ids collapse into a single
        // set element.
        return staffDimensions.stream().map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toSet());
    }

    public DynamicObjectCollection getStaffDimensions() {
        return staffDimensions;
    }

    public Object getControlStrategy() {
        return controlStrategy;
    }

    public Object getElasticControl() {
        return elasticControl;
    }

    public Object getElasticCount() {
        return elasticCount;
    }

    public boolean isUnityStaffDimension() {
        return unityStaffDimension;
    }

    public void setUnityStaffDimension(boolean unityStaffDimension) {
        this.unityStaffDimension = unityStaffDimension;
    }

    public boolean isUnityControlMode() {
        return unityControlMode;
    }

    public void setUnityControlMode(boolean unityControlMode) {
        this.unityControlMode = unityControlMode;
    }
}
