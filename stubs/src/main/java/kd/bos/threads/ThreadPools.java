// Stand-in for the host platform: fixed thread pools whose tasks run in the submitter's request context.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Phaser;

import kd.bos.context.RequestContext;

public class ThreadPools {

    /** Counts the tasks submitted and not yet finished, in every pool. */
    private static final Phaser PENDING = new Phaser(1);

    public static ThreadPool newFixedThreadPool(String name, int threads) {
        ExecutorService executor = Executors.newFixedThreadPool(threads, runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
        return task -> {
            RequestContext context = RequestContext.get();
            PENDING.register();
            executor.execute(() -> {
                RequestContext.set(context);
                try {
                    task.run();
                } finally {
                    PENDING.arriveAndDeregister();
                }
            });
        };
    }

    /** Waits until every task submitted to any pool has finished, including tasks those tasks submitted. */
    public static void awaitIdle() {
        PENDING.arriveAndAwaitAdvance();
    }
}
