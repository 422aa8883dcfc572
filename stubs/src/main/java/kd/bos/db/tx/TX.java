// Stand-in for the host platform: opens transaction scopes.
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }
}
