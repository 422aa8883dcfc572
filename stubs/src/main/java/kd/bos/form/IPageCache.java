// Stand-in for the host platform: a form page's cache of strings.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);

    /** A copy of every key and value, as the host's page cache hands it out. */
    java.util.Map<String, String> getAll();

    void batchRemove(java.util.List<String> keys);
}
