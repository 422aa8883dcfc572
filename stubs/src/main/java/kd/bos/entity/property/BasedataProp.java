// Stand-in for the host platform: a field property holding a reference to a base-data row.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty implements IComplexProperty {

    public BasedataProp(String name) {
        super(name);
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObject.class;
    }

    /** The property of the referenced row that is shown for it. */
    public String getDisplayProp() {
        return "name";
    }

    private String baseEntityId;

    /** The base-data entity the property refers to. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
