/*
 * Gives the version screens of three revisable entities their settings. Every entity name gets the
 * same query order and the same compare exclusion list. The fields shown in the version tree are
 * looked up per entity by its name.
 */
package kd.sdk.hr.hspm.business.revise.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 可修订实体的版本查询排序、比较排除字段和版本树展示字段
 */
public enum ReviseEntityNameHelperEnum {

    /**
     * Tree fields of the position relation: its dates, the organization and the position fields.
     */
    EMPPOSORGREL("hrpi_empposorgrel", Arrays.asList("startdate", "enddate", "adminorg", "apositiontype", "stdposition",
            "position", "job")),
    EMPENTREL("hrpi_empentrel", Arrays.asList("startdate", "enddate", "enterprise", "laborreltype", "laborrelstatus")),
    TRIALPERIOD("hrpi_trialperiod", Arrays.asList("startdate", "enddate"));

    /**
     * 标识、版本、审计字段及人员引用不参与版本比较
     */
    private static final List<String> COMPARE_EXCLUDE_FIELDS = Arrays.asList("id", "boid", "bsed", "bsled", "firstbsed",
            "sourcevid", "hisversion", "iscurrentversion", "datastatus", "ismodify", "changedescription", "initstatus",
            "initdatasource", "creator", "createtime", "modifier", "modifytime", "multilanguagetext", "description",
            "person", "employee", "cmpemp", "depemp");

    /**
     * 任职开始日期新的在前，同一记录的版本按生效日期新的在前
     */
    private static final String ORDER_BY = "startdate desc,bsed desc";

    private final String baseEntityName;
    private final List<String> treeFieldList;

    ReviseEntityNameHelperEnum(String baseEntityName, List<String> treeFieldList) {
        this.baseEntityName = baseEntityName;
        this.treeFieldList = treeFieldList;
    }

    /**
     * The argument is not consulted, so any entity, listed here or not, gets "startdate desc,bsed
     * desc".
     */
    public static String getReviseOrderByByBaseEntityName(String baseEntityName) {
        return ORDER_BY;
    }

    public static List<String> getCompareExcludeFieldList(String baseEntityName) {
        return COMPARE_EXCLUDE_FIELDS;
    }

    /**
     * 未配置的实体没有展示字段
     */
    public static List<String> getTreeFieldList(String baseEntityName) {
        // Linear scan over the three constants. The list returned is the constant's own fixed-size
        // list, shared by every caller.
        for (ReviseEntityNameHelperEnum value : values()) {
            if (value.baseEntityName.equals(baseEntityName)) {
                return value.treeFieldList;
            }
        }
        return Collections.emptyList();
    }
}
