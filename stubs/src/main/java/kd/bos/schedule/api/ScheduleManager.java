// Stand-in for the host platform: the scheduler's jobs and schedules; keeps which were disabled.
package kd.bos.schedule.api;

import java.util.LinkedHashSet;
import java.util.Set;

public class ScheduleManager {

    private final Set<String> disabledJobs = new LinkedHashSet<>();
    private final Set<String> disabledSchedules = new LinkedHashSet<>();

    public void disableJob(String jobId) {
        disabledJobs.add(jobId);
    }

    public void disableSchedule(String scheduleId) {
        disabledSchedules.add(scheduleId);
    }

    public Set<String> getDisabledJobs() {
        return disabledJobs;
    }

    public Set<String> getDisabledSchedules() {
        return disabledSchedules;
    }
}
