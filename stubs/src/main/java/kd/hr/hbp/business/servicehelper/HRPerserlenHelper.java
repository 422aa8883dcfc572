// Stand-in for the host platform: company service length: years from joining the company to the end date, plus the adjustment.
package kd.hr.hbp.business.servicehelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import kd.hr.hbp.common.model.PerserModel;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class HRPerserlenHelper {

    /** Company service length up to today. */
    public static BigDecimal calcComsercount(Date joincomDate, BigDecimal adjustTime, long personId, long employeeId) {
        return calc(joincomDate, new Date(), adjustTime);
    }

    /** Sets each model's company service length up to its end date (useDate). */
    public static void getBatchCalcComsercount(List<PerserModel> models) {
        for (PerserModel model : models) {
            model.setComserCount(calc(model.getJoincomDate(), model.getUseDate(), model.getAdjustTime()));
        }
    }

    /** Days / 365 with one decimal, plus the adjustment; no join date gives the adjustment alone. */
    private static BigDecimal calc(Date joincomDate, Date useDate, BigDecimal adjustTime) {
        BigDecimal adjust = adjustTime == null ? BigDecimal.ZERO : adjustTime;
        if (joincomDate == null) {
            return adjust;
        }
        long days = HRDateTimeUtils.dateDiff("d", joincomDate, useDate);
        return BigDecimal.valueOf(days).divide(BigDecimal.valueOf(365), 1, RoundingMode.HALF_UP).add(adjust);
    }
}
