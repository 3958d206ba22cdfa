package kd.hr.haos.business.domain.service.staff;

import java.util.Date;
import java.util.List;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;

/**
 * 员工占编信息同步
 */
public interface ISyncPersonStaffService {

    /**
     * 后台同步这些编制信息自 date 起的员工占编信息，并在 view 上打开任务进度页；进度页关闭时回调 closeCallBack，
     * 返回 {"taskinfo": TaskInfo 的 json}
     */
    void batchDispatchSyncSpecialRuleStaffTaskStaffScope(List<Long> staffIds, String taskName, CloseCallBack closeCallBack,
                                                         IFormView view, Date date);
}
