// Stand-in for the host platform: the platform's service registry; hands out one instance of each service class.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.computeIfAbsent(type, key -> {
            try {
                return key.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("service not found: " + key.getName(), e);
            }
        }));
    }
}
