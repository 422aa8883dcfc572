/*
 * Drives PerChgResultConsumer.onMessage with JSON result messages and inspects what it posts to
 * the producer queue held by the in-memory Queues. A successful result for a change record that
 * has one change log yields two queue actions; the test checks their titles, action ids and the
 * Base64-encoded JSON params each carries. Later deliveries for a record without a log and for a
 * failed result show how many more actions appear.
 */
package kd.hr.hspm.business.mq.consumer;

import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.mq.MessageAcker;
import kd.bos.stub.Queues;
import kd.bos.stub.Store;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

public class PerChgResultConsumerTest {

    /**
     * The consumer receives an acker whose ack and deny do nothing, so only queue contents are
     * observed.
     */
    private static final MessageAcker ACKER = new MessageAcker() {
        @Override
        public void ack(String messageId) {
        }

        @Override
        public void deny(String messageId) {
        }
    };

    /**
     * Builds the result JSON with success, a msg and data holding recordId and personId.
     */
    private static void deliver(boolean success, long recordId, long personId) {
        new PerChgResultConsumer().onMessage("{\"success\":" + success + ",\"msg\":\"x\",\"data\":{\"recordId\":" + recordId
            + ",\"personId\":" + personId + "}}", "m", false, ACKER);
    }

    /**
     * An action's params are Base64 of UTF-8 JSON; this decodes and parses them into a map.
     */
    private static Map<String, Object> params(Object action) {
        String base64 = (String) ((Map<?, ?>) action).get("params");
        return JSON.parseObject(new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8));
    }

    @Test
    public void successNotifiesTheMessageCentreAndWithOneChangeLogTheIntegrationPlatform() {
        Store.clear();
        Queues.clear();
        long person = id(save("hrpi_person", "name", "Anna"));
        save("hpfs_chgaction", "id", 1240L, "name", "信息变更");
        // The log for record 42 holds one hrpi_peraddress row with chgMode "1" and idAfter 7 and
        // one with chgMode "3" and idBefore 8; the integration data below lists both ids, 7 and 8.
        save("hpfs_chglog", "chgrecord", 42L, "params",
            "{\"dataRow\":[{\"hrpi_peraddress\":[{\"chgMode\":\"1\",\"idAfter\":7},{\"chgMode\":\"3\",\"idBefore\":8}]}]}");

        deliver(true, 42L, person);
        List<Object> actions = Queues.messages(HRProducerServiceHelper.QUEUE);
        assertEquals(2, actions.size());
        Map<?, ?> action = (Map<?, ?>) actions.get(0);
        // The title joins the person name with the saved change action name, and the params carry
        // the record id 42.
        assertEquals("Anna信息变更|101240|42", action.get("msgTitle") + "|" + action.get("actionId") + "|"
            + params(action).get("recordId"));
        Map<?, ?> integration = (Map<?, ?>) actions.get(1);
        assertEquals("MP20230814001099|111010", integration.get("msgPubNo") + "|" + integration.get("actionId"));
        assertEquals("{\"hrpi_peraddress\":[7,8]}", JSON.toJSONString(params(integration).get("data")));

        // These two deliveries together add exactly one more action, bringing the total from 2 to
        // 3.
        deliver(true, 43L, person);
        deliver(false, 42L, person);
        assertEquals(3, Queues.messages(HRProducerServiceHelper.QUEUE).size());
    }
}
