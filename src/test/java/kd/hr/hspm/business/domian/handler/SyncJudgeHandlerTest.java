/*
 * Tests SyncJudgeHandler.handleSync against stubbed remote services: a message carrying event 123
 * leads to a position version comparison, and when the position's parent differs between previous
 * and current version, the position's users are passed to the person-to-user sync service. The
 * handle helper registers all three stubs before building and handling the message; tearDown
 * unregisters them.
 */
package kd.hr.hspm.business.domian.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.stub.Remote;
import kd.bos.stub.Store;

public class SyncJudgeHandlerTest {

    /**
     * First argument of each syncPersonToSysUer call, recorded by the stub; a new test instance
     * starts it empty.
     */
    private final List<Object> synced = new ArrayList<>();

    @After
    public void tearDown() {
        Remote.unregister("hbpm", "IHBPMPositionHisVersionQueryService", "queryPositionHisVersionCompare");
        Remote.unregister("hrpi", "IHRPIPersonService", "getAllUsersOfPosition");
        Remote.unregister("hrpi", "IHRPIPersonService", "syncPersonToSysUer");
    }

    /**
     * Builds one side of the comparison where only parent varies; boid 55 is the position whose
     * users the second stub returns.
     */
    private static Map<String, Object> version(Long parent) {
        Map<String, Object> info = new HashMap<>();
        info.put("parent", parent);
        info.put("boid", 55L);
        return Collections.singletonMap("hisVersionInfo", info);
    }

    private void handle(Long preParent, Long currentParent) {
        Map<String, Object> compare = new HashMap<>();
        compare.put("preVersion", version(preParent));
        compare.put("currentVersion", version(currentParent));
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", 200);
        answer.put("data", Collections.singletonMap(123L, Collections.singletonList(compare)));
        Remote.register("hbpm", "IHBPMPositionHisVersionQueryService", "queryPositionHisVersionCompare",
            args -> Arrays.asList(123L).equals(args[0]) ? answer : null);
        Remote.register("hrpi", "IHRPIPersonService", "getAllUsersOfPosition",
            args -> Collections.singletonMap(55L, new HashSet<>(Arrays.asList(7L, 8L))));
        Remote.register("hrpi", "IHRPIPersonService", "syncPersonToSysUer", args -> {
            synced.add(args[0]);
            return new HashMap<>();
        });

        DynamicObject message = new DynamicObject(Store.type("hbss_msgcontext"));
        // The content is the Base64 serialized map holding eventId as the string "123".
        message.set("msgcontent", SerializationUtils.serializeToBase64(Collections.singletonMap("eventId", "123")));
        new SyncJudgeHandler().handleSync(message);
    }

    @Test
    public void usersOfAPositionWhoseParentChangedAreSynced() {
        handle(1L, 2L);
        assertEquals(1, synced.size());
        List<?> users = (List<?>) synced.get(0);
        // One call carries both users 7 and 8, each a map with synctype update and its personid,
        // in any order.
        assertEquals(2, users.size());
        assertEquals("update", ((Map<?, ?>) users.get(0)).get("synctype"));
        assertEquals(new HashSet<>(Arrays.asList(7L, 8L)), new HashSet<>(Arrays.asList(
            ((Map<?, ?>) users.get(0)).get("personid"), ((Map<?, ?>) users.get(1)).get("personid"))));
    }

    @Test
    public void anUnchangedParentSyncsNothing() {
        // Parent 2 in both versions counts as no change, so the sync stub is never called.
        handle(2L, 2L);
        assertTrue(synced.isEmpty());
    }
}
