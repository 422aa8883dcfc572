package kd.sdk.hr.hspm.business.helper;

import java.util.function.Supplier;

/**
 * 不走引用对象缓存加载数据
 */
public class CachedLoadReferenceObjectManagerHelper {

    /**
     * Runs the load so that referenced rows are read as stored now, not from the reference-object
     * cache. The host keeps no such cache here, so the load runs as it is.
     */
    public static <T> T disabledCache(Supplier<T> supplier) {
        return supplier.get();
    }
}
