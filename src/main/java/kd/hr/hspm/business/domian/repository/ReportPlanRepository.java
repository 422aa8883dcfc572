/*
 * Queries hspm_reportplan for the view plans of one report type that the current user saved or
 * that the system presets. One filter decides which plans the user sees, and another checks
 * whether a plan name is already taken.
 */
package kd.hr.hspm.business.domian.repository;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ReportPlanRepository {

    private static final String SELECT_FIELD = "id,name,issyspreset";
    private static final HRBaseServiceHelper REPORT_PLAN_HELPER = new HRBaseServiceHelper("hspm_reportplan");

    public static Boolean isExist(String type, String name, Long id) {
        Boolean isExist = false;
        // The type and name must match, combined with either a plan of the current user under
        // another id, so the plan being saved does not clash with itself, or a system preset.
        QFilter filter = new QFilter("type", "=", type).and(new QFilter("name", "=", name).and((new QFilter("person", "=", RequestContext.get().getCurrUserId()).and(new QFilter("id", "!=", id))).or(new QFilter("issyspreset", "=", true))));
        DynamicObject[] objs = REPORT_PLAN_HELPER.query(new QFilter[]{filter});
        if (objs != null && objs.length > 0) {
            isExist = true;
        }
        return isExist;
    }

    public static QFilter getPlanFilter(String type) {
        QFilter typeFilter = new QFilter("type", "=", type);
        QFilter systemFilter = new QFilter("issyspreset", "=", true);
        QFilter userFilter = new QFilter("person", "=", RequestContext.get().getCurrUserId());
        return typeFilter.and(systemFilter.or(userFilter));
    }

    /**
     * 获取当前用户保存的视图方案，以及系统预设的视图方案
     */
    public static DynamicObject[] getUserPlan(String type) {
        // Presets come first, then the user's plans from newest to oldest.
        return REPORT_PLAN_HELPER.queryOriginalArray(SELECT_FIELD, new QFilter[]{getPlanFilter(type)}, "issyspreset desc,createtime desc");
    }

    /**
     * 获取系统预设的默认方案
     */
    public static DynamicObject getDefaultPlan(String type) {
        QFilter typeFilter = new QFilter("type", "=", type);
        QFilter systemFilter = new QFilter("issyspreset", "=", true);
        // When several system presets exist for the type, the first row returned is taken.
        DynamicObject[] obj = REPORT_PLAN_HELPER.query(SELECT_FIELD, new QFilter[]{typeFilter, systemFilter});
        if (obj != null && obj.length > 0) {
            return obj[0];
        }
        return null;
    }

    public static void delete(Long id) {
        // A null id deletes nothing.
        if (id != null) {
            REPORT_PLAN_HELPER.deleteOne(id);
        }
    }
}
