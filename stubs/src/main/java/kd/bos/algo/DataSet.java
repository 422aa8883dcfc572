// Stand-in for the host platform: the rows of a query, in order.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows;
    }

    /** The selected fields of each row, in select order. */
    public static DataSet of(DynamicObject[] source, String selectFields) {
        String[] fields = selectFields.split(",");
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        List<Row> rows = new ArrayList<>();
        for (DynamicObject row : source) {
            Object[] values = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                Object value = row.get(fields[i]);
                values[i] = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
            }
            rows.add(new Row(fields, values));
        }
        return new DataSet(rows);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    /**
     * Closing frees nothing in this stub, whereas the platform's DataSet releases its query
     * resources on close.
     */
    @Override
    public void close() {
    }
}
