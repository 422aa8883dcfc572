// Stand-in for the host platform: the rows of a query, in order.
package kd.bos.algo;

public interface DataSet extends Iterable<Row> {
}
