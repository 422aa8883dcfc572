/*
 * Reads hrpi_empposorgrel versions through a singleton that wraps one HRBaseServiceHelper. Lookups
 * by version id or business object id return effective history rows, and one lookup returns
 * current effective rows. Every query combines its key filter with the HisFilters version and
 * status conditions.
 */
package kd.hr.hspm.business.domian.repository.inforevise;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 任职经历 hrpi_empposorgrel
 */
public class EmpposorgrelRepository {

    private final HRBaseServiceHelper SERVICE_HELPER;

    private EmpposorgrelRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");
    }

    public static EmpposorgrelRepository getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final EmpposorgrelRepository INSTANCE = new EmpposorgrelRepository();
    }

    /**
     * 根据版本id查询生效的历史版本
     */
    public DynamicObject[] queryEffectiveHisDataByIds(List<Long> ids) {
        // Ids that belong to a current row or to a version that is not effective are dropped, so
        // the result can hold fewer rows than there are ids.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("id", "in", ids), HisFilters.his(), HisFilters.effective()});
    }

    /**
     * 查询业务对象的其他生效历史版本（排除给定版本id）
     */
    public DynamicObject[] queryEffectiveHisDataByBoIds(long boId, long excludeId) {
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("boid", "=", boId), new QFilter("id", "!=", excludeId),
                HisFilters.his(), HisFilters.effective()});
    }

    /**
     * 查询业务对象的生效历史版本，同一业务对象的新版本在前
     */
    public DynamicObject[] queryEffectiveHisDataByBoIds(List<Long> boIds) {
        // loadDynamicObjectArray is used so that an order can be given. Ordering by bsed desc puts
        // later start dates first across all the given business objects together.
        return SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "in", boIds),
                HisFilters.his(), HisFilters.effective()}, "bsed desc");
    }

    /**
     * 根据boid查询当前版本数据
     */
    public DynamicObject[] queryCurrentVersionDataByBoIds(List<Long> boIds) {
        // Current and effective must both hold, so a current row whose datastatus is not 1 is not
        // returned.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("boid", "in", boIds), HisFilters.current(),
                HisFilters.effective()});
    }
}
