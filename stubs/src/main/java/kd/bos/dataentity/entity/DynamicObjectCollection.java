// Stand-in for the platform: a list of DynamicObjects of one row type, owned by a parent object (or none).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType type;
    private Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }

    private DynamicObject own(DynamicObject row) {
        if (parent instanceof DynamicObject && row != null) {
            row.setParent(parent);
        }
        return row;
    }

    @Override
    public boolean add(DynamicObject row) {
        return super.add(own(row));
    }

    @Override
    public void add(int index, DynamicObject row) {
        super.add(index, own(row));
    }

    @Override
    public DynamicObject set(int index, DynamicObject row) {
        return super.set(index, own(row));
    }

    @Override
    public boolean addAll(Collection<? extends DynamicObject> rows) {
        for (DynamicObject row : new ArrayList<DynamicObject>(rows)) {
            add(row);
        }
        return !rows.isEmpty();
    }
}
