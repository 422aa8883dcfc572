/*
 * Reads hrpi_personrolerel rows by the pair of employee and role through a singleton
 * HRBaseServiceHelper. Two queries return history versions of one pair. The third fetches current
 * effective rows for many employees and roles and indexes them by a composite string key.
 */
package kd.hr.hspm.business.domian.repository.inforevise;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 人员工种 hrpi_personrolerel，按企业人和工种查询
 */
public class PersonRoleRelRepository {

    private final HRBaseServiceHelper SERVICE_HELPER;

    private PersonRoleRelRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hrpi_personrolerel");
    }

    public static PersonRoleRelRepository getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final PersonRoleRelRepository INSTANCE = new PersonRoleRelRepository();
    }

    public DynamicObject[] queryEffectiveHisDataByDepEmpIdAndRoleId(long employeeId, long roleId) {
        // The first argument filters the employee field, and the result holds only effective
        // history rows of that employee and role.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("role", "=", roleId),
                HisFilters.his(), HisFilters.effective()});
    }

    public DynamicObject[] queryHisDataByBoIdAndBsed(long employeeId, long roleId, Date bsed, Date bsled) {
        // Both span dates must equal the given dates, and datastatus 1 or 2 is accepted, so
        // expired versions of the pair are included.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("role", "=", roleId),
                new QFilter("bsed", "=", bsed), new QFilter("bsled", "=", bsled), HisFilters.his(), HisFilters.valid()});
    }

    /**
     * 当前版本数据，key为"企业人id_工种id"
     */
    public Map<String, DynamicObject> getPersonRoleRelByDepEmpIdAndRoleId(List<Long> employeeIds, List<Long> roleIds) {
        // The two in lists are applied independently, so every employee is crossed with every
        // role. For example, employees [1,2] and roles [9] match the rows for 1_9 and 2_9.
        DynamicObject[] dyns = SERVICE_HELPER.query(new QFilter[]{new QFilter("employee", "in", employeeIds),
                new QFilter("role", "in", roleIds), HisFilters.current(), HisFilters.effective()});
        // A duplicate key keeps the first row, and no match gives an empty map rather than null.
        return Arrays.stream(dyns).collect(Collectors.toMap(dyn -> dyn.getLong("employee.id") + "_" + dyn.getLong("role.id"),
                dyn -> dyn, (o1, o2) -> o1));
    }
}
