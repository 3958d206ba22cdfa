// Stand-in for the platform: the type of a main entity, built from metadata/<id>.json.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private final String kind;
    private String displayName;

    public MainEntityType(String name, String kind) {
        super(name);
        this.kind = kind;
    }

    /** "bill", "base" or "dynamic" (a form without stored data). */
    public String getKind() {
        return kind;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
