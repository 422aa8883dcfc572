// Stand-in for the host platform: formats dates of entity fields for display (yyyy-MM-dd).
package kd.hr.hbp.common.util;

import java.util.Date;

import kd.bos.entity.property.DateTimeProp;

public class HRInteDateTimeUtil {

    public static String formatDate(String entityName, String fieldName, Date date) {
        return HRDateTimeUtils.format(date, "yyyy-MM-dd");
    }

    public static String formatDateByFieldProp(DateTimeProp prop, Date date, long timeZoneOffset) {
        return HRDateTimeUtils.format(date, "yyyy-MM-dd");
    }
}
