package kd.hr.haos.formplugin.web.staff.list;

import kd.bos.mvc.list.ListDataProvider;
import kd.hr.haos.business.service.staff.bean.RemainStaffBO;

/**
 * 余编列表数据：该编制信息的责任组织、使用组织行（haos_remainstafflist），按列表插件 setFilter 由同一编制信息
 * 建立的过滤条件分页查询；编制数、占编数等由列表插件在 beforePackageData 中填入
 */
public class RemainStaffRemainDataProvider extends ListDataProvider {

    public RemainStaffRemainDataProvider(RemainStaffBO staffBO) {
        // 行已由过滤条件限定到该编制信息，此处不再另行处理
    }
}
