/*
 * Checks permissions for the employee-file app by handing the entity and item to the shared check.
 */
package kd.hr.hspm.business.util;

import kd.hr.hspm.common.constants.utils.CommonUtil;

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
        // Passes APP_ID as the app, so callers only name the entity and the item.
        return CommonUtil.hasPerm(entityKey, permItemId, APP_ID);
    }
}
