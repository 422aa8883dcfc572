// Stand-in for the host platform: a field property holding a decimal number.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {

    public DecimalProp(String name) {
        super(name);
    }
}
