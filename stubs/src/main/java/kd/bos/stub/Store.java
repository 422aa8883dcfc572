// Stand-in for the host platform: the one in-memory store of every entity's rows; reads hand out copies.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import java.math.BigDecimal;
import java.util.Comparator;
import kd.bos.entity.BillEntityType;

public final class Store {

    private static final AtomicLong SEQUENCE = new AtomicLong((1L << 31) + 1000L);
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();
    private static final int REFERENCE_DEPTH = 4;

    private Store() {
    }

    public static DynamicObjectType type(String entityName) {
        return TYPES.computeIfAbsent(entityName, Store::declare);
    }

    /**
     * The fields that own code reads or sets on the entities it creates empty and fills over the new row's own field
     * list (EmpposorgrelServiceImpl's depemp, file and role records), as name:referenced entity, name:date or name:boolean.
     */
    private static final Map<String, String> DECLARED = new HashMap<>();

    static {
        String common = "employee:hrpi_employee,adminorg:haos_adminorghr,startdate:date,enddate:date";
        DECLARED.put("hrpi_personrolerel", common);
        DECLARED.put("hspm_ermanfile", common + ",person:hrpi_person,depemp:hrpi_depemp");
        DECLARED.put("hrpi_depemp", common + ",person:hrpi_person,position:hbpm_positionhr,isprimary:boolean");
    }

    private static DynamicObjectType declare(String entityName) {
        DynamicObjectType type = new BillEntityType(entityName);
        for (String field : DECLARED.getOrDefault(entityName, "").split(",")) {
            String[] nameKind = field.split(":");
            if (nameKind.length == 2) {
                type.registerProperty(nameKind[0], "date".equals(nameKind[1]) ? new Date()
                    : "boolean".equals(nameKind[1]) ? Boolean.TRUE : new DynamicObject(new DynamicObjectType(nameKind[1])));
            }
        }
        return type;
    }

    public static long nextId() {
        return SEQUENCE.incrementAndGet();
    }

    public static void clear() {
        TABLES.clear();
    }

    /** Stores a copy of the row; a row or entry row with id 0 gets a new id first. */
    public static synchronized DynamicObject save(DynamicObject row) {
        assignIds(row);
        table(row.getDynamicObjectType().getName()).put(row.getLong("id"), row.copy());
        return row;
    }

    public static synchronized boolean delete(String entityName, Object pk) {
        return table(entityName).remove(toLong(pk)) != null;
    }

    /** The stored row with this id, as the store holds it now, or null. */
    public static synchronized DynamicObject get(String entityName, Object pk) {
        DynamicObject row = table(entityName).get(toLong(pk));
        return row == null ? null : refresh(row.copy(), REFERENCE_DEPTH);
    }

    /** Copies of the rows that meet every filter, in the order they were first stored. */
    public static synchronized List<DynamicObject> query(String entityName, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : table(entityName).values()) {
            DynamicObject row = refresh(stored.copy(), REFERENCE_DEPTH);
            if (QFilter.testAll(filters, row)) {
                result.add(row);
            }
        }
        return result;
    }

    /** A plain row holding the selected fields by their names; references read as their ids. */
    public static DynamicObject project(DynamicObject row, String selectFields) {
        DynamicObject plain = new DynamicObject(new DynamicObjectType(row.getDynamicObjectType().getName()));
        for (String field : selectFields.split(",")) {
            String name = field.trim();
            if (name.isEmpty()) {
                continue;
            }
            Object value = row.get(name);
            plain.set(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        if (!plain.containsProperty("id")) {
            plain.set("id", row.getPkValue());
        }
        return plain;
    }

    private static Map<Long, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    private static void assignIds(DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", nextId());
        }
        for (Object value : row.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entryRow : (DynamicObjectCollection) value) {
                    assignIds(entryRow);
                }
            }
        }
    }

    /** Replaces each referenced row by the stored row of that entity and id, where the store holds one. */
    private static DynamicObject refresh(DynamicObject row, int depth) {
        if (depth == 0) {
            return row;
        }
        for (Map.Entry<String, Object> entry : row.values().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                DynamicObject stored = ref.getDynamicObjectType() == null ? null
                    : table(ref.getDynamicObjectType().getName()).get(toLong(ref.getPkValue()));
                entry.setValue(refresh(stored == null ? ref : stored.copy(), depth - 1));
            } else if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entryRow : (DynamicObjectCollection) value) {
                    refresh(entryRow, depth);
                }
            }
        }
        return row;
    }

    private static Long toLong(Object pk) {
        return pk == null ? null : Long.valueOf(pk.toString());
    }

    /**
     * Saves the row's values over the stored row with its id and keeps the stored values the row lacks, as the host
     * does for a row loaded with some fields only; a reference read as its id keeps the stored referenced row.
     */
    public static synchronized DynamicObject merge(DynamicObject row) {
        DynamicObject stored = table(row.getDynamicObjectType().getName()).get(toLong(row.getPkValue()));
        if (stored == null) {
            return save(row);
        }
        DynamicObject merged = stored.copy();
        for (Map.Entry<String, Object> entry : row.values().entrySet()) {
            Object old = merged.values().get(entry.getKey());
            Object value = entry.getValue();
            boolean sameReference = old instanceof DynamicObject && value != null && !(value instanceof DynamicObject)
                && String.valueOf(((DynamicObject) old).getPkValue()).equals(value.toString());
            if (entry.getKey().indexOf('.') < 0 && !sameReference) {
                merged.set(entry.getKey(), value);
            }
        }
        save(merged);
        return row;
    }

    /** The row as loaded with these fields: a path keeps its first part, an entry field its entry rows; id stays. */
    public static DynamicObject select(DynamicObject row, String selectFields) {
        DynamicObject selected = new DynamicObject(row.getDynamicObjectType());
        selected.values().put("id", row.getPkValue());
        for (String field : selectFields.split(",")) {
            String head = field.split("\\.")[0].trim();
            if (row.containsProperty(head)) {
                selected.values().put(head, row.get(head));
                continue;
            }
            for (Map.Entry<String, Object> entry : row.values().entrySet()) {
                if (entry.getValue() instanceof DynamicObjectCollection && !head.isEmpty()
                    && ((DynamicObjectCollection) entry.getValue()).stream().anyMatch(r -> r.containsProperty(head))) {
                    selected.values().put(entry.getKey(), entry.getValue());
                }
            }
        }
        return selected;
    }

    /** Sorts the rows by an order-by text ("a desc,b.c"); paths walk references, nulls come first. */
    public static List<DynamicObject> sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return rows;
        }
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String key : orderBy.split(",")) {
            String[] parts = key.trim().split("\\s+");
            Comparator<DynamicObject> next = (a, b) -> compareValues(a.get(parts[0]), b.get(parts[0]));
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? next.reversed() : next);
        }
        rows.sort(order);
        return rows;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
