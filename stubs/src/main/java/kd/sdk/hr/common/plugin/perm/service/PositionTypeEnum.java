// Stand-in for the host platform: the kinds of assignment (apositiontype): standard position, position, job.
package kd.sdk.hr.common.plugin.perm.service;

public enum PositionTypeEnum {
    POSITIONTYPE_STDPOSITION("0"), POSITIONTYPE_POSITION("1"), POSITIONTYPE_JOB("2");

    private final String value;

    PositionTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
