/*
 * Reads hrpi_employee versions through a singleton HRBaseServiceHelper, and in queryEmpEntRelMap
 * it also reads hrpi_empentrel through a helper made on each call. The history queries use
 * HisFilters to pick non-current rows by status. The mid lookup and the relation lookup pick
 * current rows.
 */
package kd.hr.hspm.business.domian.repository.inforevise;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 企业人 hrpi_employee
 */
public class EmployeeRepository {

    private final HRBaseServiceHelper SERVICE_HELPER;

    private EmployeeRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hrpi_employee");
    }

    public static EmployeeRepository getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final EmployeeRepository INSTANCE = new EmployeeRepository();
    }

    public DynamicObject[] queryEffectiveHisDataByBoIds(long boId) {
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("boid", "=", boId), HisFilters.his(), HisFilters.effective()});
    }

    public DynamicObject[] queryHisDataByBoIdAndBsed(long boId, Date bsed, Date bsled) {
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("boid", "=", boId), new QFilter("bsed", "=", bsed),
                new QFilter("bsled", "=", bsled), HisFilters.his(), HisFilters.valid()});
    }

    /**
     * 同一自然人全局主键(mid)下的企业人当前版本数据
     */
    public DynamicObject[] queryDynArrayByMIdSet(Set<Long> mids, String orderBy) {
        // Unlike the other queries this uses loadDynamicObjectArray, which takes the caller's
        // orderBy string for the order of the rows.
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("mid", "in", mids), HisFilters.current()}, orderBy);
    }

    /**
     * 企业人id与其当前雇佣关系(hrpi_empentrel)id的映射；都没有雇佣关系时为null
     */
    public Map<Long, Long> queryEmpEntRelMap(Set<Long> employeeIds) {
        // Only id and employee are selected, and only relations that are both current and
        // effective count.
        DynamicObject[] dyns = new HRBaseServiceHelper("hrpi_empentrel").query("id,employee",
                new QFilter[]{new QFilter("employee", "in", employeeIds), HisFilters.current(), HisFilters.effective()});
        // An empty result gives null rather than an empty map, so callers must check for null
        // before reading the map.
        if (dyns.length == 0) {
            return null;
        }
        // If one employee has several current effective relations, the merge function keeps the
        // first row returned. For example, rows (employee 5, id 11) then (employee 5, id 12) give
        // {5=11}.
        return Arrays.stream(dyns).collect(Collectors.toMap(dyn -> dyn.getLong("employee.id"), dyn -> dyn.getLong("id"),
                (o1, o2) -> o1));
    }
}
