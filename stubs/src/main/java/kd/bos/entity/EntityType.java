// Stand-in for the host platform: an entity's type; a property's class follows the first value set under its name.
package kd.bos.entity;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }

    public IDataEntityProperty findProperty(String name) {
        return getProperties().get(name);
    }

    @Override
    protected IDataEntityProperty createProperty(String name, Object value) {
        if (value instanceof DynamicObject) {
            BasedataProp basedataProp = new BasedataProp(name);
            DynamicObjectType refType = ((DynamicObject) value).getDynamicObjectType();
            basedataProp.setBaseEntityId(refType == null ? null : refType.getName());
            return basedataProp;
        }
        if (value instanceof DynamicObjectCollection) {
            return new EntryProp(name);
        }
        if (value instanceof ILocaleString) {
            return new MuliLangTextProp(name);
        }
        if (value instanceof Date) {
            return value instanceof Timestamp ? new DateTimeProp(name) : new DateProp(name);
        }
        if (value instanceof Boolean) {
            return new BooleanProp(name);
        }
        if (value instanceof BigDecimal) {
            return new DecimalProp(name);
        }
        if (value instanceof Integer) {
            return new IntegerProp(name);
        }
        if (value instanceof Long) {
            return new LongProp(name);
        }
        return value instanceof String ? new TextProp(name) : new DynamicProperty(name);
    }

    /** Every field property by its name. */
    public java.util.Map<String, IDataEntityProperty> getAllFields() {
        java.util.Map<String, IDataEntityProperty> fields = new java.util.LinkedHashMap<>();
        getProperties().forEach(property -> fields.put(property.getName(), property));
        return fields;
    }
}
