// Stand-in for the host platform: the answer of the staffing application's sync of a person's staff.
package kd.hr.hbp.common.model.org.staff;

public class StaffResponse {

    private final boolean success;
    private final String message;

    public StaffResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
