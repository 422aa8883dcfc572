// Stand-in for the host platform: reads and writes one entity's rows in the in-memory store.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;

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

    public DynamicObject loadSingle(Object pk) {
        return Store.get(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        DynamicObject row = Store.get(entityName, pk);
        return row == null ? null : Store.select(row, selectFields);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters, null);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObject[] rows = query(selectFields, filters, orderBy);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] query(QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return Store.sort(Store.query(entityName, filters), orderBy).stream()
            .map(row -> Store.select(row, selectFields)).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(selectFields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query(entityName, selectFields, filters, orderBy);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[] {filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }

    public int count(String entityName, QFilter[] filters) {
        return Store.query(entityName, filters).size();
    }

    /** The selected fields of the rows that meet the filters, ordered and cut to top rows when top > 0. */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObject[] rows = query(selectFields, filters, orderBy);
        return top > 0 && rows.length > top ? java.util.Arrays.copyOf(rows, top) : rows;
    }

    public kd.bos.algo.DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters, String orderBy, int top) {
        // algoKey is ignored in this stub, while the host passes it on to its query; the data set
        // is built from the in-memory rows.
        return kd.bos.algo.DataSet.of(query(selectFields, filters, orderBy, top), selectFields);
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

    public void deleteOne(Object pk) {
        Store.delete(entityName, pk);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(String entityName, QFilter[] filters) {
        return Store.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** Saves the row's values over the stored row (see Store.merge). */
    public void updateOne(DynamicObject row) {
        Store.merge(row);
    }

    /** The whole rows that meet the filters, in the given order. */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBy) {
        return Store.sort(Store.query(entityName, filters), orderBy).toArray(new DynamicObject[0]);
    }
}
