// Stand-in for the host platform: the registry of remote service handlers, keyed by app, service and method.
package kd.bos.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class Remote {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    private Remote() {
    }

    public static void register(String app, String service, String method, Function<Object[], Object> handler) {
        HANDLERS.put(app + "/" + service + "/" + method, handler);
    }

    public static void unregister(String app, String service, String method) {
        HANDLERS.remove(app + "/" + service + "/" + method);
    }

    public static Object invoke(String app, String service, String method, Object[] args) {
        Function<Object[], Object> handler = HANDLERS.getOrDefault(app + "/" + service + "/" + method,
            DEFAULTS.get(app + "/" + service + "/" + method));
        if (handler == null) {
            throw new IllegalStateException("service not found: " + app + "/" + service + "/" + method);
        }
        return handler.apply(args);
    }

    /** Plain-storage remote work that answers over the store when a test registered nothing else. */
    private static final Map<String, Function<Object[], Object>> DEFAULTS = new ConcurrentHashMap<>();

    static {
        DEFAULTS.put("hrpi/IHRPIPersonService/saveOrUpdateInfo", PersonInfoService::saveOrUpdateInfo);
        DEFAULTS.put("hrpi/IHRPIPersonService/deleteInfo", PersonInfoService::deleteInfo);
    }

    static {
        DEFAULTS.put("hrpi/IHRPIPersonGenericService/saveBatch", PersonHisService::saveBatch);
        DEFAULTS.put("hrpi/IHRPIPersonGenericService/reviseVersion", PersonHisService::reviseVersion);
        DEFAULTS.put("hrpi/IHRPIPersonGenericService/discardBO", PersonHisService::discardBO);
    }

    /** Whether a test registered a handler for this app, service and method. */
    public static boolean isRegistered(String app, String service, String method) {
        return HANDLERS.containsKey(app + "/" + service + "/" + method);
    }
}
