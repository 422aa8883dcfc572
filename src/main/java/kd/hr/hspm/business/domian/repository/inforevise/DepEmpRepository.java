/*
 * Reads versions of hrpi_depemp rows through a singleton that holds one HRBaseServiceHelper for
 * that entity. Both queries add HisFilters.his(), so they only see history rows (iscurrentversion
 * 0) and never the current row.
 */
package kd.hr.hspm.business.domian.repository.inforevise;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 挂靠岗位 hrpi_depemp
 */
public class DepEmpRepository {

    private final HRBaseServiceHelper SERVICE_HELPER;

    private DepEmpRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hrpi_depemp");
    }

    public static DepEmpRepository getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final DepEmpRepository INSTANCE = new DepEmpRepository();
    }

    /**
     * 查询业务对象的生效历史版本
     */
    public DynamicObject[] queryEffectiveHisDataByBoIds(long boId) {
        // Effective here means datastatus 1, so expired versions (datastatus 2) of the business
        // object are left out.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("boid", "=", boId), HisFilters.his(), HisFilters.effective()});
    }

    /**
     * 查询业务对象中生效日期区间为bsed至bsled的历史版本
     */
    public DynamicObject[] queryHisDataByBoIdAndBsed(long boId, Date bsed, Date bsled) {
        // Matches one exact validity span, since bsed and bsled must both equal the given dates.
        // Status may be 1 or 2, so an expired version with that span is returned too.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("boid", "=", boId), new QFilter("bsed", "=", bsed),
                new QFilter("bsled", "=", bsled), HisFilters.his(), HisFilters.valid()});
    }
}
