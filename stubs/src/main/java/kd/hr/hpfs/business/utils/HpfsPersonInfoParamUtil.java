// Stand-in for the host platform: the file platform's person-info parameters of an organization, read from the application parameters.
package kd.hr.hpfs.business.utils;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hpfs.common.enums.AppParamEnum;

public class HpfsPersonInfoParamUtil {

    /** Which position records a file shows (parameter "empexptype") and whether earlier employments count ("isincludebefore"). */
    public static Map<String, Object> getEmpExpType(Long orgId) {
        long org = orgId == null ? 0L : orgId;
        Map<String, Object> result = new HashMap<>(2);
        result.put("empexptype", AppParamUtil.getAppParam(AppParamEnum.COMMON, org, "empexptype"));
        result.put("isincludebefore", AppParamUtil.getAppParam(AppParamEnum.COMMON, org, "isincludebefore"));
        return result;
    }

    public enum EmpExpTypeEnum {
        ONLY_DEPT, ONLY_AND_AFTER_DEPT, ONLY_AND_BEFORE_DEPT
    }
}
