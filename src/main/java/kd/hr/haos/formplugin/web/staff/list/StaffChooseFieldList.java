/*
 * Lists the selectable fields of the entity named by the caller, so that another list can pick
 * columns from them. On every getData call the data provider reads the custom parameters
 * paramEntityName, onlyDate, mustDB and fieldEntityType into the plugin's fields. It then calls
 * parsePropertySub, which walks the entity's properties through listResultSub, so those fields
 * must be set before it runs. When the list has filters, filterProp runs the results through an
 * in-memory dataset filter. Each remaining field becomes an unsaved haos_staff_choosefield object,
 * and paging is done in memory.
 */
package kd.hr.haos.formplugin.web.staff.list;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 本类实现了列表格式显示各实体下可选字段并可供其他列表显示列选择框选中字段的功能
 */

public class StaffChooseFieldList extends AbstractListPlugin {

    /**
     * Set from the onlyDate custom parameter, true only when it equals "1"; when true only
     * date-time properties are listed, each tagged with the entity "Date".
     */
    private boolean onlyDate;
    private String paramEntityName;
    /**
     * True only when the mustDB parameter equals "1"; then properties with an empty alias are
     * skipped.
     */
    private boolean mustDB;
    /**
     * When non-empty, only base data fields whose base entity id equals this value are listed, at
     * both the parent and the sub-property level.
     */
    private String fieldEntityType;

    @Override
    public void initialize() {

        super.initialize();
        // 初始化实体
        BillList bList = this.getControl("billlistap");
        // Binds the list control to haos_staff_choosefield so its columns follow that form's
        // metadata, while the rows themselves come from the provider below.
        bList.setBillFormId("haos_staff_choosefield");
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // Replaces the default provider with one that builds rows from entity metadata instead of
        // querying stored records.
        args.setListDataProvider(new ChooseFieldProviderImpl());
    }

    /**
     * 取显示字段列表，可根据条件返回
     *
     * @param entityType 实体类型
     * @param filter 过滤条件
     * @return 字段信息列表
     */
    private List<Map<String, String>> parsePropertySub(IDataEntityType entityType, String filter) {
        DataEntityPropertyCollection propertyCollection = entityType.getProperties();
        // An entity with no properties yields an empty list, which getData turns into an empty
        // page.
        if (propertyCollection == null || propertyCollection.isEmpty()) {
            return Collections.emptyList();
        }

        final List<Map<String, String>> resultList = listResultSub(propertyCollection);

        // 过滤属性
        if (null != filter && !"1=1".equals(filter)) {
            filterProp(resultList, filter);
        }

        return resultList;
    }

