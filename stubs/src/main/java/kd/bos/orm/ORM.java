// Stand-in for the host platform: the ORM entry point; ids from the store's sequence, data sets over the store.
package kd.bos.orm;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.stub.Store;

/**
 * Ids come from the store's one sequence whatever entity is named (genStringId gives it in base
 * 36), and queries ignore the algo key and the distinct option.
 */
public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return Store.nextId();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.nextId();
        }
        return ids;
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
                                int top, WithEntityEntryDistinctable distinctable) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBy, 0, top, distinctable);
    }

    /** The selected fields of the matching rows from row "start" on, at most "limit" of them. */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy,
                                int start, int limit, WithEntityEntryDistinctable distinctable) {
        List<DynamicObject> matched = Store.sort(Store.query(entityName, filters), orderBy);
        matched = matched.subList(Math.min(start, matched.size()), Math.min(start + limit, matched.size()));
        return DataSet.of(matched.stream().map(row -> Store.project(row, selectFields)).toArray(DynamicObject[]::new), selectFields);
    }

    public String genStringId(String entityName) {
        return Long.toString(Store.nextId(), 36);
    }

    public long genLongId(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) {
        return Store.nextId();
    }
}
