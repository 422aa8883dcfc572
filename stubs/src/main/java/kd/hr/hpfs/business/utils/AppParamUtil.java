// Stand-in for the host platform: application parameters per organization, held in memory.
package kd.hr.hpfs.business.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hpfs.common.enums.AppParamEnum;

public class AppParamUtil {

    private static final Map<String, Object> PARAMS = new ConcurrentHashMap<>();

    public static Object getAppParam(AppParamEnum kind, long orgId, String key) {
        return PARAMS.get(kind + "/" + orgId + "/" + key);
    }

    /** Sets (or with null, removes) what the parameter form would have saved. */
    public static void setAppParam(AppParamEnum kind, long orgId, String key, Object value) {
        if (value == null) {
            PARAMS.remove(kind + "/" + orgId + "/" + key);
        } else {
            PARAMS.put(kind + "/" + orgId + "/" + key, value);
        }
    }
}
