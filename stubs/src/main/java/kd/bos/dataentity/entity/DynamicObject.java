// Stand-in for the host platform: a data entity's row; values by name, with paths ("a.b", "a.id", "a_id") walking references.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    /**
     * A name that is neither stored nor reachable as a path or _id gives null in this stub,
     * whereas the platform's DynamicObject throws for a property its type lacks.
     */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            String rest = name.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            return "id".equals(rest) ? head : null;
        }
        if (name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        return null;
    }

    /**
     * Any name is accepted and added to the type in this stub, whereas the platform's
     * DynamicObject throws when its type has no such property.
     */
    public void set(String name, Object value) {
        values.put(name, value);
        if (type != null) {
            type.registerProperty(name, value);
        }
    }

    public Map<String, Object> values() {
        return values;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null && name.indexOf('.') < 0) {
            value = new DynamicObjectCollection(new DynamicObjectType(name), this);
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof LocaleString) {
            return (LocaleString) value;
        }
        return new LocaleString(value == null ? null : value.toString());
    }

    /** A deep copy: entry rows and referenced rows are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            copy.values.put(entry.getKey(), copyValue(entry.getValue()));
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = rows instanceof MulBasedataDynamicObjectCollection
                ? new MulBasedataDynamicObjectCollection(rows.getDynamicObjectType(), null)
                : new DynamicObjectCollection(rows.getDynamicObjectType(), null);
            for (DynamicObject row : rows) {
                copy.add(row.copy());
            }
            return copy;
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).copy();
        }
        if (value instanceof Date) {
            return ((Date) value).clone();
        }
        return value;
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty property) {
        return getDynamicObjectCollection(property.getName());
    }
}
