// Stand-in for the host platform: the type of a data entity, named after its entity.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private String extendName;

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public String getExtendName() {
        return extendName == null ? name : extendName;
    }

    public void setExtendName(String extendName) {
        this.extendName = extendName;
    }

    /** Adds a property the first time a value is set under this name. */
    public synchronized void registerProperty(String name, Object value) {
        if (value != null && !properties.containsKey(name)) {
            properties.add(createProperty(name, value));
        }
    }

    protected IDataEntityProperty createProperty(String name, Object value) {
        return new DynamicProperty(name);
    }

    /** A new, empty row of this type. */
    public Object createInstance() {
        return new kd.bos.dataentity.entity.DynamicObject(this);
    }

    public IDataEntityProperty getProperty(String name) {
        return properties.get(name);
    }
}
