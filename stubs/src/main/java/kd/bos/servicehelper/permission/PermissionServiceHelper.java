// Stand-in for the host platform: the permission service; the answer is what a test or the example registered (kd.bos.stub.Remote).
package kd.bos.servicehelper.permission;

import kd.bos.stub.Remote;

public class PermissionServiceHelper {

    /** 1 when the user holds the permission item on the entity in the app, 0 when not. */
    public static int checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        Object answer = Remote.invoke("bos", "PermissionService", "checkPermission",
            new Object[] {userId, appId, entityNumber, permItemId});
        return ((Number) answer).intValue();
    }
}
