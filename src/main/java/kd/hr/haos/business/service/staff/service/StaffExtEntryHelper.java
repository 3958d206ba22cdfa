/*
 * Finds the extension staffing dimensions and the z-prefixed entries of the haos_staff use-org
 * entry that hold them, then derives prefixes, key-field entities and callback-id maps from that
 * pairing. The pairing is built once per instance by dims() from entity metadata plus a
 * haos_dynamicdimension query, so each new instance queries again. The static helpers getPrefix
 * and removePrefix work on names alone, and isFlexDim(String) builds its own instance.
 */
package kd.hr.haos.business.service.staff.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.service.staff.helper.StaffEntryTempHelperEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 扩展维度分录：haos_dynamicdimension 中岗位(1010)、职务(1020)、用工关系类型(1050)以外的非组合维度，
 * haos_staff 元数据中的 z{i}entryentity 使用前缀 "z"+i，归其关键字段 z{i}{维度标识} 所指的维度
 */
public class StaffExtEntryHelper {

    private static final String FLEX_DIM = "flexdim";

    /**
     * 前缀 → 扩展维度，首次使用时加载
     */
    private Map<String, DynamicObject> prefixVsDim;

    /**
     * Lazy and per instance: the first call on an instance pays for the metadata read and the
     * query, and later calls on that instance reuse the map.
     */
    private Map<String, DynamicObject> dims() {
        if (prefixVsDim == null) {
            prefixVsDim = new LinkedHashMap<>();
            DataEntityPropertyCollection useOrgProps = useOrgEntryProps();
            DynamicObject[] dims = new HRBaseServiceHelper("haos_dynamicdimension").queryOriginalArray(
                    "id, name, staffdimension", new QFilter[]{new QFilter("id", "not in", Arrays.asList(1010L, 1020L, 1050L)),
                            new QFilter("iscombdim", "=", "0")});
            // z{i}entryentity 属于其关键字段 z{i}+维度标识 所指的维度（z1flexdim1 → flexdim1）
            for (int i = 1; useOrgProps.containsKey("z" + i + "entryentity"); i++) {
                String prefix = "z" + i;
                DataEntityPropertyCollection entryProps = ((EntryProp) useOrgProps.get(prefix + "entryentity")).getItemType().getProperties();
                for (DynamicObject dim : dims) {
                    // The first dimension whose key field exists in the entry wins, and the
                    // LinkedHashMap keeps the z1, z2, ... order that every list getter returns.
                    if (entryProps.containsKey(prefix + dim.getString("staffdimension"))) {
                        prefixVsDim.put(prefix, dim);
                        break;
                    }
                }
            }
        }
        return prefixVsDim;
    }

    private static DataEntityPropertyCollection useOrgEntryProps() {
        // The dimension entries are nested inside bentryentity, so their metadata is read from
        // that entry's item type.
        EntryProp useOrgEntry = (EntryProp) EntityMetadataCache.getDataEntityType("haos_staff").getProperties().get("bentryentity");
        return useOrgEntry.getItemType().getProperties();
    }

    public List<DynamicObject> getExtDim() {
        return new ArrayList<>(dims().values());
    }

    public List<String> getExtDimPrefix() {
        return new ArrayList<>(dims().keySet());
    }

    /**
     * 维度标识对应的前缀，未知时为空串
     */
    public String getExtDimPrefix(String staffDimension) {
        for (Map.Entry<String, DynamicObject> entry : dims().entrySet()) {
            // Objects.equals lets a null staffDimension match a dimension whose staffdimension is
            // also null.
            if (Objects.equals(entry.getValue().getString("staffdimension"), staffDimension)) {
                return entry.getKey();
            }
        }
        return "";
    }

    public String getExtDimPrefix(long dimId) {
        for (Map.Entry<String, DynamicObject> entry : dims().entrySet()) {
            if (entry.getValue().getLong("id") == dimId) {
                return entry.getKey();
            }
        }
        return "";
    }

    public DynamicObject getDimByPrefix(String prefix) {
        return dims().get(prefix);
    }

    /**
     * 灵活维度：维度标识含 flexdim
     */
    public static boolean isFlexDim(DynamicObject dim) {
        String staffDimension = dim.getString("staffdimension");
        return staffDimension != null && staffDimension.contains(FLEX_DIM);
    }

