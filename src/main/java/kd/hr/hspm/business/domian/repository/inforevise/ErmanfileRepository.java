/*
 * Reads hspm_ermanfile versions keyed by the depemp field through a singleton that wraps one
 * HRBaseServiceHelper. The queries return effective history rows of one depemp, history rows of
 * one exact validity span, and current effective rows of several depemp ids.
 */
package kd.hr.hspm.business.domian.repository.inforevise;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 人员档案 hspm_ermanfile，按挂靠岗位查询
 */
public class ErmanfileRepository {

    private final HRBaseServiceHelper SERVICE_HELPER;

    private ErmanfileRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hspm_ermanfile");
    }

    public static ErmanfileRepository getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final ErmanfileRepository INSTANCE = new ErmanfileRepository();
    }

    public DynamicObject[] queryEffectiveHisDataByDepempId(long depempBoId) {
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("depemp", "=", depempBoId), HisFilters.his(),
                HisFilters.effective()});
    }

    public DynamicObject[] queryHisDataByBoIdAndBsed(long depempBoId, Date bsed, Date bsled) {
        // The argument filters depemp. Both span dates must match exactly, and expired versions
        // (datastatus 2) are included.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("depemp", "=", depempBoId), new QFilter("bsed", "=", bsed),
                new QFilter("bsled", "=", bsled), HisFilters.his(), HisFilters.valid()});
    }

    public DynamicObject[] queryCurrentVersionDataByDepempIds(List<Long> depempBoIds) {
        // A row must be both current and effective to be returned.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("depemp", "in", depempBoIds), HisFilters.current(),
                HisFilters.effective()});
    }
}
