// Stand-in for the host platform: a position record (depemp) handed to the charge-person maintenance, with its change mode.
package kd.sdk.hr.common.entity;

import java.util.Date;

public class DepEmpEntity {

    private final Long depEmpId;
    private final String chgMode;

    public DepEmpEntity(Long depEmpId, String chgMode, Date effDate, Long adminOrgId) {
        this.depEmpId = depEmpId;
        this.chgMode = chgMode;
    }

    public Long getDepEmpId() {
        return depEmpId;
    }

    public String getChgMode() {
        return chgMode;
    }
}
