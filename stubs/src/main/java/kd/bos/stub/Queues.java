// Stand-in for the host platform: the message queues, one in-memory list per queue name.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Queues {

    private static final Map<String, List<Object>> QUEUES = new ConcurrentHashMap<>();

    private Queues() {
    }

    public static synchronized void append(String queue, Object message) {
        QUEUES.computeIfAbsent(queue, name -> new ArrayList<>()).add(message);
    }

    /** A copy of the messages published to the queue, oldest first. */
    public static synchronized List<Object> messages(String queue) {
        return new ArrayList<>(QUEUES.getOrDefault(queue, new ArrayList<>()));
    }

    public static void clear() {
        QUEUES.clear();
    }
}
