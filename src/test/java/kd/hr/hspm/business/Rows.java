package kd.hr.hspm.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

/** Builds rows for tests: name/value pairs on an object of the entity's cached type. */
public final class Rows {

    private Rows() {
    }

    public static DynamicObject create(String entity, Object... pairs) {
        DynamicObject row = new DynamicObject(Store.type(entity));
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    public static DynamicObject save(String entity, Object... pairs) {
        return Store.save(create(entity, pairs));
    }

    public static long id(DynamicObject row) {
        return row.getLong("id");
    }

    /** DynamicTransformUtil keeps the first select string of an entity; drops it so that the fields set now count. */
    public static void forgetSelectString(String... entities) {
        try {
            java.lang.reflect.Field cache = kd.hr.hspm.business.util.DynamicTransformUtil.class.getDeclaredField("entitySelectPropMap");
            cache.setAccessible(true);
            for (String entity : entities) {
                ((java.util.Map<?, ?>) cache.get(null)).remove(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static java.util.Date date(int year, int month, int day) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTime();
    }

    /** This time of day, the given number of calendar days ago. */
    public static java.util.Date daysAgo(int days) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.DATE, -days);
        return calendar.getTime();
    }
}
