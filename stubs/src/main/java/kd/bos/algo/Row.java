// Stand-in for the host platform: one row of a data set, its values in select order.
package kd.bos.algo;

public class Row {

    private final Object[] values;

    public Row(Object[] values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }
}
