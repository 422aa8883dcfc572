// Stand-in for the host platform: publishes actions to the HR message centre; they go to one in-memory queue.
package kd.hr.hbp.business.servicehelper;

import java.util.Map;

import kd.bos.stub.Queues;

public class HRProducerServiceHelper {

    /** The queue that tests and the example read the published actions from. */
    public static final String QUEUE = "hrmp_publishaction";

    public static void publishAction(Map<String, Object> messageParams) {
        Queues.append(QUEUE, messageParams);
    }
}
