package kd.hr.hspm.common.constants.type;

/**
 * The clients an employee-file page configuration is shaped for. The code is the "source" given to
 * PageRegConfigService.getInfoGroupConfig and the "type" given to the rule-engine lookup.
 */
public enum ClientTypeEnum {

    /** HR staff on the PC client. */
    PC("pc"),
    /** The employee's own file on the PC client. */
    EMPLOYEE_PC("employeepc"),
    /** The employee's own file on the mobile client. */
    EMPLOYEE_MOBILE("employeemobile");

    private final String code;

    ClientTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
