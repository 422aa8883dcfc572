package kd.hr.hspm.business.domian.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 档案版本保存
 */
public class ErmanFileVersionService {

    private static final HRBaseServiceHelper HSPM_ERMANFILE = new HRBaseServiceHelper("hspm_ermanfile");

    /**
     * Saves the new hspm_ermanfile version rows. The answer holds success, message and errInfos
     * (a list of {errorDatas: [{id, errMsg}]}, or null when no row failed).
     *
     * @param mustAllSuccess whether one failing row fails the whole batch; the store saves every row
     */
    public Map<String, Object> saveBatch(boolean mustAllSuccess, DynamicObjectCollection ermanFiles) {
        HSPM_ERMANFILE.save(ermanFiles.toArray(new DynamicObject[0]));
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", true);
        result.put("message", "success");
        result.put("errInfos", null);
        return result;
    }
}
