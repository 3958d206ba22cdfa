/*
 * Builds each list page in memory. It loads the staff record, turns each use-organization row into
 * a list row, and keeps the rows that pass every list filter. It then slices those rows by start
 * and limit, while reporting the unsliced count as the total.
 */
package kd.hr.haos.formplugin.web.staff.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.haos.business.domain.repository.staff.StaffRepository;
import kd.hr.haos.business.service.staff.bean.RemainStaffBO;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;

/**
 * 余编列表数据：由编制信息的使用组织分录逐行生成（不入库）的 haos_remainstafflist 行，维护了全员编制
 * （byearstaffnumwithsub）的为责任组织（stafftype 1，编制数取全员编制，占编取其子树合计），其余为使用组织（2，取本组织）；
 * 经列表插件 setFilter 的过滤条件筛选后分页。编制数、占编数等由列表插件在 beforePackageData 中填入
 */
public class RemainStaffRemainDataProvider extends ListDataProvider {

    private final RemainStaffBO staffBO;

    public RemainStaffRemainDataProvider(RemainStaffBO staffBO) {
        this.staffBO = staffBO;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        // The staff record is reloaded on every page request.
        DynamicObject staff = StaffRepository.getInstance().loadDynamicObject(staffBO.getStaffId());
        DynamicObjectCollection page = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType("haos_remainstafflist"), null);
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject useOrg : staff.getDynamicObjectCollection("bentryentity")) {
            DynamicObject row = new DynamicObject(page.getDynamicObjectType());
            row.set("id", useOrg.getPkValue());
            row.set("staff", staff);
            row.set("adminorg", useOrg.get("buseorg"));
            row.set("controlstrategy", useOrg.get("bcontrolstrategy"));
            row.set("datastatus", EnumHisDataVersionStatus.EFFECTING.getStatus());
            row.set("stafftype", useOrg.get("byearstaffnumwithsub") != null ? "1" : "2");
            // Filters are tested in memory against the built row; with no filters, every row
            // passes.
            if (getQFilters().stream().allMatch(f -> f.test(row))) {
                rows.add(row);
            }
        }
        // Example: start 20 and limit 10 over 25 matching rows adds indexes 20 to 24. A negative
        // start begins at 0, but the end is still start plus limit.
        for (int i = Math.max(start, 0); i < rows.size() && i < start + limit; i++) {
            page.add(rows.get(i));
        }
        // The total is the filtered size before paging, so the pager can offer later pages.
        getQueryResult().setDataCount(rows.size());
        getQueryResult().setCollection(page);
        return page;
    }
}
