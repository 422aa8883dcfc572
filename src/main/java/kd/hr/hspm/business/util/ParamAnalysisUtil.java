/*
 * Reads the page configuration of an info group one level at a time: getGroups takes the groups of
 * a main-area group, and getFields takes the fields of one of those groups.
 */
package kd.hr.hspm.business.util;

import java.util.List;
import java.util.Map;

/**
 * 信息组配置（cnfjson）解析：主区域信息组下的分组，分组下的字段
 */
public class ParamAnalysisUtil {

    /**
     * 信息组的分组列表（"groups"）
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getGroups(Map<String, Object> mainEntry) {
        // Yields null when the key is absent; the cast checks only that the value is a List, not
        // what its elements are.
        return (List<Map<String, Object>>) mainEntry.get("groups");
    }

    /**
     * 分组的字段列表（"fields"）
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getFields(Map<String, Object> group) {
        return (List<Map<String, Object>>) group.get("fields");
    }
}
