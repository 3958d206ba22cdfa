// Stand-in for the platform: the type of a DynamicObject (main entity, entry row or multi-base-data row).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private boolean stringPk;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }

    public boolean isStringPk() {
        return stringPk;
    }

    public void setStringPk(boolean stringPk) {
        this.stringPk = stringPk;
    }

    @Override
    public String toString() {
        return name;
    }
}
