// Stand-in for the host platform: an extension point; calls the plugins registered at it, or the default.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class PluginProxy<T> {

    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    private final T defaultPlugin;
    private final Class<T> type;
    private final String point;

    private PluginProxy(T defaultPlugin, Class<T> type, String point) {
        this.defaultPlugin = defaultPlugin;
        this.type = type;
        this.point = point;
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String point) {
        return new PluginProxy<>(defaultPlugin, type, point);
    }

    /** Calls the plugins registered at the point (the default when there are none); answers their results. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<T> plugins = new ArrayList<>();
        for (Object plugin : PLUGINS.getOrDefault(point, new ArrayList<>())) {
            plugins.add(type.cast(plugin));
        }
        if (plugins.isEmpty()) {
            plugins.add(defaultPlugin);
        }
        List<R> results = new ArrayList<>();
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }

    public static void register(String point, Object plugin) {
        PLUGINS.computeIfAbsent(point, key -> new ArrayList<>()).add(plugin);
    }

    public static void unregister(String point) {
        PLUGINS.remove(point);
    }
}
