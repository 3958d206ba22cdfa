/*
 * Contract for rewriting import source rows before they are written into entries.
 */
package kd.hr.haos.business.service.staff.helper;

/**
 * 编制信息分录导入策略：引入数据写入分录前处理导入源
 */
public interface IStaffEntryImportStrategy {

    void handle();
}
