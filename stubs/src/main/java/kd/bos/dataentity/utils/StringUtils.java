// Stand-in for the host platform: string checks.
package kd.bos.dataentity.utils;

import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern PHONE = Pattern.compile("^(\\+\\d{1,4}-)?\\d{5,15}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** Digits only, optionally after a country code such as "+86-". */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String join(Object[] parts, String separator) {
        return org.apache.commons.lang3.StringUtils.join(parts, separator);
    }
}
