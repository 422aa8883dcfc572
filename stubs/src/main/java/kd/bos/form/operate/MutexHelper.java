// Stand-in for the host platform: network mutexes on data for an operation, held in memory.
package kd.bos.form.operate;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MutexHelper {

    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    /** Takes the lock of the object for the operation; false, with the reason in errMsg, when it is already held. */
    public static boolean require(String entityName, Object objId, String operationKey, boolean strict, StringBuilder errMsg) {
        if (HELD.add(entityName + "/" + objId + "/" + operationKey)) {
            return true;
        }
        errMsg.append(String.format("数据 %s 正在被其他用户操作（%s），请稍后再试。", objId, operationKey));
        return false;
    }

    public static boolean release(String entityName, String operationKey, Object objId) {
        return HELD.remove(entityName + "/" + objId + "/" + operationKey);
    }
}
