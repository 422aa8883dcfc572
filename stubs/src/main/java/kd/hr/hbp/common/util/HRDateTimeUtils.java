// Stand-in for the host platform: date formatting and differences.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class HRDateTimeUtils {

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Whole years ("yyyy"), months ("M") or days ("d") from the first date to the second. */
    public static long dateDiff(String unit, Date from, Date to) {
        LocalDate start = from.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate end = to.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        switch (unit) {
            case "yyyy":
                return ChronoUnit.YEARS.between(start, end);
            case "M":
                return ChronoUnit.MONTHS.between(start, end);
            default:
                return ChronoUnit.DAYS.between(start, end);
        }
    }
}
