/*
 * Publishes a string message to a fixed queue, using a simple publisher created under the "hr"
 * name on every call. Publish failures are logged instead of thrown.
 */
package kd.hr.hspm.business.mq.send;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

/**
 * @Description 自然人异动发送消息
 */
@Deprecated
public class PerChgSend {

    private static final Log LOGGER = LogFactory.getLog(PerChgSend.class);
    /**
     * 自然人异动结果队列
     */
    public static final String HSPM_CHGEXTERNALRECORD_RESULT_QUEUE = "hspm_chgexternalrecord_result_queue";
    private static final String HPFS_CHGEXTERNALRECORD_QUEUE = "hpfs_chgexternalrecord_queue";

    /**
     * 发送消息
     * @param msg 消息内容
     */
    public static void sendMsg(String msg) {
        MessagePublisher pub = MQFactory.get().createSimplePublisher("hr",
                HPFS_CHGEXTERNALRECORD_QUEUE);
        try {
            pub.publish(msg);
        } catch (Exception e) {
            LOGGER.error("MessagePublisher publish error！",e);
        } finally {
            // This runs after both success and a logged failure, so each call releases the
            // publisher it created.
            pub.close();
        }
    }

}
