// Stand-in for the host platform: string checks.
package kd.hr.hbp.common.util;

public class HRStringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The non-empty parts of the text between the separator characters. */
    public static String[] split(String text, String separatorChars) {
        return org.apache.commons.lang3.StringUtils.split(text, separatorChars);
    }
}
