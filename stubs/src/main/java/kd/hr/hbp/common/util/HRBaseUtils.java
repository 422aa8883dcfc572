// Stand-in for the host platform: common HR texts.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.resource.ResManager;

public class HRBaseUtils {

    public static String getNoPermMsg() {
        return ResManager.loadKDString("无权限，请联系管理员。", "HRBaseUtils_0", "hr-hbp-common");
    }
}
