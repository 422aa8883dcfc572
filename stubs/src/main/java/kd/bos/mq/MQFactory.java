// Stand-in for the host platform: the message queue factory; publishers append to the in-memory queues.
package kd.bos.mq;

import kd.bos.stub.Queues;

public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queue) {
        return new MessagePublisher() {
            @Override
            public void publish(Object message) {
                Queues.append(queue, message);
            }

            @Override
            public void close() {
            }
        };
    }
}
