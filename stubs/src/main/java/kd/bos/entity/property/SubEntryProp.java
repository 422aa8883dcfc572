// Stand-in for the host platform: an entry inside an entry row; its rows' type is named after the sub entry.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;

public class SubEntryProp extends EntryProp {

    public SubEntryProp(String name) {
        super(name);
    }

    /** The sub entry's rows on the given entry row. */
    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).getDynamicObjectCollection(getName());
    }
}
