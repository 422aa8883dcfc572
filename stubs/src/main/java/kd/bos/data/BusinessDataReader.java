// Stand-in for the host platform: loads rows by id with the properties of the given (sub-)type.
package kd.bos.data;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Store;

public class BusinessDataReader {

    /** The stored rows of these ids, in id order given; unknown ids are left out. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type, boolean loadReferenceData) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject stored = Store.get(type.getName(), pk);
            if (stored == null) {
                continue;
            }
            DynamicObject row = new DynamicObject(type);
            row.values().put("id", stored.getPkValue());
            for (IDataEntityProperty property : type.getProperties()) {
                if (stored.containsProperty(property.getName())) {
                    row.values().put(property.getName(), stored.get(property.getName()));
                }
            }
            rows.add(row);
        }
        return rows.toArray(new DynamicObject[0]);
    }
}
