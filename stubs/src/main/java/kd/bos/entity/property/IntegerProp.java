// Stand-in for the host platform: a field property holding an integer.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class IntegerProp extends DynamicProperty {

    public IntegerProp(String name) {
        super(name);
    }
}
