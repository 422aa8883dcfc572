// Stand-in for the host platform: a pool that runs tasks off the caller's thread.
package kd.bos.threads;

public interface ThreadPool {

    void execute(Runnable task);
}
