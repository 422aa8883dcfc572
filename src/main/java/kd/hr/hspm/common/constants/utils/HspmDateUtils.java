package kd.hr.hspm.common.constants.utils;

import java.util.Calendar;
import java.util.Date;

import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @Description 人员档案日期工具
 */
public class HspmDateUtils {

    /**
     * Whole units of the given kind ("yyyy", "MM", "d") from one date to the other, counted as the HR date
     * utilities do, so that the nightly age and the form's age agree.
     */
    public static long dateDiff(String unit, Date from, Date to) {
        return HRDateTimeUtils.dateDiff(unit, from, to);
    }

    /** The start (00:00:00.000) of today. */
    public static Date getMidnight() {
        return HRDateTimeUtils.truncateDate(new Date());
    }

    /** The date moved by the given number of days (negative for earlier). */
    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** The open end of a period, 2999-12-31, used where a record has no end date. */
    public static Date getMaxEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }
}
