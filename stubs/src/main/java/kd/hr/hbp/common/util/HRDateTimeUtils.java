// Stand-in for the host platform: date comparisons.
package kd.hr.hbp.common.util;

import java.time.ZoneId;
import java.util.Date;

public class HRDateTimeUtils {

    /** True when the first date falls on a later day than the second. */
    public static boolean dayAfter(Date first, Date second) {
        ZoneId zone = ZoneId.systemDefault();
        return first.toInstant().atZone(zone).toLocalDate().isAfter(second.toInstant().atZone(zone).toLocalDate());
    }
}
