// Stand-in for the host platform: reads custom parameters that may come as numbers or text.
package kd.hr.hbp.common.util;

public class HRJSONUtils {

    public static Long getLongValOfCustomParam(Object value) {
        if (value == null || "".equals(value)) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }
}
