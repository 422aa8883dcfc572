// Stand-in for the host platform: per-application caches in memory; values are kept as JSON, as the host serializes them.
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

public class HRAppCache {

    private static final Map<String, Map<String, String>> CACHES = new ConcurrentHashMap<>();

    public static IHRAppCache get(String appId) {
        Map<String, String> cache = CACHES.computeIfAbsent(appId, app -> new ConcurrentHashMap<>());
        return new IHRAppCache() {
            @Override
            public <T> T get(String key, Class<T> type) {
                String json = cache.get(key);
                return json == null ? null : JSON.parseObject(json, type);
            }

            @Override
            public void put(String key, Object value) {
                cache.put(key, JSON.toJSONString(value));
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }
}
