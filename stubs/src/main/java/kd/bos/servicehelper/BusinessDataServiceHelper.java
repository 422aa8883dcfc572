// Stand-in for the host platform: loads data entities (through its cache) from the in-memory store.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return Store.get(entityName, pk);
    }

    /** The rows that meet the filters, with the selected fields, keyed by id. */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : Store.query(entityName, filters)) {
            rows.put(row.getPkValue(), Store.select(row, selectFields));
        }
        return rows;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        for (DynamicObject row : Store.query(entityName, filters)) {
            rows.put(row.getPkValue(), row);
        }
        return rows;
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return new HRBaseServiceHelper(entityName).query(selectFields, filters, orderBy);
    }
}
