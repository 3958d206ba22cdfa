// Stand-in for the platform: the base of form data models.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {
    public abstract int[] batchCreateNewEntryRow(String entryKey, TableValueSetter values);
}
