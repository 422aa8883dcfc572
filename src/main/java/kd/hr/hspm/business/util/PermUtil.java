package kd.hr.hspm.business.util;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 权限校验工具类
 */
public class PermUtil {

    /**
     * 人员档案应用
     */
    private static final String APP_ID = "hspm";

    /**
     * 当前用户是否拥有该实体的权限项
     */
    public static boolean hasPerm(String entityKey, String permItemId) {
        long userId = RequestContext.get().getCurrUserId();
        return PermissionServiceHelper.checkPermission(userId, APP_ID, entityKey, permItemId) == 1;
    }
}
