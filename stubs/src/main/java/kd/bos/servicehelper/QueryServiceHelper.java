// Stand-in for the host platform: plain-row queries over the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class QueryServiceHelper {

    /** Plain rows of the selected fields that meet the filters (null: every row), in the given order. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = new DynamicObjectCollection(Store.type(entityName), null);
        for (DynamicObject row : Store.sort(Store.query(entityName, filters), orderBy)) {
            rows.add(Store.project(row, selectFields));
        }
        return rows;
    }
}
