/*
 * Queries hrpi_empentrel rows through a lazily built singleton that wraps one HRBaseServiceHelper.
 * Apart from the plain id lookup, each query adds HisFilters conditions, so only history versions
 * come back.
 */
package kd.hr.hspm.business.domian.repository.inforevise;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 雇佣关系 hrpi_empentrel
 */
public class EmpentrelRepository {

    private final HRBaseServiceHelper SERVICE_HELPER;

    private EmpentrelRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hrpi_empentrel");
    }

    public static EmpentrelRepository getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final EmpentrelRepository INSTANCE = new EmpentrelRepository();
    }

    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        // Loads rows by primary id with no version or status filter, so current and history rows
        // are returned alike.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("id", "in", pkIdList)});
    }

    public DynamicObject[] queryEffectiveHisDataByBoIds(long boId, long excludeId) {
        // Returns the other effective history versions of one business object and leaves out the
        // version whose id equals excludeId.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("boid", "=", boId), new QFilter("id", "!=", excludeId),
                HisFilters.his(), HisFilters.effective()});
    }

    /**
     * 企业人的全部历史版本（已修订、已废弃的除外）
     */
    public DynamicObject[] queryhisByEmployeeId(List<Long> employeeBoIds) {
        // Matches the employee field against the given ids and keeps history rows with datastatus
        // 1 or 2.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("employee", "in", employeeBoIds), HisFilters.his(),
                HisFilters.valid()});
    }
}
