// Stand-in for the host platform: a field property holding a yes/no value.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BooleanProp extends DynamicProperty {

    public BooleanProp(String name) {
        super(name);
    }
}
