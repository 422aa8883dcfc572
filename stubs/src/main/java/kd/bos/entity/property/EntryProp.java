// Stand-in for the host platform: a field property holding an entry (rows of a sub-table).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {

    public EntryProp(String name) {
        super(name);
    }
}
