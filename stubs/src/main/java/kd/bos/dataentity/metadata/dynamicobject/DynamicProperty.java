// Stand-in for the host platform's DynamicProperty: one field of an entity, with its type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicProperty {

    private final String name;
    private final String type;
    private final boolean required;
    private final DynamicObjectType entryType;

    /**
     * @param type text, long, int, decimal, boolean, basedata or entry; null keeps values as given
     * @param entryType the type of an entry's rows, null for other fields
     */
    public DynamicProperty(String name, String type, boolean required, DynamicObjectType entryType) {
        this.name = name;
        this.type = type;
        this.required = required;
        this.entryType = entryType;
    }

    public String getName() {
        return name;
    }

    public boolean isRequired() {
        return required;
    }

    public DynamicObjectType getEntryType() {
        return entryType;
    }

    public Object defaultValue() {
        if ("decimal".equals(type)) {
            return BigDecimal.ZERO;
        }
        if ("boolean".equals(type)) {
            return Boolean.FALSE;
        }
        return "entry".equals(type) ? new DynamicObjectCollection() : null;
    }

    /** Turns a value into this field's type; a basedata field holds a record or its Long id. */
    public Object convert(Object value) {
        if (value == null || type == null || "entry".equals(type)) {
            return value;
        }
        switch (type) {
            case "text":
                return String.valueOf(value);
            case "int":
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
            case "decimal":
                return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "boolean":
                return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
            default: // long, or the id of a basedata field's record
                if (value instanceof DynamicObject) {
                    return value;
                }
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
        }
    }
}
