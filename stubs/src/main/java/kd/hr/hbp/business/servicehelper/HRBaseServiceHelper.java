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

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        return rows.isEmpty() ? null : Store.project(rows.get(0), selectFields);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return query(selectFields, filters);
    }

    public DynamicObject loadSingle(Object pk) {
        return Store.get(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[] {filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(String entityName, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public void updateOne(DynamicObject row) {
        Store.merge(row);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null, -1);
    }

    /** The selected fields of the rows that meet the filters, ordered and cut to top rows when top > 0. */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        return Store.query(entityName, filters, orderBy, top).stream()
            .map(row -> Store.project(row, selectFields)).toArray(DynamicObject[]::new);
    }

    public kd.bos.algo.DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = java.util.Arrays.asList(query(selectFields, filters, orderBy, top));
        return () -> rows.stream().<kd.bos.algo.Row>map(row -> row::get).iterator();
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** Saves each row over its stored row (see Store.merge); a row with id 0 is added. */
    public DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            Store.merge(row);
        }
        return rows;
    }

    public DynamicObject[] save(kd.bos.dataentity.entity.DynamicObjectCollection rows) {
        return save(rows.toArray(new DynamicObject[0]));
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }
}
