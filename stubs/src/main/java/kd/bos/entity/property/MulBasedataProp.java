// Stand-in for the platform: a multi-base-data field property (rows holding fbasedataid).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends FieldProp {
    private final String baseEntityId;
    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, String baseEntityId) {
        super(name, "mulbasedata");
        this.baseEntityId = baseEntityId;
        this.itemType = new DynamicObjectType(name);
        FieldProp pk = new FieldProp("pkid", "long");
        pk.setDefaultValue(0L);
        itemType.getProperties().add(pk);
        itemType.getProperties().add(new BasedataProp("fbasedataid", baseEntityId));
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
