/*
 * Tests the identity and OCR service wrappers over remote calls stubbed through Remote. The
 * identity test maps the remote isSuccess text to a Boolean and shows null when the key is missing
 * or no answer is registered. The OCR test checks that arguments reach the remote side in order
 * and that the remote result object comes back as the same instance.
 */
package kd.hr.hspm.business.mservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

import kd.bos.stub.Remote;
import kd.hr.hspm.common.entity.ocr.AlgoResultData;

public class HspmServicesTest {

    /**
     * Removes every stub a test may register so none leaks into other tests.
     */
    @After
    public void unregister() {
        Remote.unregister("bos", "IIdentityService", "validIdentityCardNo");
        Remote.unregister("bos", "IOcrService", "distinguishOcrImage");
        Remote.unregister("bos", "IOcrService", "detectFaceImage");
    }

    @Test
    public void identityCardNumberIsValidatedByTheRemoteAnswer() {
        // Answers "TRUE" only for that full number with 86L as first argument, otherwise lowercase
        // "false"; the wrapper reads the first as true and the second as false.
        Remote.register("bos", "IIdentityService", "validIdentityCardNo",
            a -> Collections.singletonMap("isSuccess", "110101199003071234".equals(a[2]) && a[0].equals(86L) ? "TRUE" : "false"));
        IHspmIdentityService service = IHspmIdentityService.getInstance();
        assertEquals(Boolean.TRUE, service.validIdentityCardNo(86L, "CN", "110101199003071234"));
        assertEquals(Boolean.FALSE, service.validIdentityCardNo(86L, "CN", "1101"));

        // An answer without isSuccess yields null instead of false.
        Remote.register("bos", "IIdentityService", "validIdentityCardNo", a -> new HashMap<>());
        assertNull(service.validIdentityCardNo(86L, "CN", "110101199003071234"));
        Remote.unregister("bos", "IIdentityService", "validIdentityCardNo");
        // With no answer registered at all the wrapper also returns null rather than throwing.
        assertNull(service.validIdentityCardNo(86L, "CN", "110101199003071234"));
    }

    @Test
    public void ocrReadsTheCardAndDetectsTheFaceThroughTheRemoteService() {
        AlgoResultData card = new AlgoResultData();
        AlgoResultData face = new AlgoResultData();
        // Slot 0 captures the card call's arguments and slot 1 the face call's.
        Object[][] received = new Object[2][];
        Remote.register("bos", "IOcrService", "distinguishOcrImage", a -> {
            received[0] = a;
            return card;
        });
        Remote.register("bos", "IOcrService", "detectFaceImage", a -> {
            received[1] = a;
            return face;
        });
        IHspmOcrService service = IHspmOcrService.getInstance();
        assertSame(card, service.distinguishOcrImage("img64", "front", "1"));
        assertSame(face, service.detectFaceImage("face64"));
        assertArrayEquals(new Object[] {"img64", "front", "1"}, received[0]);
        assertArrayEquals(new Object[] {"face64"}, received[1]);

        Remote.unregister("bos", "IOcrService", "detectFaceImage");
        // Once unregistered, detectFaceImage returns null.
        assertNull(service.detectFaceImage("face64"));
    }
}
