/*
 * Decides whether an entity field is excluded for an info group. A field is excluded when its name
 * is in a fixed set of system, versioning, person-link and import-status names, starts with "ns_",
 * or appears in the group's comma-separated filterfields value.
 */
package kd.hr.hspm.business.infogroup;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

public class InfoGroupFilterFieldsHelper {
    /**
     * Any field name beginning with this prefix is treated as a system filter field.
     */
    private static final String SPECIAL_FIELD_PREFIXX = "ns_";
    /**
     * Filled once in the static block below; getInfoGroupSysFilterFields hands out this same
     * mutable set, so changes made by callers affect every later check.
     */
    private static Set<String> SYS_FILTER_FIELDS = new HashSet<>();

    static {
        SYS_FILTER_FIELDS.add("creator");
        SYS_FILTER_FIELDS.add("createtime");
        SYS_FILTER_FIELDS.add("modifier");
        SYS_FILTER_FIELDS.add("modifytime");
        SYS_FILTER_FIELDS.add("enable");
        SYS_FILTER_FIELDS.add("createorg");
        SYS_FILTER_FIELDS.add("useorg");
        SYS_FILTER_FIELDS.add("ctrlstrategy");
        SYS_FILTER_FIELDS.add("disabler");
        SYS_FILTER_FIELDS.add("disabledate");
        SYS_FILTER_FIELDS.add("index");
        SYS_FILTER_FIELDS.add("issyspreset");
        SYS_FILTER_FIELDS.add("vid");
        SYS_FILTER_FIELDS.add("issingle");
        SYS_FILTER_FIELDS.add("certificatecategory");
        SYS_FILTER_FIELDS.add("commuaddressdetail");
        SYS_FILTER_FIELDS.add("regresidenceaddressdetail");
        SYS_FILTER_FIELDS.add("liveaddressdetail");
        SYS_FILTER_FIELDS.add("boid");
        SYS_FILTER_FIELDS.add("iscurrentversion");
        SYS_FILTER_FIELDS.add("bsed");
        SYS_FILTER_FIELDS.add("bsled");
        SYS_FILTER_FIELDS.add("datastatus");
        SYS_FILTER_FIELDS.add("sourcevid");
        SYS_FILTER_FIELDS.add("firstbsed");
        SYS_FILTER_FIELDS.add("changebsed");
        SYS_FILTER_FIELDS.add("ismodify");
        SYS_FILTER_FIELDS.add("bred");
        SYS_FILTER_FIELDS.add("brled");
        SYS_FILTER_FIELDS.add("brfd");
        SYS_FILTER_FIELDS.add("hisversion");
        SYS_FILTER_FIELDS.add("changedescription");
        SYS_FILTER_FIELDS.add("person");
        SYS_FILTER_FIELDS.add("employee");
        SYS_FILTER_FIELDS.add("depemp");
        SYS_FILTER_FIELDS.add("cmpemp");
        SYS_FILTER_FIELDS.add("preemployee");
        SYS_FILTER_FIELDS.add("isinsystem");
        SYS_FILTER_FIELDS.add("issystem");
        SYS_FILTER_FIELDS.add("pernontsprop");
        SYS_FILTER_FIELDS.add("initbatch");
        SYS_FILTER_FIELDS.add("initdatasource");
        SYS_FILTER_FIELDS.add("initstatus");
    }

    /**
     * Matching is exact and case-sensitive, and fieldName must be non-null because startsWith is
     * called on it.
     */
    public static boolean isSysFilterField(String fieldName) {
        if (SYS_FILTER_FIELDS.contains(fieldName)) {
            return true;
        }
        return fieldName.startsWith(SPECIAL_FIELD_PREFIXX);
    }

    public static boolean isFilterField(DynamicObject group, String fieldName) {
        if (isSysFilterField(fieldName)) {
            return true;
        }
        // The group's filterfields value is split on commas and matched exactly without trimming,
        // so "a, b" does not match "b".
        String filterFields = group.getString("filterfields");
        if (HRStringUtils.isNotEmpty(filterFields)) {
            String[] filterArray = filterFields.split(",");
            for (String filterField : filterArray) {
                if (fieldName.equals(filterField)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the shared set itself, not a copy.
     */
    public static Set<String> getInfoGroupSysFilterFields() {
        return SYS_FILTER_FIELDS;
    }

}
