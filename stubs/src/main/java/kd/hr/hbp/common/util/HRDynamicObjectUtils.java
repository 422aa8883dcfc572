// Stand-in for the host platform: copies between data entities.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {

    /** Copies every property of the source's type that the target's type also has; every type has the id. */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String name = property.getName();
            if ("id".equals(name) || target.getDataEntityType().getProperties().containsKey(name)) {
                target.set(name, source.get(name));
            }
        }
    }
}
