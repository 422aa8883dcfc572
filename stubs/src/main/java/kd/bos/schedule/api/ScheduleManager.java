// Stand-in for the host platform: the scheduler's management service; keeps the jobs and schedules disabled.
package kd.bos.schedule.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ScheduleManager {

    private final Set<String> disabledJobs = ConcurrentHashMap.newKeySet();
    private final Set<String> disabledSchedules = ConcurrentHashMap.newKeySet();

    public void disableJob(String jobId) {
        disabledJobs.add(jobId);
    }

    public void disableSchedule(String scheduleId) {
        disabledSchedules.add(scheduleId);
    }

    public boolean isJobDisabled(String jobId) {
        return disabledJobs.contains(jobId);
    }

    public boolean isScheduleDisabled(String scheduleId) {
        return disabledSchedules.contains(scheduleId);
    }
}
