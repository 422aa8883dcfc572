// Stand-in for the host platform: the answer of the staffing application's sync of a person's staff.
package kd.hr.hbp.common.model.org.staff;

public class StaffResponse {
}
