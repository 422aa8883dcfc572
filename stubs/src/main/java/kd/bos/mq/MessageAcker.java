// Stand-in for the host platform: confirms or refuses a delivered message.
package kd.bos.mq;

public interface MessageAcker {

    void ack(String messageId);

    void deny(String messageId);
}
