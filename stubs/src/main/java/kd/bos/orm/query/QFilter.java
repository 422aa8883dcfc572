// Stand-in for the host platform: a query condition, evaluated in memory against rows of the store.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Each filter holds one condition and a list of and/or links to further filters, in the order they
 * were added; test folds that list so that a.and(b).or(c).and(d) reads as (a and b) or (c and d).
 * Before comparing, a referenced object becomes its id, a locale string its text and an enum its
 * name, and numbers compare by value, so 1 equals 1.00.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        // Operators are trimmed and lowercased, so " IN " acts as "in"; an operator that matches
        // does not list throws only when a row is tested.
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** True when the row meets this condition; "and" binds tighter than "or", as in SQL. */
    public boolean test(DynamicObject row) {
        boolean any = false;
        boolean group = matches(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            if ("and".equals(nest[0])) {
                group = group && next;
            } else {
                any = any || group;
                group = next;
            }
        }
        return any || group;
    }

    /** True when the row meets every filter of the array; null elements are ignored. */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean matches(DynamicObject row) {
        Object actual = normalize(row.get(property));
        switch (cp) {
            case "=":
                return equal(actual, value);
            case "!=":
            case "<>":
                return value == null ? actual != null : !equal(actual, value);
            case ">":
                return actual != null && compare(actual, value) > 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "<":
                return actual != null && compare(actual, value) < 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            case "in":
                return in(actual);
            case "not in":
                return !in(actual);
            case "like":
                return actual != null && like(actual.toString());
            case "not like":
                return actual == null || !like(actual.toString());
            case "is null":
                // An empty string counts as null for both null checks.
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new UnsupportedOperationException("QFilter operator " + cp);
        }
    }

    private boolean in(Object actual) {
        Collection<?> candidates;
        if (value instanceof Collection) {
            candidates = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            candidates = Arrays.asList((Object[]) value);
        } else if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            candidates = list;
        } else {
            candidates = Arrays.asList(value);
        }
        for (Object candidate : candidates) {
            if (equal(actual, candidate)) {
                return true;
            }
        }
        return false;
    }

    private boolean like(String actual) {
        String pattern = String.valueOf(value);
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(java.util.regex.Pattern.quote(String.valueOf(c)));
            }
        }
        return actual.matches(regex.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof LocaleString) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    private static boolean equal(Object actual, Object expected) {
        actual = normalize(actual);
        expected = normalize(expected);
        if (actual == null && expected instanceof Number) {
            // The host stores an unset number or reference as 0.
            return BigDecimal.ZERO.compareTo(toNumber(expected)) == 0;
        }
        if (actual == null || expected == null) {
            return actual == expected;
        }
        if (actual instanceof Boolean || expected instanceof Boolean) {
            return toBoolean(actual) == toBoolean(expected);
        }
        if (actual instanceof Number || expected instanceof Number) {
            BigDecimal a = toNumber(actual);
            BigDecimal b = toNumber(expected);
            return a != null && b != null && a.compareTo(b) == 0;
        }
        return actual.toString().equals(expected.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object actual, Object expected) {
        expected = normalize(expected);
        if (actual instanceof Number || expected instanceof Number) {
            return toNumber(actual).compareTo(toNumber(expected));
        }
        if (actual instanceof Date && expected instanceof Date) {
            return ((Date) actual).compareTo((Date) expected);
        }
        if (actual instanceof Comparable && actual.getClass().isInstance(expected)) {
            return ((Comparable) actual).compareTo(expected);
        }
        return actual.toString().compareTo(String.valueOf(expected));
    }

    private static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString().replace("'", "").trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " nested");
    }
}
