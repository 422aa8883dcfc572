package kd.hr.hspm.common.constants.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * Compares two field values as the user sees them: null, "" and an empty collection are equal;
     * dates are compared as text in the given pattern (exactly when it is null), also against epoch
     * milliseconds or text that starts with the date; numbers by value;
     * base data by id; entries and multi-select base data by the ids of their rows; multi-language
     * texts by the current language's text.
     */
    public static boolean customObjectEquals(Object a, Object b, String datePattern) {
        if (isEmpty(a) || isEmpty(b)) {
            return isEmpty(a) && isEmpty(b);
        }
        if (a instanceof Date && b instanceof Date) {
            if (datePattern == null) {
                return ((Date) a).getTime() == ((Date) b).getTime();
            }
            SimpleDateFormat format = new SimpleDateFormat(datePattern);
            return format.format(a).equals(format.format(b));
        }
        if (datePattern != null && (a instanceof Date || b instanceof Date)) {
            // A snapshot read back from JSON holds a date as epoch milliseconds or as text.
            SimpleDateFormat format = new SimpleDateFormat(datePattern);
            String date = format.format(a instanceof Date ? a : b);
            Object other = a instanceof Date ? b : a;
            if (other instanceof Number) {
                return date.equals(format.format(other));
            }
            if (other instanceof String) {
                return ((String) other).startsWith(date);
            }
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        if (a instanceof Collection && b instanceof Collection) {
            return ids((Collection<?>) a).equals(ids((Collection<?>) b));
        }
        if (a instanceof ILocaleString && b instanceof ILocaleString) {
            return Objects.equals(((ILocaleString) a).getLocaleValue(), ((ILocaleString) b).getLocaleValue());
        }
        return a.equals(b);
    }

    private static boolean isEmpty(Object value) {
        return value == null || "".equals(value) || value instanceof Collection && ((Collection<?>) value).isEmpty();
    }

    private static Object ids(Collection<?> rows) {
        // A multi-select base-data row counts by the base data it holds, not by its own row id.
        return rows.stream().map(row -> !(row instanceof DynamicObject) ? row
                        : ((DynamicObject) row).containsProperty("fbasedataid") ? ((DynamicObject) row).get("fbasedataid_id")
                        : ((DynamicObject) row).getPkValue())
                .collect(Collectors.toSet());
    }

    /**
     * Whether a page value counts as not filled in: null, blank text, an empty collection, map or
     * array, or a multi-language text without text in the current language.
     */
    public static boolean objIsEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return value.toString().trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof ILocaleString) {
            String text = ((ILocaleString) value).getLocaleValue();
            return text == null || text.trim().isEmpty();
        }
        return value.getClass().isArray() && java.lang.reflect.Array.getLength(value) == 0;
    }

    /** Whether the text is a plain decimal number, such as "12", "-3" or "0.50". */
    public static boolean isDecimal(String text) {
        return text != null && text.matches("-?\\d+(\\.\\d+)?");
    }

    /** Whether the text is a whole number, such as "12" or "-3". */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("-?\\d+");
    }

    /** The texts joined by the separator, e.g. "name,number". */
    public static String listToString(List<String> texts, char separator) {
        return String.join(String.valueOf(separator), texts);
    }

    /** Whether the current user holds the permission item on the entity in the app. */
    public static boolean hasPerm(String entityNumber, String permItemId, String appNumber) {
        long userId = kd.bos.context.RequestContext.get().getCurrUserId();
        return kd.bos.servicehelper.permission.PermissionServiceHelper.checkPermission(userId, appNumber,
                entityNumber, permItemId) == 1;
    }
}
