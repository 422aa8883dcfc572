package kd.hr.hspm.common.constants;

/**
 * The areas of an employee-file page that an info group can be configured in. The code is the
 * field-key prefix of the area on the configuration page, the value is the stored "configarea".
 */
public enum ConfigAreaEnum {

    /** The main (home) area. */
    MAIN("main", "1"),
    /** The side tabs. */
    SIDE("side", "2"),
    /** Groups shown in the main area and, on PC, in front of the side tabs. */
    COMMON("common", "3");

    private final String code;
    private final String value;

    ConfigAreaEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
