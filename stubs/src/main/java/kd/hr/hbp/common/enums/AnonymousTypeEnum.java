// Stand-in for the host platform: the kinds of anonymisation rule of the privacy centre.
package kd.hr.hbp.common.enums;

public enum AnonymousTypeEnum {
    CUSTOM("custom");

    private final String name;

    AnonymousTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
