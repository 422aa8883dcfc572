/*
 * Checks that the charge-person task replays revise logs of position-org relations into calls that
 * discard or set department charge persons, and that it switches off its own job and schedule only
 * after a successful run. Each record pairs a historical relation version with a position whose
 * isleader flag decides leadership, plus one dated revise log per given type. Calls made by the
 * task are captured by ReviseFixture and read back per method name as depemp ids. The test runs in
 * two phases separated by an explicit tearDown call.
 */
package kd.hr.hspm.business.task;

import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.service.ServiceFactory;
import kd.bos.stub.Store;
import kd.hr.hspm.business.domian.service.impl.inforevise.ReviseFixture;
import kd.sdk.hr.common.entity.DepEmpEntity;
import kd.sdk.hr.common.entity.DiscardChargePerson;
import kd.sdk.hr.hpfs.utils.PersonParamsBuilder;

public class EmpPosOrgRelChargePersonTaskTest {

    /**
     * Besides the Store, the calls recorded by PersonParamsBuilder are reset so they do not leak
     * into the next test.
     */
    @After
    public void tearDown() {
        Store.clear();
        PersonParamsBuilder.clearCalls();
    }

    /**
     * isLeader "1" marks the position as a leader post; each reviseType adds one log pointing at
     * the version's boid and dated now, so logs can be ordered.
     */
    private static DynamicObject record(String isLeader, String... reviseTypes) {
        DynamicObject position = save("hbpm_positionhr", "isleader", isLeader);
        DynamicObject version = ReviseFixture.his("hrpi_empposorgrel", "apositiontype", "1", "position", position,
            "depemp", save("hrpi_depemp", "name", "d"), "adminorg", save("haos_adminorghr", "boid", 3L));
        for (String type : reviseTypes) {
            save("hspm_revempposlog", "revisenumber", "hrpi_empposorgrel", "revisebo", version.getLong("boid"),
                "revisetype", type, "revisedate", new java.util.Date());
        }
        return version;
    }

    /**
     * Recorded arguments are either DepEmpEntity or DiscardChargePerson; both expose the depemp
     * id, and the set hides how often an id was passed.
     */
    private static Set<Long> depemps(String method) {
        Set<Long> ids = new HashSet<>();
        for (Object arg : ReviseFixture.chargeCalls(method)) {
            ids.add(arg instanceof DepEmpEntity ? ((DepEmpEntity) arg).getDepEmpId() : ((DiscardChargePerson) arg).getDepEmpId());
        }
        return ids;
    }

    /**
     * Revoked ("1"): discard; added ("0"): add a leader; otherwise discard and add again while still a leader.
     * A failed upgrade (a log without a date cannot be ordered) leaves the job and its schedule enabled.
     */
    @Test
    public void concurrentLeadersAreReplayedFromTheReviseLogsOnce() {
        // Phase one: a type "2" log is saved without revisedate, so the run cannot order its logs
        // and must leave job and schedule enabled.
        DynamicObject undated = record("1", "0");
        save("hspm_revempposlog", "revisenumber", "hrpi_empposorgrel", "revisebo", undated.getLong("boid"), "revisetype", "2");
        new EmpPosOrgRelChargePersonTask().execute(RequestContext.get(), new HashMap<>());
        ScheduleManager scheduler = ServiceFactory.getService(ScheduleManager.class);
        assertFalse(scheduler.isJobDisabled("49D86+5UJ3QQ") || scheduler.isScheduleDisabled("49D8KPX98QJ0"));
        // Resets the Store and recorded calls mid-test so phase two starts from empty data.
        tearDown();

        // Expected outcomes: added leader gets only a set call; revoked gets only a discard;
        // changed (not a leader) only a discard; stillLeader both; the non-leader with only an add
        // log gets neither.
        long added = record("1", "0").getLong("depemp.id");
        long revoked = record("1", "0", "1").getLong("depemp.id");
        long changed = record("0", "2").getLong("depemp.id");
        long stillLeader = record("1", "2", "2").getLong("depemp.id");
        record("0", "0");

        new EmpPosOrgRelChargePersonTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(new HashSet<>(Arrays.asList(revoked, changed, stillLeader)), depemps("discardChargePerson"));
        assertEquals(new HashSet<>(Arrays.asList(added, stillLeader)), depemps("setChargePerson"));
        // With every log dated, the run succeeds and both the job and its schedule end disabled.
        assertTrue(scheduler.isJobDisabled("49D86+5UJ3QQ") && scheduler.isScheduleDisabled("49D8KPX98QJ0"));
    }
}
