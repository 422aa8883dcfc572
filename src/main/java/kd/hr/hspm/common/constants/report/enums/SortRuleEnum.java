/*
 * Maps the stored sortrule code of a column to its sort keyword, for example "2" to "desc".
 */
package kd.hr.hspm.common.constants.report.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 报表列排序规则：type为方案分录sortrule的值，rule为排序关键字
 */
public enum SortRuleEnum {
    /**
     * NONE has an empty keyword, so nothing is added to the sort.
     */
    NONE("0", ""),
    ASC("1", "asc"),
    DESC("2", "desc");

    /**
     * Filled once when the class loads; a get with an unknown code returns null.
     */
    public static final Map<String, SortRuleEnum> TYPE_CACHE = new HashMap<>();

    static {
        for (SortRuleEnum value : values()) {
            TYPE_CACHE.put(value.type, value);
        }
    }

    private final String type;
    private final String rule;

    SortRuleEnum(String type, String rule) {
        this.type = type;
        this.rule = rule;
    }

    public String getType() {
        return type;
    }

    public String getRule() {
        return rule;
    }
}
