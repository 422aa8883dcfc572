// Stand-in for the host platform: the HR queue consumer; the queue hands each message to onMessage, which acks it or, when it fails, denies it.
package kd.hr.hbp.business.service.message;

import kd.bos.mq.MessageAcker;

public abstract class HRMessageConsumer {

    protected abstract void consumeMessage(Object message, String messageId, boolean resend, MessageAcker acker);

    public void onMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        try {
            consumeMessage(message, messageId, resend, acker);
        } catch (RuntimeException e) {
            acker.deny(messageId);
            throw e;
        }
        acker.ack(messageId);
    }
}
