// Stand-in for the host platform: the person-info history service (new business objects, revised and discarded versions) over the store.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * A business object is one current row (id = boid, iscurrentversion true) and its versions (iscurrentversion false,
 * each valid from bsed to bsled); datastatus "1" effective, "-4" revised, "-1" discarded. The current row holds the
 * effective version valid today (else the earliest one).
 */
public final class PersonHisService {

    private PersonHisService() {
    }

    /** saveBatch({data: [{hisDyns}]}): each row becomes a new business object with its first version. */
    static Object saveBatch(Object[] args) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> entry : data(args)) {
            List<DynamicObject> versions = new ArrayList<>();
            String entity = null;
            for (DynamicObject row : hisDyns(entry)) {
                entity = row.getDynamicObjectType().getName();
                long boId = row.getLong("id") == 0L ? Store.nextId() : row.getLong("id");
                DynamicObject version = row.copy();
                version.set("id", Store.nextId());
                version.set("boid", boId);
                version.set("iscurrentversion", Boolean.FALSE);
                version.set("datastatus", "1");
                if (version.getDate("bsed") == null) {
                    version.set("bsed", version.getDate("startdate") == null ? today() : version.getDate("startdate"));
                }
                if (version.getDate("bsled") == null) {
                    version.set("bsled", maxDate());
                }
                Store.save(version);
                refreshCurrent(entity, boId);
                versions.add(version);
            }
            Map<String, Object> change = map("entitynumber", entity, "newDynamicObjects", versions.toArray(new DynamicObject[0]));
            out.add(map("success", Boolean.TRUE, "data", map("versionChangeRespDataList", Arrays.asList(change))));
        }
        return map("success", Boolean.TRUE, "message", null, "data", out);
    }

    /**
     * reviseVersion({data: [{hisDyns}]}): each row replaces the stored version of its id, which becomes revised; the new
     * version keeps the old one's status. A row that is no stored version fails the whole call.
     */
    static Object reviseVersion(Object[] args) {
        for (Map<String, Object> entry : data(args)) {
            for (DynamicObject row : hisDyns(entry)) {
                DynamicObject stored = Store.get(row.getDynamicObjectType().getName(), row.getLong("id"));
                if (stored == null || stored.getBoolean("iscurrentversion")) {
                    return map("success", Boolean.FALSE, "message", "version not found: " + row.getLong("id"), "data", null);
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> entry : data(args)) {
            List<DynamicObject> revised = new ArrayList<>();
            String entity = null;
            for (DynamicObject row : hisDyns(entry)) {
                entity = row.getDynamicObjectType().getName();
                DynamicObject old = Store.get(entity, row.getLong("id"));
                DynamicObject version = row.copy();
                version.set("id", Store.nextId());
                version.set("boid", old.getLong("boid"));
                version.set("sourcevid", old.getLong("id"));
                version.set("iscurrentversion", Boolean.FALSE);
                version.set("datastatus", old.getString("datastatus"));
                old.set("datastatus", "-4");
                Store.save(old);
                Store.save(version);
                refreshCurrent(entity, old.getLong("boid"));
                revised.add(old);
                revised.add(version);
            }
            out.add(map("success", Boolean.TRUE, "data", map("entitynumber", entity,
                "hisVersionReviseDyns", revised.toArray(new DynamicObject[0]))));
        }
        return map("success", Boolean.TRUE, "message", null, "data", out);
    }

    /** discardBO({data: [{entityNumber, boIdList}]}): every row of the business objects becomes discarded. */
    @SuppressWarnings("unchecked")
    static Object discardBO(Object[] args) {
        for (Map<String, Object> entry : data(args)) {
            String entity = (String) entry.get("entityNumber");
            Collection<Long> boIds = (Collection<Long>) entry.get("boIdList");
            for (DynamicObject row : Store.query(entity, new QFilter[]{new QFilter("boid", "in", boIds)})) {
                row.set("datastatus", "-1");
                Store.save(row);
            }
        }
        return map("success", Boolean.TRUE, "message", null, "data", data(args));
    }

    private static void refreshCurrent(String entity, long boId) {
        List<DynamicObject> versions = Store.query(entity, new QFilter[]{new QFilter("boid", "=", boId),
            new QFilter("iscurrentversion", "=", "0"), new QFilter("datastatus", "=", "1")});
        Date now = new Date();
        versions.sort(Comparator.comparing(v -> v.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder())));
        DynamicObject shown = versions.isEmpty() ? null : versions.get(0);
        for (DynamicObject version : versions) {
            if (version.getDate("bsed") == null || !version.getDate("bsed").after(now)) {
                shown = version;
            }
        }
        if (shown != null) {
            showCurrent(shown, boId);
        }
    }

    /** Saves the row as a new version (a new id when it has none) of the business object its boid names, shown on its current row. */
    public static long saveVersion(DynamicObject row) {
        row.set("iscurrentversion", Boolean.FALSE);
        Store.save(row);
        showCurrent(row, row.getLong("boid"));
        return row.getLong("id");
    }

    private static void showCurrent(DynamicObject version, long boId) {
        DynamicObject current = version.copy();
        current.set("id", boId);
        current.set("iscurrentversion", Boolean.TRUE);
        Store.save(current);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> data(Object[] args) {
        return (List<Map<String, Object>>) ((Map<String, Object>) args[0]).get("data");
    }

    @SuppressWarnings("unchecked")
    private static Collection<DynamicObject> hisDyns(Map<String, Object> entry) {
        return (Collection<DynamicObject>) entry.get("hisDyns");
    }

    private static Date today() {
        return kd.hr.hbp.common.util.HRDateTimeUtils.truncateDate(new Date());
    }

    private static Date maxDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>(8);
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
