package kd.hr.haos.common.constants.staff;

/**
 * 编制维度常量
 */
public interface DimensionConstants {
}
