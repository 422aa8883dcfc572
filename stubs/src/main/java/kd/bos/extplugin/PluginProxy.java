// Stand-in for the host platform: calls the plug-ins registered at an extension point, or the default one when none is.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class PluginProxy<T> {

    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    private final T defaultPlugin;
    private final String extPointName;

    private PluginProxy(T defaultPlugin, String extPointName) {
        this.defaultPlugin = defaultPlugin;
        this.extPointName = extPointName;
    }

    public static <T> PluginProxy<T> create(T defaultPlugin, Class<T> type, String extPointName) {
        return new PluginProxy<>(defaultPlugin, extPointName);
    }

    /** Calls every registered plug-in (they replace the default), or the default plug-in; answers the results. */
    @SuppressWarnings("unchecked")
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        List<Object> plugins = PLUGINS.getOrDefault(extPointName, new ArrayList<>());
        List<R> results = new ArrayList<>();
        if (plugins.isEmpty()) {
            results.add(call.apply(defaultPlugin));
        }
        for (Object plugin : plugins) {
            results.add(call.apply((T) plugin));
        }
        return results;
    }

    /** Registers a plug-in at the extension point, as an installed extension would. */
    public static void register(String extPointName, Object plugin) {
        PLUGINS.computeIfAbsent(extPointName, name -> new ArrayList<>()).add(plugin);
    }

    public static void unregisterAll(String extPointName) {
        PLUGINS.remove(extPointName);
    }
}
