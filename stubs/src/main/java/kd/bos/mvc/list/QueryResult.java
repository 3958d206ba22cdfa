// Stand-in for the platform: the total count and the rows of a list query.
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QueryResult {
    private long dataCount = -1;
    private DynamicObjectCollection collection;

    public long getDataCount() {
        return dataCount;
    }

    public void setDataCount(long dataCount) {
        this.dataCount = dataCount;
    }

    public void setCollection(DynamicObjectCollection collection) {
        this.collection = collection;
    }
}
