/*
 * Routes entry import or bring-in on the staffing form to one of two strategies. If any entry key
 * in the import source has the prefix "b", the use-organization strategy handles the data;
 * otherwise the multi-dimension strategy does. The chosen strategy runs through
 * StaffEntryImportContext.handler.
 */
package kd.hr.haos.formplugin.web.staff.form;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.hr.haos.business.service.staff.helper.IStaffEntryImportStrategy;
import kd.hr.haos.business.service.staff.helper.MultiEntryImportStrategy;
import kd.hr.haos.business.service.staff.helper.StaffEntryImportContext;
import kd.hr.haos.business.service.staff.helper.UseOrgEntryImportStrategy;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 引入/导入 编制信息时候的监听
 *
 */
public class OrgStaffEntryImportPlugin extends HRDataBaseEdit implements OrgStaffConstants {

    public void beforeImportEntry(BeforeImportEntryEventArgs event) {
        // The event source maps entry keys to their imported rows.
        Map<String, List<ImportEntryData>> source = (Map<String, List<ImportEntryData>>) event.getSource();
        //存在前缀为b的分录时按使用组织分录策略导入，否则按多维度分录策略导入
        boolean isUseOrgEntry = source.keySet().stream().anyMatch(key -> {
            String prefix = StaffExtEntryHelper.getPrefix(key);
            return HRStringUtils.equals("b", prefix);
        });
        IStaffEntryImportStrategy strategy;
        if (isUseOrgEntry) {
            strategy = new UseOrgEntryImportStrategy(source, getView(), event);

        } else {
            strategy = new MultiEntryImportStrategy(source, getView(), event);
        }
        // Both strategies receive the source map, the view and the event, so the handler works
        // directly on the data being imported.
        StaffEntryImportContext staffEntryImportContext = new StaffEntryImportContext(strategy);
        staffEntryImportContext.handler();
    }


}
