/*
 * Reads hrpi_perserlen rows through a singleton that wraps one HRBaseServiceHelper, with one query
 * for the effective history versions of several employees.
 */
package kd.hr.hspm.business.domian.repository.inforevise;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 工龄信息 hrpi_perserlen
 */
public class PerserlenRepository {

    private final HRBaseServiceHelper SERVICE_HELPER;

    private PerserlenRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hrpi_perserlen");
    }

    public static PerserlenRepository getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final PerserlenRepository INSTANCE = new PerserlenRepository();
    }

    public DynamicObject[] queryEffectiveHisDataByEmpoyeeIds(List<Long> employeeBoIds) {
        // Filters the employee field with an in list and adds iscurrentversion 0 and datastatus 1
        // from HisFilters.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("employee", "in", employeeBoIds), HisFilters.his(),
                HisFilters.effective()});
    }
}
