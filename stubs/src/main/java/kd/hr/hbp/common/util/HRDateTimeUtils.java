// Stand-in for the host platform: HR date utilities.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class HRDateTimeUtils {

    /** Whole units ("yyyy", "MM", "d") that have fully passed from one date to the other. */
    public static long dateDiff(String unit, Date from, Date to) {
        ChronoUnit chronoUnit = "yyyy".equals(unit) ? ChronoUnit.YEARS : "MM".equals(unit) ? ChronoUnit.MONTHS : ChronoUnit.DAYS;
        return chronoUnit.between(LocalDateTime.ofInstant(Instant.ofEpochMilli(from.getTime()), ZoneId.systemDefault()),
            LocalDateTime.ofInstant(Instant.ofEpochMilli(to.getTime()), ZoneId.systemDefault()));
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** True when the first date falls on a later day than the second. */
    public static boolean dayAfter(Date first, Date second) {
        ZoneId zone = ZoneId.systemDefault();
        return first.toInstant().atZone(zone).toLocalDate().isAfter(second.toInstant().atZone(zone).toLocalDate());
    }

    /** The start of the date's day; null stays null. */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        return Date.from(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** True when both dates fall on the same day, or both are null. */
    public static boolean dayEquals(Date first, Date second) {
        if (first == null || second == null) {
            return first == second;
        }
        return truncateDate(first).equals(truncateDate(second));
    }

    /** True when the first date falls on an earlier day than the second; a null date is not before any day. */
    public static boolean dayBefore(Date first, Date second) {
        return first != null && second != null && truncateDate(first).before(truncateDate(second));
    }

    public static String format(Date date, String pattern, java.util.TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    public static Date parseDate(String text, String pattern) throws java.text.ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    /** The date as "yyyy-MM-dd". */
    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }
}
