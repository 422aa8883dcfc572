// Stand-in for the host platform: a transaction scope; the in-memory store keeps no undo log, so rollback and close do nothing.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    public void markRollback() {
    }

    @Override
    public void close() {
    }
}
