// Stand-in for the host platform: the comparison operators of a QFilter.
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";
    public static final String large_than = ">";
    public static final String in = "in";

    private QCP() {
    }

    public static final String large_equals = ">=";
    public static final String less_equals = "<=";
}
