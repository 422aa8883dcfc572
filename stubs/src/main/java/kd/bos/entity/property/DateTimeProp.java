// Stand-in for the host platform: a field property holding a date and time.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {

    public DateTimeProp(String name) {
        super(name);
    }
}