    public static boolean isFlexDim(String prefix) {
        // A fresh instance is used, so each call reloads the dimension map.
        DynamicObject dim = new StaffExtEntryHelper().getDimByPrefix(prefix);
        return dim != null && isFlexDim(dim);
    }

    /**
     * 字段、分录或模板名的前缀：z 加数字，否则首字母（bcontrolstrategy→b，z1elasticcount→z1）
     */
    public static String getPrefix(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        int end = 1;
        // Only a leading 'z' takes following digits: "z12monthstaff3" gives "z12", a bare "z"
        // gives "z", and any other name gives its first character.
        if (name.charAt(0) == 'z') {
            while (end < name.length() && Character.isDigit(name.charAt(end))) {
                end++;
            }
        }
        return name.substring(0, end);
    }

    public static String removePrefix(String name) {
        // "z12monthstaff3" becomes "monthstaff3" and "bcontrolstrategy" becomes "controlstrategy".
        return name == null ? null : name.substring(getPrefix(name).length());
    }

    /**
     * 导入模板前缀：b、c、d、e 与扩展维度前缀
     */
    public List<String> getAllPrefixWithoutA() {
        List<String> prefixes = new ArrayList<>(Arrays.asList("b", "c", "d", "e"));
        prefixes.addAll(dims().keySet());
        return prefixes;
    }

    /**
     * 多维度分录前缀：c、d、e 与扩展维度前缀
     */
    public List<String> getAllMulPrefix() {
        List<String> prefixes = new ArrayList<>(Arrays.asList("c", "d", "e"));
        prefixes.addAll(dims().keySet());
        return prefixes;
    }

    /**
     * 前缀对应分录关键字段的基础资料实体
     */
    public String getKeyFieldEntityNameByPrefix(String prefix) {
        EntryProp entry = (EntryProp) useOrgEntryProps().get(prefix + "entryentity");
        // The key field name is the prefix plus the name that StaffEntryTempHelperEnum gives for
        // that prefix, and it must be a basedata field for the cast to hold.
        String keyField = prefix + StaffEntryTempHelperEnum.getKeyFieldByPrefix(prefix);
        return ((BasedataProp) entry.getItemType().getProperties().get(keyField)).getBaseEntityId();
    }

    public List<String> getExtControlstrategy() {
        List<String> fields = new ArrayList<>();
        dims().keySet().forEach(prefix -> fields.add(prefix + "controlstrategy"));
        return fields;
    }

    /** 删除确认回调id（"delete"+维度标识+"ConfirmActionId"）→ 分录 */
    public Map<String, String> getExtCallBackIdToEntryMap() {
        return extMap("delete", "ConfirmActionId", (prefix, key) -> prefix + "entryentity");
    }

    public Map<String, String> getExtCallBackIdToPropNameMap() {
        return extMap("delete", "ConfirmActionId", (prefix, key) -> prefix + key + ".name");
    }

    public Map<String, String> getExtCallBackIdToPropIdMap() {
        return extMap("delete", "ConfirmActionId", (prefix, key) -> prefix + key + ".id");
    }

    /** 新增选择关闭回调id（"new"+维度标识+"CloseActionId"）→ 分录 */
    public Map<String, String> getExtCallBackActionToEntryMap() {
        return extMap("new", "CloseActionId", (prefix, key) -> prefix + "entryentity");
    }

    public Map<String, String> getExtCallBackActionToDimMap() {
        return extMap("new", "CloseActionId", (prefix, key) -> prefix + key);
    }

    private Map<String, String> extMap(String head, String tail, BiFunction<String, String, String> value) {
        // The key is head + staffdimension + tail; for prefix z1 and dimension flexdim1 the delete
        // maps give "deleteflexdim1ConfirmActionId" → "z1entryentity", "z1flexdim1.name" or
        // "z1flexdim1.id", and the new maps give "newflexdim1CloseActionId" → "z1entryentity" or
        // "z1flexdim1". A HashMap keeps no order, and if two prefixes share a dimension code the
        // later one overwrites the earlier.
        Map<String, String> map = new HashMap<>();
        dims().forEach((prefix, dim) -> {
            String key = dim.getString("staffdimension");
            map.put(head + key + tail, value.apply(prefix, key));
        });
        return map;
    }
}
