/*
 * Lists the prefixes and key fields of the use-organization, position, job and labor relation type
 * entries. It also derives the field lists used when import rows are copied into entries. A static
 * block completes the shared field lists once, at class load. Prefixes not in the enum are
 * resolved as extension dimensions through StaffExtEntryHelper, and prefixes starting with z also
 * carry entrydimtype.
 */
package kd.hr.haos.business.service.staff.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.service.staff.service.StaffExtEntryHelper;

/**
 * 编制信息分录（含导入模板分录）的前缀、关键字段与可复制字段
 */
public enum StaffEntryTempHelperEnum {

    USE_ORG("b", "useorg"),
    POSITION("c", "position"),
    JOB("d", "job"),
    LABOR_REL_TYPE("e", "laborreltype");

    /**
     * 导入值为0时仍需写入的编制数字段
     */
    public static final List<String> staffNumImportFields = new ArrayList<>();

    /**
     * 各维度分录行的字段（不含关键字段）
     */
    private static final List<String> DIM_ENTRY_FIELDS = new ArrayList<>(
            Arrays.asList("controlstrategy", "elasticcontrol", "elasticcount", "yearstaff"));

    static {
        // Appends monthstaff1 to monthstaff12 after the four base fields, for 16 entries in total.
        for (int i = 1; i <= 12; i++) {
            DIM_ENTRY_FIELDS.add("monthstaff" + i);
        }
        staffNumImportFields.add("yearstaff");
        // subList from index 4 skips controlstrategy, elasticcontrol, elasticcount and yearstaff,
        // so only the monthly fields are added. staffNumImportFields therefore ends with 14 names:
        // yearstaff, twelve monthly fields and yearstaffnumwithsub.
        staffNumImportFields.addAll(DIM_ENTRY_FIELDS.subList(4, DIM_ENTRY_FIELDS.size()));
        staffNumImportFields.add("yearstaffnumwithsub");
    }

    private final String prefix;

    private final String keyField;

    StaffEntryTempHelperEnum(String prefix, String keyField) {
        this.prefix = prefix;
        this.keyField = keyField;
    }

    /**
     * 多维度分录的关键字段（控件后缀：tabpage_、add、delete、export）
     */
    public static List<String> getAllKeyFiled() {
        // The use organization is left out; the order is position, job, labor relation type.
        return Arrays.asList(POSITION.keyField, JOB.keyField, LABOR_REL_TYPE.keyField);
    }

    /**
     * 前缀对应的关键字段，扩展维度为其维度标识
     */
    public static String getKeyFieldByPrefix(String prefix) {
        for (StaffEntryTempHelperEnum value : values()) {
            if (value.prefix.equals(prefix)) {
                return value.keyField;
            }
        }
        // An unknown prefix builds a new helper on each call. If no dimension matches, the result
        // is an empty string.
        DynamicObject dim = new StaffExtEntryHelper().getDimByPrefix(prefix);
        return dim == null ? "" : dim.getString("staffdimension");
    }

    /**
     * 导入复制、暂存恢复的字段（不带前缀）
     */
    public static List<String> getEntryFieldsByPrefix(String prefix) {
        List<String> fields = new ArrayList<>();
        // Use-organization rows also copy staffdimension before the dimension fields and
        // yearstaffnumwithsub after them.
        if (USE_ORG.prefix.equals(prefix)) {
            fields.add("staffdimension");
            fields.addAll(DIM_ENTRY_FIELDS);
            fields.add("yearstaffnumwithsub");
            return fields;
        }
        fields.addAll(DIM_ENTRY_FIELDS);
        // prefix must be non-null, because once the equals check fails, startsWith is called on
        // it.
        if (prefix.startsWith("z")) {
            fields.add("entrydimtype");
        }
        return fields;
    }
}
