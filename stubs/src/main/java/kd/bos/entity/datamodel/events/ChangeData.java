// Stand-in for the platform: one value change of a field.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

public class ChangeData {
    private final DynamicObject dataEntity;
    private final Object oldValue;
    private final Object newValue;
    private final int rowIndex;
    private final int parentRowIndex;

    public ChangeData(DynamicObject dataEntity, Object oldValue, Object newValue, int rowIndex, int parentRowIndex) {
        this.dataEntity = dataEntity;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.rowIndex = rowIndex;
        this.parentRowIndex = parentRowIndex;
    }

    /** The object that changed (the header object or the entry row). */
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getParentRowIndex() {
        return parentRowIndex;
    }
}
