package kd.hr.hspm.common.constants.utils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * @Description 人员档案日期工具
 */
public class HspmDateUtils {

    /**
     * Whole units of the given kind ("yyyy", "MM", "d") from one date to the other, counted as
     * the HR date utilities do: a unit counts only once it has fully passed, so a person born on this day
     * thirty years ago is 30, and one whose thirtieth birthday is tomorrow is 29. Negative when to is before from.
     */
    public static long dateDiff(String unit, Date from, Date to) {
        LocalDateTime start = LocalDateTime.ofInstant(Instant.ofEpochMilli(from.getTime()), ZoneId.systemDefault());
        LocalDateTime end = LocalDateTime.ofInstant(Instant.ofEpochMilli(to.getTime()), ZoneId.systemDefault());
        switch (unit) {
            case "yyyy":
                return ChronoUnit.YEARS.between(start, end);
            case "MM":
                return ChronoUnit.MONTHS.between(start, end);
            case "d":
                return ChronoUnit.DAYS.between(start, end);
            default:
                throw new IllegalArgumentException("unknown date unit: " + unit);
        }
    }
}
