// Stand-in for the host platform: the outside file-version service, which saves new hspm_ermanfile versions over the store.
package kd.hr.hspm.business.domian.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.PersonHisService;

/**
 * 档案版本保存
 */
public class ErmanFileVersionService {

    /**
     * Saves each row as a new version of the file its boid names. The answer holds success, message and errInfos
     * (a list of {errorDatas: [{id, errMsg}]}, or null when no row failed).
     *
     * @param mustAllSuccess whether one failing row fails the whole batch; the store saves every row
     */
    public Map<String, Object> saveBatch(boolean mustAllSuccess, DynamicObjectCollection ermanFiles) {
        for (DynamicObject ermanFile : ermanFiles) {
            PersonHisService.saveVersion(ermanFile);
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", true);
        result.put("message", "success");
        result.put("errInfos", null);
        return result;
    }
}
