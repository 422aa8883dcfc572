// Stand-in for the host platform: the data status of a history version.
package kd.hr.hbp.common.constants.newhismodel;

public enum EnumHisDataVersionStatus {
    EFFECTING("1"), INVALIDED("2"), REVISED("-4"), DISCARDED("-1");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
