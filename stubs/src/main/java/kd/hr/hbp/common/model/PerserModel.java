// Stand-in for the host platform: one employee's input to the company-service-length calculation, and its result.
package kd.hr.hbp.common.model;

import java.math.BigDecimal;
import java.util.Date;

public class PerserModel {

    private Date useDate;
    private Date joincomDate;
    private BigDecimal adjustTime;
    private long employeeId;
    private BigDecimal comserCount;

    public Date getUseDate() {
        return useDate;
    }

    public void setUseDate(Date useDate) {
        this.useDate = useDate;
    }

    public Date getJoincomDate() {
        return joincomDate;
    }

    public void setJoincomDate(Date joincomDate) {
        this.joincomDate = joincomDate;
    }

    public BigDecimal getAdjustTime() {
        return adjustTime;
    }

    public void setAdjustTime(BigDecimal adjustTime) {
        this.adjustTime = adjustTime;
    }

    /**
     * This stub drops the person id, whereas the host's model keeps it; only the employee id can
     * be read back here.
     */
    public void setPersonId(long personId) {
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public BigDecimal getComserCount() {
        return comserCount;
    }

    public void setComserCount(BigDecimal comserCount) {
        this.comserCount = comserCount;
    }
}
