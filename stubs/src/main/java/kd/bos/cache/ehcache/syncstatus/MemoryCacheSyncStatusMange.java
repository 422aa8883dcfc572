// Stand-in for the host platform: hands out unique ids.
package kd.bos.cache.ehcache.syncstatus;

import kd.bos.stub.Store;

public class MemoryCacheSyncStatusMange {

    public static long getUid() {
        return Store.nextId();
    }
}
