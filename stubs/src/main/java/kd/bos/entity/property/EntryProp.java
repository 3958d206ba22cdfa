// Stand-in for the platform: an entry (row collection) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryProp extends FieldProp {
    private final DynamicObjectType itemType;
    private final boolean tree;

    public EntryProp(String name, DynamicObjectType itemType, boolean tree) {
        super(name, "entry");
        this.itemType = itemType;
        this.tree = tree;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public boolean isTree() {
        return tree;
    }
}
