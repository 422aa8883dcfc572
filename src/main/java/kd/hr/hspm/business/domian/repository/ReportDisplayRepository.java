/*
 * Reads a hspm_displayplan row by id and turns its detailshowentity rows into report column
 * settings. getField maps each shownodeid to its display alias, and getConfigs maps it to the
 * whole row, both in entry order. getSort loads the entries again with their sort fields, orders
 * them by sortnum with zero-numbered ones last, and joins the non-NONE rules into an order-by
 * string.
 */
package kd.hr.hspm.business.domian.repository;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hspm.common.constants.report.enums.SortRuleEnum;

/**
 * 动态表头配置
 */
public class ReportDisplayRepository {

    private static final HRBaseServiceHelper DISPLAY_PLAN_HELPER = new HRBaseServiceHelper("hspm_displayplan");

    /**
     * Returns an empty map when the plan or its entries are missing, and when a shownodeid
     * repeats, the last alias wins.
     */
    public static Map<String, String> getField(Long id) {
        DynamicObjectCollection entity = getPlan(id);
        Map<String, String> fields = new LinkedHashMap<>();
        if (entity != null && entity.size() > 0) {
            for (DynamicObject rocord : entity) {
                fields.put(rocord.getString("shownodeid"), rocord.getString("displayalias"));
            }
        }
        return fields;
    }
    /**
     * Falls back to a map capacity of 16 when there is no plan, and a repeated shownodeid keeps
     * the last row.
     */
    public static Map<String,DynamicObject> getConfigs(Long id) {
        DynamicObjectCollection entity = getPlan(id);
        int size = entity == null ? 16 : entity.size();
        Map<String, DynamicObject> fields = Maps.newLinkedHashMapWithExpectedSize(size);
        if(entity!=null){
            entity.forEach(item -> {DynamicObject object = fields.put(item.getString("shownodeid"), item);});
        }
        return fields;
    }

    /**
     * 填充动态表头
     */
    public static DynamicObjectCollection getPlan(Long id) {
        String select = "id,shownodeid,displayalias,columnwidth,aligntype";
        // Returns null, not an empty collection, when no plan has this id.
        DynamicObject obj = DISPLAY_PLAN_HELPER.queryOne(select, id);
        DynamicObjectCollection entity = null;
        if (obj != null) {
            entity = obj.getDynamicObjectCollection("detailshowentity");
        }
        return entity;
    }

    /**
     * 获取动态排序
     */
    private static DynamicObjectCollection getSortPlan(Long id) {
        String select = "id,shownodeid,displayalias,detailshowentity.sortrule,detailshowentity.sortnum";
        QFilter filter = new QFilter("id", "=", id);

        // The query already asks for sortnum ascending, but the comparator below is still needed
        // because it moves a sortnum of 0 to the end.
        DynamicObject obj = DISPLAY_PLAN_HELPER.queryOne(select, new QFilter[]{filter}, "detailshowentity.sortnum asc");
        DynamicObjectCollection entity = null;
        if (obj != null) {
            entity = obj.getDynamicObjectCollection("detailshowentity");
            if (!CollectionUtils.isEmpty(entity)) {
                entity.sort(new Comparator<DynamicObject>() {
                    @Override
                    public int compare(DynamicObject o1, DynamicObject o2) {
                        int o1Num = o1.getInt("sortnum");
                        int o2Num = o2.getInt("sortnum");
                        // Two zeros are equal, a zero sorts after any number and others sort
                        // ascending, so sortnums 0, 3, 1 become 1, 3, 0.
                        if (o1Num == 0 && o2Num == 0) {
                            return 0;
                        }
                        if (o1Num == 0) {
                            return 1;
                        }
                        if (o2Num == 0) {
                            return -1;
                        }
                        return Integer.compare(o1Num, o2Num);
                    }
                });
            }
        }
        return entity;
    }

    /**
     * 返回动态排序
     */
    public static String getSort(Long id) {
        // Each entry whose rule is not NONE adds "shownodeid rule," to the string, and the
        // trailing comma is then removed. Two entries a and b give "a rule,b rule".
        DynamicObjectCollection entity = getSortPlan(id);
        StringBuilder sortSb = new StringBuilder();
        if (entity != null && entity.size() >= 1) {
            for (DynamicObject record : entity) {
                String sortRule = record.getString("sortrule");
                if (SortRuleEnum.NONE.getType().equals(sortRule)) {
                    continue;
                }
                String key = record.getString("shownodeid");
                sortSb.append(MessageFormat.format("{0} {1},", key, SortRuleEnum.TYPE_CACHE.get(sortRule).getRule()));
            }
            if (sortSb.length() > 0) {
                sortSb.deleteCharAt(sortSb.length() - 1);
            } else {
                // Every entry had the NONE rule, so the default is newest startdate first.
                sortSb.append("startdate desc");
            }
            return sortSb.toString();
        }
        // Null means the plan or its entries are missing, which differs from the startdate
        // default.
        return null;
    }
}
