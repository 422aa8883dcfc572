/*
 * Checks that publish puts one message on the HR producer queue, built from the saved
 * hrcs_msgpublisher row, with the revise parameters serialized to Base64.
 */
package kd.hr.hspm.business.domian.service.impl.inforevise;

import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.stub.Queues;
import kd.bos.stub.Store;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;

public class RevisePublishServiceImplTest {

    @After
    public void tearDown() {
        // Both the store and the queue are cleared, so messages never carry over into another
        // test.
        Store.clear();
        Queues.clear();
    }

    @Test
    public void reviseLogMessageGoesOutThroughTheEntitysPublisher() {
        // The publisher points to a saved message action with id 77, which reappears as actionId.
        save("hrcs_msgpublisher", "number", "hspm_empposorgrel_revise", "action", save("hrcs_msgaction", "id", 77L),
            "msgtag", "revise");
        // The arguments are the entity, the message parameters, a person id of 42 and a display
        // name; the title and description are built from the name and the 42.
        new RevisePublishServiceImpl("hrpi_empposorgrel", Collections.singletonMap("reviselog", 5L), 42L, "任职经历").publish();

        List<Object> messages = Queues.messages(HRProducerServiceHelper.QUEUE);
        Map<?, ?> message = (Map<?, ?>) messages.get(0);
        assertEquals(77L, message.get("actionId"));
        assertEquals("hspm_empposorgrel_revise", message.get("msgPubNo"));
        assertEquals("任职经历修订日志消息", message.get("msgTitle"));
        assertEquals("自然人：42 的 任职经历修订日志消息", message.get("msgDesc"));
        assertEquals("revise", message.get("msgTag"));
        // assertEquals with an int 5 compares as Objects, so the deserialized value must be an
        // Integer 5 even though a Long was put in.
        assertEquals(5, ((Map<?, ?>) SerializationUtils.deSerializeFromBase64((String) message.get("params"))).get("reviselog"));
    }
}
