/*
 * Checks that PerChgSend.sendMsg posts the given JSON string, unchanged, as the only message on
 * the hpfs_chgexternalrecord_queue.
 */
package kd.hr.hspm.business.mq.send;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import kd.bos.stub.Queues;

public class PerChgSendTest {

    @After
    public void tearDown() {
        // Clearing afterwards leaves the queue empty for other tests.
        Queues.clear();
    }

    @Test
    public void personChangeLandsOnTheHpfsQueue() {
        PerChgSend.sendMsg("{\"personId\":1}");
        assertEquals(Collections.singletonList("{\"personId\":1}"), Queues.messages("hpfs_chgexternalrecord_queue"));
    }
}
