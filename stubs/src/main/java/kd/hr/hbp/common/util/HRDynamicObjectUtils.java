// Stand-in for the host platform: copies one data entity's values onto another.
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        DynamicObject values = source.copy();
        for (Map.Entry<String, Object> entry : values.values().entrySet()) {
            target.set(entry.getKey(), entry.getValue());
        }
    }
}
