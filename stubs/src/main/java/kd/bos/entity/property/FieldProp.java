// Stand-in for the platform: a plain field property (type text, localetext, integer, long, decimal, boolean, combo...).
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final String fieldType;
    private String alias;
    private LocaleString displayName;
    private Object defaultValue;
    private boolean nullable;

    public FieldProp(String name, String fieldType) {
        this.name = name;
        this.fieldType = fieldType;
        this.alias = name;
        this.displayName = new LocaleString(name);
    }

    public String getName() {
        return name;
    }

    /** The metadata type: text, localetext, integer, long, decimal, boolean, date, datetime, combo, basedata, mulbasedata, entry. */
    public String getFieldType() {
        return fieldType;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** "default": null in the metadata: the field starts empty and keeps null. */
    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
