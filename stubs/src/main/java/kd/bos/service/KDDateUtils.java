// Stand-in for the host platform: date settings of the system.
package kd.bos.service;

import java.util.TimeZone;

public class KDDateUtils {

    /** The system's time zone: the JVM default. */
    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }
}
