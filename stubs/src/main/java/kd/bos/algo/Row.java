// Stand-in for the host platform: one row of a DataSet; getters convert as the host does.
package kd.bos.algo;

public interface Row {

    Object get(String field);

    default Long getLong(String field) {
        Object value = get(field);
        return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }
}
