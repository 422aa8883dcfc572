// Stand-in for the host platform: the person-info service's plain-storage methods, done over the in-memory store.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

final class PersonInfoService {

    private PersonInfoService() {
    }

    /**
     * saveOrUpdateInfo(Map entity -> rows): saves every row, a row with id 0 whose boid names a stored business object as
     * that object's new version; data holds the saved ids per entity.
     */
    @SuppressWarnings("unchecked")
    static Object saveOrUpdateInfo(Object[] args) {
        Map<String, List<Long>> ids = new LinkedHashMap<>();
        for (Map.Entry<String, DynamicObjectCollection> entry : ((Map<String, DynamicObjectCollection>) args[0]).entrySet()) {
            List<Long> saved = new ArrayList<>();
            for (DynamicObject row : entry.getValue()) {
                boolean version = row.getLong("id") == 0L && Store.get(entry.getKey(), row.getLong("boid")) != null;
                saved.add(version ? PersonHisService.saveVersion(row) : Store.merge(row).getLong("id"));
            }
            ids.put(entry.getKey(), saved);
        }
        return result(ids);
    }

    /** deleteInfo(List ids, entity, delete-bo flag): deletes the rows; data holds the ids deleted. */
    @SuppressWarnings("unchecked")
    static Object deleteInfo(Object[] args) {
        List<Long> deleted = new ArrayList<>();
        for (Long id : (List<Long>) args[0]) {
            if (Store.delete((String) args[1], id)) {
                deleted.add(id);
            }
        }
        return result(deleted);
    }

    private static Map<String, Object> result(Object data) {
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", Boolean.TRUE);
        result.put("message", null);
        result.put("data", data);
        return result;
    }
}
