// Stand-in for the host platform: a field property holding several base-data references (rows with fbasedataid).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty implements IComplexProperty {

    public MulBasedataProp(String name) {
        super(name);
    }
}
