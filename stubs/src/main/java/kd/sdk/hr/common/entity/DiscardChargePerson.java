// Stand-in for the host platform: a charge person to discard: the position record (depemp) and its organization.
package kd.sdk.hr.common.entity;

public class DiscardChargePerson {

    private Long depEmpId;
    private Long adminOrgId;

    public DiscardChargePerson(Long depEmpId, Long adminOrgId, boolean discardAll) {
        this.depEmpId = depEmpId;
        this.adminOrgId = adminOrgId;
    }

    public Long getDepEmpId() {
        return depEmpId;
    }

    public void setDepEmpId(Long depEmpId) {
        this.depEmpId = depEmpId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }
}
