// Stand-in for the host platform: array checks.
package kd.hr.hbp.common.util;

public class HRArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
