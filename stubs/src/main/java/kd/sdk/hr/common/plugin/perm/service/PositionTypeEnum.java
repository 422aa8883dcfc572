// Stand-in for the host platform: the kinds of assignment (apositiontype); "1" is a position.
package kd.sdk.hr.common.plugin.perm.service;

public enum PositionTypeEnum {
    POSITIONTYPE_POSITION("1");

    private final String value;

    PositionTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
