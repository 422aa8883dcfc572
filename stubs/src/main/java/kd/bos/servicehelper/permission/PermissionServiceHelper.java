// Stand-in for the host platform: the permission service; answers what a test registered, else fails as a missing service.
package kd.bos.servicehelper.permission;

import kd.bos.stub.Remote;

public class PermissionServiceHelper {

    /** Whether the user holds the permission item on the entity in the app. */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return Boolean.TRUE.equals(Remote.invoke("bos", "PermissionService", "checkPermission",
            new Object[] {userId, appId, entityNum, permItemId}));
    }
}