    private List<Map<String, String>> listResultSub(DataEntityPropertyCollection propertyCollection) {
        final List<Map<String, String>> resultList = Lists.newArrayListWithExpectedSize(propertyCollection.size());

        for (IDataEntityProperty property : propertyCollection) {

            // 只显示实体字段
            if (mustDB && HRStringUtils.isEmpty(property.getAlias())) {
                continue;
            }

            String propNumber = property.getName();
            String propName =
                    null != property.getDisplayName() &&
                            HRStringUtils.isNotEmpty(property.getDisplayName().getLocaleValue()) ?
                            property.getDisplayName()
                                    .getLocaleValue() : propNumber;

            // Date mode lists only DateTimeProp properties and returns before the base data
            // branch, so no sub-properties are expanded.
            if (onlyDate) {
                if (!(property instanceof DateTimeProp)) {
                    continue;
                }

                // 过滤 firstbsed、bred、brled、brfd、新、离、调的日期，此几日期不参与到单一日期字段逻辑
                if (Arrays.asList("firstbsed", "bred", "brled", "brfd", "bsed", "bsled", "changebsed")
                        .contains(propNumber)) {
                    continue;
                }

                Map<String, String> propertyMap = Maps.newHashMapWithExpectedSize(2);
                propertyMap.put(RETURNDATA_FIELD_NUMBER, propNumber);
                propertyMap.put(RETURNDATA_FIELD_NAME, propName);
                propertyMap.put(RETURNDATA_FIELD_ENTITY, "Date");
                resultList.add(propertyMap);

                continue;
            }

            // A base data property lists itself and then one level of its own base data
            // sub-properties; e.g. a property org whose type holds a base data property company
            // yields "org" and "org.company", with display names joined the same way. Outside date
            // mode, properties of other types add nothing.
            if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) property;

                String baseEntityId = basedataProp.getBaseEntityId();

                DataEntityPropertyCollection props = basedataProp.getDynamicComplexPropertyType().getProperties();

                Map<String, String> propertyMap = Maps.newHashMapWithExpectedSize(2);
                // The parent itself is listed when no entity type was requested or when its base
                // entity matches.
                if (HRStringUtils.isEmpty(fieldEntityType) || HRStringUtils.equals(baseEntityId, fieldEntityType)) {
                    propertyMap.put(RETURNDATA_FIELD_NUMBER, propNumber);
                    propertyMap.put(RETURNDATA_FIELD_NAME, propName);
                    propertyMap.put(RETURNDATA_FIELD_ENTITY, baseEntityId);
                    resultList.add(propertyMap);
                }

                // Only direct base data sub-properties are expanded; deeper levels are not walked.
                List<IDataEntityProperty> properties = props.stream().filter(it -> it instanceof BasedataProp)
                        .collect(Collectors.toList());

                if (CollectionUtils.isNotEmpty(properties)) {
                    List<Map<String, String>> subResult = new ArrayList<>(properties.size());

                    for (IDataEntityProperty iDataEntityProperty : properties) {
                        String subProp = iDataEntityProperty.getName();
                        String subPropName =
                                null != iDataEntityProperty.getDisplayName() &&
                                        HRStringUtils.isNotEmpty(iDataEntityProperty.getDisplayName().getLocaleValue()) ?
                                        iDataEntityProperty.getDisplayName().getLocaleValue() : subProp;
                        String subBaseEntityId = ((BasedataProp) iDataEntityProperty).getBaseEntityId();

                        // Sub-properties are matched on their own base entity, so a child can be
                        // listed even when its parent was left out.
                        if (HRStringUtils.isNotEmpty(fieldEntityType) && !HRStringUtils.equals(subBaseEntityId, fieldEntityType)) {
                            continue;
                        }
                        propertyMap = Maps.newHashMapWithExpectedSize(2);
                        propertyMap.put(RETURNDATA_FIELD_NUMBER, propNumber + "." + subProp);
                        propertyMap.put(RETURNDATA_FIELD_NAME, propName + "." + subPropName);
                        propertyMap.put(RETURNDATA_FIELD_ENTITY, subBaseEntityId);

                        subResult.add(propertyMap);
                    }
                    resultList.addAll(subResult);
                }
            }
        }
        return resultList;
    }

    /**
     * Loads the maps into an Algo dataset with columns number, name and entity, applies the filter
     * expression, then refills the same list in place with the rows that passed. The filter text
     * comes from the list's QFilters, so the field names it uses must be number, name or entity to
     * match these columns.
     */
    private void filterProp(List<Map<String, String>> result, String filter) {
        Algo algo = Algo.create("ChoiceFieldPageCustomQuery");

        List<Field> permFields = new ArrayList<>(2);
        permFields.add(new Field("number", DataType.StringType));
        permFields.add(new Field("name", DataType.StringType));
        permFields.add(new Field("entity", DataType.StringType));

        RowMeta rowMeta = new RowMeta(permFields.toArray(new Field[0]));
        DataSetBuilder builder = algo.createDataSetBuilder(rowMeta);
        for (Map<String, String> map : result) {
            builder.append(new Object[]{map.get(RETURNDATA_FIELD_NUMBER), map.get(RETURNDATA_FIELD_NAME), map.get(RETURNDATA_FIELD_ENTITY)});
        }
        DataSet dataset = builder.build();
        // The ftlike operator in the QFilter text is rewritten to plain like before the dataset
        // filter runs.
        filter = filter.replace("ftlike", "like");
        DataSet filtered = dataset.filter(filter);
        result.clear();
        for (Row row : filtered) {
            String number = row.getString("number");
            String name = row.getString("name");
            String entity = row.getString("entity");

            Map<String, String> map = new HashMap<>(3);
            map.put(RETURNDATA_FIELD_ENTITY, entity);
            map.put(RETURNDATA_FIELD_NUMBER, number);
            map.put(RETURNDATA_FIELD_NAME, name);

            result.add(map);
        }
        filtered.close();
        dataset.close();
    }

    /**
     * Provider that ignores the database and builds each page from the field list computed by the
     * outer plugin, using and overwriting the outer instance's parameter fields.
     */
    class ChooseFieldProviderImpl extends ListDataProvider {

        @Override
        public DynamicObjectCollection getData(int start, int limit) {

            // 此处加载数据
            paramEntityName = (String) getView().getFormShowParameter().getCustomParam("paramEntityName");
            onlyDate = HRStringUtils
                    .equals((String) getView().getFormShowParameter().getCustomParam("onlyDate"), "1");
            mustDB = HRStringUtils
                    .equals((String) getView().getFormShowParameter().getCustomParam("mustDB"), "1");
            fieldEntityType = (String) getView().getFormShowParameter().getCustomParam("fieldEntityType");

            // 构建集合
            DynamicObjectCollection col = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(
                    "haos_staff_choosefield"), null);

            // 根据传参加载获取所有字段
            MainEntityType mainEntityType =
                    EntityMetadataCache.getDataEntityType(paramEntityName);
            // Each QFilter is rendered as text and joined with "and", so the list's filter panel
            // drives filterProp.
            List<QFilter> filters = this.getQFilters();

            // 构建过滤字符串
            StringBuilder filterStr = new StringBuilder("1=1");
            if (filters.size() > 0) {
                filters.forEach(it -> filterStr.append(" and ").append(it.toString()));
            }

            // 获得过滤后的字段信息
            List<Map<String, String>> propertyMapInEntity =
                    parsePropertySub(mainEntityType, filterStr.toString());
            if (propertyMapInEntity.size() <= 0) {
                return new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(
                        "haos_staff_choosefield"), null);
            }

            // 构建动态对象
            int index = 0;
            for (Map<String, String> propMap : propertyMapInEntity) {
                String fieldEntity = propMap.get(RETURNDATA_FIELD_ENTITY);
                String fieldNumber = propMap.get(RETURNDATA_FIELD_NUMBER);
                String fieldName = propMap.get(RETURNDATA_FIELD_NAME);
                DynamicObject dObj = BusinessDataServiceHelper.newDynamicObject("haos_staff_choosefield");
                // The id joins field number and entity with a pipe, e.g. "org.company|" followed
                // by the entity id, so one field number can appear with different entities.
                dObj.set("id", fieldNumber + "|" + fieldEntity);
                dObj.set("number", fieldNumber);
                dObj.set("name", fieldName);
                if (index >= start && index < start + limit) {
                    col.add(dObj);
                }
                index += 1;
            }

            // The total count is the whole filtered list, not the page size, so the list can page
            // through all fields.
            this.getQueryResult().setDataCount(propertyMapInEntity.size());
            this.getQueryResult().setCollection(col);
            return col;
        }
    }

    /**
     * Map keys shared by listResultSub, filterProp and getData.
     */
    private static final String RETURNDATA_FIELD_NUMBER = "field_number";
    private static final String RETURNDATA_FIELD_NAME = "field_name";
    private static final String RETURNDATA_FIELD_ENTITY = "field_entity";

}
