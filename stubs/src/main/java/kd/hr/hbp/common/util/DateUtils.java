// Stand-in for the host platform: date arithmetic.
package kd.hr.hbp.common.util;

import java.util.Date;

public class DateUtils {

    /** Whole days from the first date to the second, counted by calendar day. */
    public static int getIntervalDays(Date from, Date to) {
        return (int) HRDateTimeUtils.dateDiff("d", HRDateTimeUtils.truncateDate(from), HRDateTimeUtils.truncateDate(to));
    }
}
