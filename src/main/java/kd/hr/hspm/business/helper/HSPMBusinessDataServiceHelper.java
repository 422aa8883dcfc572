/*
 * Loads entity records in two steps. A query first collects only ids, limited by a top count or a
 * page window. BusinessDataReader then loads full objects of a sub-type built from the requested
 * properties. Both load overloads share loadData, which drains the dataset into the given id list
 * and closes it even when iteration throws; invalid top or paging arguments return an empty array
 * without querying.
 */
package kd.hr.hspm.business.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;

@Deprecated
public class HSPMBusinessDataServiceHelper {
    /**
     * A top of zero or less returns an empty array; otherwise at most top ids are read, in orderBy
     * order.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
                                       int top) {
        if (top > 0) {
            DynamicObjectType type = getSubEntityType(entityName, selectProperties);
            List<Object> idList = new ArrayList();
            DataSet ds = ORM.create().queryDataSet("HRPIBusinessDataServiceHelper.load", entityName,
                    "id", filters, orderBy, top, WithEntityEntryDistinctable.get());
            return loadData(type, idList, ds);
        } else {
            return new DynamicObject[0];
        }
    }

    /**
     * Appends every row's first column to idList, which must be mutable, then closes ds. A close
     * failure after an iteration error is attached to that error as suppressed, so the original
     * error is the one thrown.
     */
    public static DynamicObject[] loadData(DynamicObjectType type, List<Object> idList, DataSet ds) {
        Throwable throwable = null;
        try {
            ds.forEach((row) -> {
                idList.add(row.get(0));
            });
        } catch (Throwable exp) {
            throwable = exp;
            throw exp;
        } finally {
            if (ds != null) {
                if (throwable != null) {
                    try {
                        ds.close();
                    } catch (Throwable closeException) {
                        throwable.addSuppressed(closeException);
                    }
                } else {
                    ds.close();
                }
            }
        }
        return BusinessDataReader.load(idList.toArray(), type, false);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy,
                                       int pageIndex, int pagesize) {
        if (pageIndex >= 0 && pagesize > 0) {
            DynamicObjectType type = getSubEntityType(entityName, selectProperties);
            List<Object> idList = new ArrayList();
            // The window starts at pageIndex * pagesize, so pageIndex 2 with pagesize 20 reads
            // rows 40 to 59.
            DataSet ds = ORM.create().queryDataSet("HRPIBusinessDataServiceHelper.load", entityName,
                    "id", filters, orderBy, pageIndex * pagesize, pagesize, WithEntityEntryDistinctable.get());
           return loadData(type, idList, ds);
        } else {
            return new DynamicObject[0];
        }
    }

    /**
     * Splits the comma list and trims each name, so "id, name" yields {id, name}; duplicate names
     * collapse in the set.
     */
    private static DynamicObjectType getSubEntityType(String entityName, String selectProperties) {
        String[] properties = selectProperties.split(",");
        Set<String> select = new HashSet(properties.length);
        String[] propArray = properties;
        int length = properties.length;

        for (int i = 0; i < length; ++i) {
            String prop = propArray[i];
            select.add(prop.trim());
        }

        return EntityMetadataCache.getSubDataEntityType(entityName, select);
    }
}
