package kd.hr.hspm.common.constants.utils;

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
}
