/*
 * Reads hrpi_emporgrelall rows by the depemp field, not by boid, through a singleton that wraps
 * one HRBaseServiceHelper. The three queries give effective history rows, history rows of one
 * exact validity span, and current effective rows for several depemp ids.
 */
package kd.hr.hspm.business.domian.repository.inforevise;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 全部任职关系 hrpi_emporgrelall，按挂靠岗位查询
 */
public class EmpposorgrelallRepository {

    private final HRBaseServiceHelper SERVICE_HELPER;

    private EmpposorgrelallRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hrpi_emporgrelall");
    }

    public static EmpposorgrelallRepository getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final EmpposorgrelallRepository INSTANCE = new EmpposorgrelallRepository();
    }

    public DynamicObject[] queryEffectiveHisDataByDepempId(long depempBoId) {
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("depemp", "=", depempBoId), HisFilters.his(),
                HisFilters.effective()});
    }

    public DynamicObject[] queryHisDataByBoIdAndBsed(long depempBoId, Date bsed, Date bsled) {
        // The first argument filters depemp. Both span dates must match exactly, and datastatus 1
        // or 2 is accepted.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("depemp", "=", depempBoId), new QFilter("bsed", "=", bsed),
                new QFilter("bsled", "=", bsled), HisFilters.his(), HisFilters.valid()});
    }

    public DynamicObject[] queryCurrentVersionDataByDepemp(List<Long> depempBoIds) {
        // All given depemp ids are matched in one query, and only current rows with datastatus 1
        // are kept.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("depemp", "in", depempBoIds), HisFilters.current(),
                HisFilters.effective()});
    }
}
