/*
 * Holds one import strategy, fixed at construction, and runs it when handler is called.
 */
package kd.hr.haos.business.service.staff.helper;

/**
 * 执行选定的分录导入策略
 */
public class StaffEntryImportContext {

    private final IStaffEntryImportStrategy strategy;

    public StaffEntryImportContext(IStaffEntryImportStrategy strategy) {
        this.strategy = strategy;
    }

    public void handler() {
        strategy.handle();
    }
}
