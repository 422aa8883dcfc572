// Stand-in for the host platform: one row of a data set, its values in select order; getters convert as the host does.
package kd.bos.algo;

import java.util.Arrays;

public class Row {

    private final String[] fields;
    private final Object[] values;

    public Row(String[] fields, Object[] values) {
        this.fields = fields;
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String field) {
        return values[Arrays.asList(fields).indexOf(field)];
    }

    public Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }
}
