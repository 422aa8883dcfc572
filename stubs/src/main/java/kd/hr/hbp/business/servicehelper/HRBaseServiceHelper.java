// Stand-in for the host platform: reads and writes one entity's rows in the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(Store.type(entityName));
    }

    public Object saveOne(DynamicObject row) {
        return Store.save(row).getPkValue();
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        List<DynamicObject> rows = Store.query(entityName, new QFilter[] {filter});
        return rows.isEmpty() ? null : Store.project(rows.get(0), selectFields);
    }
}
