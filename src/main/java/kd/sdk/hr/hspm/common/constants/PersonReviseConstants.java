/*
 * Maps each of the three revisable entities to its revise message publisher number. The map is a
 * mutable HashMap shared through the interface constant.
 */
package kd.sdk.hr.hspm.common.constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 人员信息修订常量
 */
public interface PersonReviseConstants {

    /**
     * 修订实体编码与其修订日志消息发布者编码的映射
     */
    Map<String, String> entityNameVsPubNumMap = new HashMap<String, String>() {
        {
            put("hrpi_empposorgrel", "hspm_empposorgrel_revise");
            put("hrpi_empentrel", "hspm_empentrel_revise");
            put("hrpi_trialperiod", "hspm_trialperiod_revise");
        }
    };
}
