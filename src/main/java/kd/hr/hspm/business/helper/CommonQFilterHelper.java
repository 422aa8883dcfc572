/*
 * Builds QFilter "in" conditions from sets of ids that are loaded through the platform cache. Each
 * builder loads matching base data, collects the record ids into a set and wraps them in a filter
 * on the caller's property. A null or empty load leaves the set empty, so the filter then lists no
 * ids. The main-file type lookup checks only the enable flag, while the other lookups also require
 * status "C".
 */
package kd.hr.hspm.business.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 通用过滤条件工具类
 *
 */
@Deprecated
public class CommonQFilterHelper {

    /**
     * This is the classification id compared against the labrelstatusprd field.
     */
    private static final Long WORKING_STATE_ID = 1010L;
    // 主岗档案对应的人员档案变动分类id
    private static final List<Long> MAIN_ERFILETYPEASSIGN_IDS = Arrays.asList(
            1010L, 1050L, 1070L, 1090L, 1110L);

    /**
     * 劳动关系状态-为“工作状态”
     * @return
     */
    public static QFilter getLaborrelstatusWorkingState(String selectProperty) {
        // 先从缓存里边去查，从缓存里面拿不到，在去数据库里面去查询
        Set<Long> laborrelStatus = queryLaborrelstatusWorkingState();
        return new QFilter(selectProperty, "in", laborrelStatus);

    }

    /**
     * 通过缓存得到"工作状态"的劳动关系状态
     * 先从缓存里边去查，从缓存里面拿不到，在去数据库里面去查询
     * @return
     */
    protected static Set<Long> queryLaborrelstatusWorkingState() {
        // The set starts empty and stays empty when the cache returns nothing.
        Set<Long> laborrelStatus = new HashSet<>();

        // 通过缓存得到已启用、已审核的"工作状态"的劳动关系状态
        QFilter qFilter = new QFilter("labrelstatusprd", "=", WORKING_STATE_ID);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        Map<Object, DynamicObject> entityCfMap =
                BusinessDataServiceHelper.loadFromCache("hbss_laborrelstatus",
                        "id", new QFilter[]{qFilter, enableFilter, statusFilter});
        // A null or empty map skips the loop, and the method then returns the empty set.
        if(!CollectionUtils.isEmpty(entityCfMap)) {
            entityCfMap.values().forEach(labrel -> {
                laborrelStatus.add(labrel.getLong("id"));
            });
        }
        return laborrelStatus;

    }


    /**
     * 人员档案变动分类-为“主岗档案”
     * @return
     */
    public static QFilter getErfiletypeMainErfiletypeassign(String selectProperty) {
        // 先从缓存里边去查，从缓存里面拿不到，在去数据库里面去查询
        Set<Long> erfiletypeStatus = queryErfiletypeMainErfiletypeassign();
        return new QFilter(selectProperty, "in", erfiletypeStatus);

    }

    /**
     * "人员档案变动分类"为"主岗档案"的人员档案变动类型
     * 先从缓存里边去查，从缓存里面拿不到，在去数据库里面去查询
     * @return
     */
    protected static Set<Long> queryErfiletypeMainErfiletypeassign() {
        // Five fixed classification ids feed the "erfiletypeassign in" condition.
        Set<Long> erfiletypeStatus = new HashSet<>();

        // 通过缓存得到已启用的"主岗档案"分类下的人员档案变动类型
        QFilter qFilter = new QFilter("erfiletypeassign", "in", MAIN_ERFILETYPEASSIGN_IDS );
        // Unlike the other lookups here, this one has no status "C" condition.
        QFilter enableFilter = new QFilter("enable", "=", "1");
        Map<Object, DynamicObject> entityCfMap =
                BusinessDataServiceHelper.loadFromCache("hspm_erfiletype",
                        "id", new QFilter[]{qFilter, enableFilter});
        if(!CollectionUtils.isEmpty(entityCfMap)) {
            entityCfMap.values().forEach(labrel -> {
                erfiletypeStatus.add(labrel.getLong("id"));
            });
        }
        return erfiletypeStatus;

    }

    /**
     * 劳动关系类型
     * @return
     */
    public static QFilter getLaborreltypeByClsList(String selectProperty, List<Long> labreltypeclsList) {
        // The classification list is the caller's, so an empty list means the "in" condition holds
        // no values.
        Set<Long> laborreltype = new HashSet<>();
        QFilter qFilter = new QFilter("laborreltypecls", "in", labreltypeclsList);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        Map<Object, DynamicObject> entityCfMap =
                BusinessDataServiceHelper.loadFromCache("hbss_laborreltype",
                        "id", new QFilter[]{qFilter, enableFilter, statusFilter});
        if(!CollectionUtils.isEmpty(entityCfMap)) {
            entityCfMap.values().forEach(labrel -> {
                laborreltype.add(labrel.getLong("id"));
            });
        }
        return new QFilter(selectProperty, "in", laborreltype);

    }

    /**
     * 劳动关系状态
     * @return
     */
    public static QFilter getLaborrelstatusByClsList(String selectProperty, List<Long> labrelstatusclsList) {
        // This follows the same pattern as the type lookup, but loads hbss_laborrelstatus by
        // labrelstatuscls instead.
        Set<Long> labrelstatus = new HashSet<>();
        QFilter qFilter = new QFilter("labrelstatuscls", "in", labrelstatusclsList);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter statusFilter = new QFilter("status", "=", "C");
        Map<Object, DynamicObject> entityCfMap =
                BusinessDataServiceHelper.loadFromCache("hbss_laborrelstatus",
                        "id", new QFilter[]{qFilter, enableFilter, statusFilter});
        if(!CollectionUtils.isEmpty(entityCfMap)) {
            entityCfMap.values().forEach(labrel -> {
                labrelstatus.add(labrel.getLong("id"));
            });
        }

        // Duplicate ids collapse in the set before the filter is built.
        return new QFilter(selectProperty, "in", labrelstatus);

    }

}
