// Stand-in for the host platform: one application's shared cache.
package kd.hr.hbp.common.cache;

public interface IHRAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
