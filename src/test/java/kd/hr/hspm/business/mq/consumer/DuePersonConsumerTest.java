/*
 * Exercises DuePersonConsumer against the in-memory Store and stubbed remote privacy service
 * calls. setUp registers two answers: getPrivacyRelation returns the relations field, and
 * setExecStatueCompletedBatch records each call's arguments in completed and echoes its third
 * argument back as an array. Each relation links an anonymous rule, whose handler class is
 * MaskRule with params "3", to one field of hrpi_percontact matched on the person id. The tests
 * check which contact rows change, what is reported as completed, and that bad input throws before
 * any row is written.
 */
package kd.hr.hspm.business.mq.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Remote;
import kd.bos.stub.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.enums.AnonymousTypeEnum;
import kd.hr.hbp.formplugin.web.privacy.rule.IPrivacyRule;

public class DuePersonConsumerTest {

    /**
     * Named as the handler class of every rule built below; it ignores the value and returns
     * "masked-" plus the rule params, so params "3" gives "masked-3".
     */
    public static class MaskRule implements IPrivacyRule {
        @Override
        public Object getPrivacyRuleResult(String params, Object value) {
            return "masked-" + params;
        }
    }

    private static final String PHONE = "13800000000";
    /**
     * Saves the contact rows into the in-memory Store that the consumer then reads and updates.
     */
    private final HRBaseServiceHelper contacts = new HRBaseServiceHelper("hrpi_percontact");
    /**
     * Argument arrays of each completion call, in call order.
     */
    private final List<Object[]> completed = new ArrayList<>();
    /**
     * Read by the remote answer at call time, so a test can reassign it to change what
     * getPrivacyRelation returns.
     */
    private DynamicObject[] relations;

    @Before
    public void setUp() {
        // Starts every test from an empty store so rows and ids from other tests cannot match.
        Store.clear();
        // One relation uses type "1" on phone and one uses the custom type on peremail; the first
        // test shows only the phone relation taking effect.
        relations = new DynamicObject[] {relation("1", "phone"), relation(AnonymousTypeEnum.CUSTOM.getName(), "peremail")};
        Remote.register("hrcs", "IHRCSPrivacyService", "getPrivacyRelation", a -> relations);
        Remote.register("hrcs", "IHRCSPrivacyService", "setExecStatueCompletedBatch", a -> {
            completed.add(a);
            // Echoes the submitted id list back as the completed ids.
            return ((List<?>) a[2]).toArray();
        });
    }

    @After
    public void tearDown() {
        // Unregistered so these answers do not reach other test classes.
        Remote.unregister("hrcs", "IHRCSPrivacyService", "getPrivacyRelation");
        Remote.unregister("hrcs", "IHRCSPrivacyService", "setExecStatueCompletedBatch");
        Store.clear();
    }

    @Test
    public void expiredPersonsGetTheRuleValueAndAreReportedCompleted() {
        Object first = contact(1L);
        Object second = contact(2L);
        // Person 3 is left out of the message, so its row must keep the original phone.
        Object other = contact(3L);
        new DuePersonConsumer().consumeMessage(body("hspm", Arrays.asList(1L, 2L)), "m1", false, null);

        // The rule params "3" produce "masked-3" through MaskRule.
        assertEquals("masked-3", Store.get("hrpi_percontact", first).getString("phone"));
        assertEquals("masked-3", Store.get("hrpi_percontact", second).getString("phone"));
        // The email keeps its value even though a custom-type relation points at peremail.
        assertEquals("a@b.cn", Store.get("hrpi_percontact", first).getString("peremail"));
        assertEquals(PHONE, Store.get("hrpi_percontact", other).getString("phone"));
        // Both persons are reported in one batch call, not one call each.
        assertEquals(1, completed.size());
        // Only the first three arguments are compared: bizAppId, the id type "1" from the body,
        // and the id list.
        assertEquals(Arrays.asList("hspm", "1", Arrays.asList(1L, 2L)), Arrays.asList(completed.get(0)).subList(0, 3));
    }

    @Test
    public void invalidMessageOrMissingRelationThrowsBeforeAnyChange() {
        Object first = contact(1L);
        // A null bizAppId is refused.
        assertThrows(body(null, Arrays.asList(1L)));
        // With no relation returned, even a well-formed message is refused.
        relations = new DynamicObject[0];
        assertThrows(body("hspm", Arrays.asList(1L)));
        // Neither refused message touched the stored phone, and nothing was reported completed.
        assertEquals(PHONE, Store.get("hrpi_percontact", first).getString("phone"));
        assertTrue(completed.isEmpty());
    }

    /**
     * Passes on any RuntimeException and fails when consumeMessage returns normally.
     */
    private static void assertThrows(Map<String, Object> body) {
        try {
            new DuePersonConsumer().consumeMessage(body, "m2", false, null);
            fail("message accepted: " + body);
        } catch (RuntimeException expected) {
            // the message is refused
        }
    }

    private Object contact(long person) {
        DynamicObject row = contacts.generateEmptyDynamicObject();
        row.set("person", person);
        row.set("phone", PHONE);
        row.set("peremail", "a@b.cn");
        return contacts.saveOne(row);
    }

    /**
     * Message body with fixed id type "1"; bizAppId may be null to build an invalid message.
     */
    private static Map<String, Object> body(String bizAppId, List<Long> ids) {
        Map<String, Object> body = new HashMap<>();
        body.put("bizAppId", bizAppId);
        body.put("dataSubjectIdType", "1");
        body.put("dataSubjectIds", ids);
        return body;
    }

    /**
     * Builds a privacy relation: the rule goes under anonymousid and one entity entry names the
     * target entity number, the privacy field and an id-typed person field "person".
     */
    private static DynamicObject relation(String anonymousType, String field) {
        DynamicObject rule = new DynamicObject(Store.type("hrcs_anonymousrule"));
        rule.set("id", Store.nextId());
        rule.set("anonymoustype", anonymousType);
        rule.set("params", "3");
        rule.set("handleclass", MaskRule.class.getName());
        DynamicObject entity = new DynamicObject(Store.type("bos_entityobject"));
        entity.set("number", "hrpi_percontact");
        DynamicObject target = new DynamicObject(Store.type("hrcs_privacyentity"));
        target.set("entity", entity);
        target.set("privacyfield", field);
        target.set("personfield", "person");
        target.set("personfieldtype", "id");
        DynamicObject relation = new DynamicObject(Store.type("hrcs_privacyrelation"));
        relation.set("anonymousid", rule);
        relation.getDynamicObjectCollection("entityentry").add(target);
        return relation;
    }
}
