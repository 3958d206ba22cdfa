/*
 * Moves imported use-organization rows out of their entry into a template entry. Each field is
 * renamed to its template name, and only the fields copied later are kept. toTemplateEntry is the
 * shared step: subclasses call it once per prefix, and it edits both the source map and the row
 * data in place.
 */
package kd.hr.haos.business.service.staff.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.hr.haos.business.service.staff.service.StaffCommonService;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;

/**
 * 使用组织分录导入：bentryentity 的导入行改写到模板分录 bentryentity_import，
 * 表单下一次绑定（afterBindData）再按使用组织编号拷贝到使用组织分录并删除模板行
 */
public class UseOrgEntryImportStrategy implements IStaffEntryImportStrategy {

    /**
     * Shared with subclasses. Entries are removed from this map and re-added under template names,
     * so the caller's map itself changes.
     */
    protected final Map<String, List<ImportEntryData>> source;

    protected final StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();

    /**
     * view and event are accepted but not stored.
     */
    public UseOrgEntryImportStrategy(Map<String, List<ImportEntryData>> source, IFormView view, BeforeImportEntryEventArgs event) {
        this.source = source;
    }

    @Override
    public void handle() {
        toTemplateEntry("b");
    }

    /**
     * 分录 prefix+entryentity 的导入行移到模板分录，字段 prefix+名称 改为模板字段名；
     * 只保留拷贝时读取的字段：使用组织、关键字段（多维度）和 getEntryFieldsByPrefix 的字段
     */
    protected void toTemplateEntry(String prefix) {
        // Removing the rows keeps them out of the original entry. If that entry is absent, the
        // method returns and leaves the source untouched.
        List<ImportEntryData> rows = source.remove(StaffCommonService.addPrefix(prefix, "entryentity"));
        if (rows == null) {
            return;
        }
        List<String> fields = new ArrayList<>();
        fields.add("useorg");
        // Use-organization rows have no key field; every other prefix adds its own, for example c
        // adds position.
        if (!"b".equals(prefix)) {
            fields.add(StaffEntryTempHelperEnum.getKeyFieldByPrefix(prefix));
        }
        fields.addAll(StaffEntryTempHelperEnum.getEntryFieldsByPrefix(prefix));
        // 扩展维度行的维度类型为该维度id（导入文件没有此列）
        DynamicObject dim = staffExtEntryHelper.getDimByPrefix(prefix);
        for (ImportEntryData row : rows) {
            JSONObject data = row.getData();
            // The dimension id is written before copying, so it is picked up below whenever the
            // field list includes entrydimtype.
            if (dim != null) {
                data.put(prefix + "entrydimtype", dim.getLong("id"));
            }
            JSONObject templateData = new JSONObject();
            for (String field : fields) {
                String name = StaffCommonService.addPrefix(prefix, field);
                // Columns missing from the row are not added, so they stay absent instead of being
                // set to null.
                if (data.containsKey(name)) {
                    // 含下级编制数的模板字段以 _impo 结尾
                    templateData.put("yearstaffnumwithsub".equals(field) ? name + "_impo"
                            : StaffCommonService.addPrefixAndPostfix(prefix, field), data.get(name));
                }
            }
            // Each row's own JSON object is emptied and refilled, so the ImportEntryData instances
            // stay the same but carry only template-named fields.
            data.clear();
            data.putAll(templateData);
        }
        // Rows are put back under the postfixed entry name; for prefix b, this is the
        // bentryentity_import template.
        source.put(StaffCommonService.addPrefixAndPostfix(prefix, "entryentity"), rows);
    }
}
