/*
 * Runs one ORM query over an entity through HRBaseServiceHelper, selecting only the given columns
 * joined by commas, under a single filter. One shared instance is created lazily by the holder
 * class on the first getInstance call.
 */
package kd.sdk.hr.hspm.business.repository;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 通用查询
 */
public class CommonQueryRepository {

    private CommonQueryRepository() {
    }

    public static CommonQueryRepository getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static final CommonQueryRepository INSTANCE = new CommonQueryRepository();
    }

    /**
     * 按条件查询实体的指定字段
     */
    public DynamicObject[] queryColsInfoByFilter(String entityName, Set<String> cols, QFilter filter) {
        return new HRBaseServiceHelper(entityName).query(String.join(",", cols), new QFilter[]{filter});
    }
}
