/*
 * Builds filtered queries on the hspm_ermanfile entity through one shared HRBaseServiceHelper and
 * returns the matching rows or a count. Every query except the plain id lookup keeps only rows
 * with initstatus 2 and datastatus 1. The term-based list and count share one filter built from a
 * caller's parameter map, so a count always matches the rows the list pages through. The list adds
 * an id cursor, which makes it usable for paging in id order.
 */
package kd.hr.hspm.business.domian.repository;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.business.helper.CachedLoadReferenceObjectManagerHelper;
import kd.hr.hspm.business.helper.HSPMBusinessDataServiceHelper;
import kd.sdk.hr.hspm.common.utils.QFilterUtil;

public class ERMFileRepository {
    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("hspm_ermanfile");

    /**
     * Filters only on id, so rows of any status or version come back, sorted by orderBys.
     */
    public static DynamicObjectCollection queryOriginalByPks(String selectProperties, Collection<Long> pks, String orderBys) {
        return HELPER.queryOriginalCollection(selectProperties, new QFilter("id", "in", pks).toArray(), orderBys);
    }

    /**
     * Has no iscurrentversion condition, so every version of each boid can come back, unlike
     * queryByEmployeeId.
     */
    public static DynamicObject[] queryByBoIds(String selectFields, Collection<Long> boIdList) {
        QFilter qFilter = new QFilter("boid", "in", boIdList);
        qFilter.and("initstatus", "=", "2");
        qFilter.and(new QFilter("datastatus", "=", "1"));
        return CachedLoadReferenceObjectManagerHelper.disabledCache(() -> HELPER.query(selectFields, qFilter.toArray()));
    }

    public static void save(DynamicObject[] dynamicObjects) {
        HELPER.save(dynamicObjects);
    }

    /**
     * The same status conditions as queryByBoIds, narrowed to one employee's current version.
     */
    public static DynamicObject[] queryByEmployeeId(String props, Long employeeId) {
        QFilter qFilter = new QFilter("employee", "=", employeeId);
        qFilter.and("initstatus", "=", "2");
        qFilter.and(new QFilter("datastatus", "=", "1"));
        qFilter.and("iscurrentversion", "=", "1");
        return CachedLoadReferenceObjectManagerHelper.disabledCache(() -> HELPER.query(props, qFilter.toArray()));
    }

    /**
     * Keyset paging: the map must hold id (a Long cursor), top (an int page size) and properties
     * (the select string). Rows come back with id greater than the cursor, ordered by id, at most
     * top of them. For example {id: 0, top: 100} gives the first 100, and the next call passes the
     * last id seen.
     */
    public static DynamicObject[] listErmanFilesByTerm(Map<String, Object> parameters) {
        Long id = (Long) parameters.get("id");
        int top = (int) parameters.get("top");
        QFilter qFilter = getErmanFilesByTermFilter(parameters);
        qFilter.and(new QFilter("id", ">", id));
        return CachedLoadReferenceObjectManagerHelper.disabledCache(() -> HSPMBusinessDataServiceHelper.load("hspm_ermanfile", (String) parameters.get("properties"), qFilter.toArray(), "id", top)
        );
    }

    /**
     * Uses the same filter without the id cursor, so it counts every matching row across all
     * pages.
     */
    public static int countErmanFilesByTerm(Map<String, Object> parameters) {
        QFilter qFilter = getErmanFilesByTermFilter(parameters);
        return HELPER.count("hspm_ermanfile", qFilter.toArray());
    }

    /**
     * Keys in ignoreSet control paging and selection and must not become field conditions.
     */
    private static QFilter getErmanFilesByTermFilter(Map<String, Object> parameters) {
        Set<String> ignoreSet = new HashSet<>(16);
        ignoreSet.add("id");
        ignoreSet.add("top");
        ignoreSet.add("properties");
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and(QFilterUtil.getInitStatusFinish());
        qFilter.and(QFilterUtil.getDataStatusFilter());
        // A caller that gives no businessstatus gets only status 1, and one that gives it takes
        // its value from the loop below instead.
        if (!parameters.containsKey("businessstatus")) {
            qFilter.and(new QFilter("businessstatus", "=", "1"));
        }
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (ignoreSet.contains(key)) {
                continue;
            }
            // A List value becomes an IN condition and any other value an equality, so
            // {businessstatus: [1, 2]} matches both statuses.
            if (value instanceof List) {
                List<Object> list = (List<Object>) value;
                qFilter.and(new QFilter(key, "in", list));
            } else {
                qFilter.and(new QFilter(key, "=", value));
            }
        }
        return qFilter;
    }
}
