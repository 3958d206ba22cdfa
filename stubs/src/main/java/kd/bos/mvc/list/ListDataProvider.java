// Stand-in for the platform: the data provider of a list: queries the Store for the list entity with the list filters, a page at a time.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;

public class ListDataProvider {
    private String entityId;
    private List<QFilter> qFilters = new ArrayList<>();
    private final QueryResult queryResult = new QueryResult();

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public QueryResult getQueryResult() {
        return queryResult;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        List<DynamicObject> all = Store.query(entityId, qFilters.toArray(new QFilter[0]));
        DynamicObjectCollection page = new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityId), null);
        for (int i = Math.max(start, 0); i < all.size() && i < start + limit; i++) {
            page.add(all.get(i));
        }
        queryResult.setDataCount(all.size());
        queryResult.setCollection(page);
        return page;
    }
}
