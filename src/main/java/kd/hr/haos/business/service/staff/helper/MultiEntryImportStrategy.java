/*
 * Applies the same template rewrite as the use-organization import to every multi-dimension prefix
 * reported by the extension helper, instead of the use-organization prefix alone.
 */
package kd.hr.haos.business.service.staff.helper;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;

/**
 * 多维度分录导入：岗位/职务/用工关系类型/扩展维度分录的导入行（带使用组织列 &lt;p&gt;useorg）改写到各自的模板分录，
 * 表单下一次绑定按使用组织编号和关键字段id更新或新增维度行
 */
public class MultiEntryImportStrategy extends UseOrgEntryImportStrategy {

    public MultiEntryImportStrategy(Map<String, List<ImportEntryData>> source, IFormView view, BeforeImportEntryEventArgs event) {
        super(source, view, event);
    }

    @Override
    public void handle() {
        for (String prefix : staffExtEntryHelper.getAllMulPrefix()) {
            // toTemplateEntry returns early for a prefix with no rows in the source, so absent
            // entries are harmless.
            toTemplateEntry(prefix);
        }
    }
}
