/*
 * Forwards privacy queries and signatures for the current user to the hrcs IHRCSPrivacyService
 * through HRMServiceHelper and turns each response into a Tuple. The Boolean is true only when the
 * response map is present and its responseCode equals the string "200". The second element then
 * carries the result, or on failure the errMessage entry, or null when no response came back.
 */
package kd.hr.hspm.business.mobile.sign;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hspm.business.domian.repository.LanguageRepository;

public class PrivacyServiceImpl implements IPrivacyService {

    private static final Log LOGGER = LogFactory.getLog(PrivacyServiceImpl.class);
    /**
     * The code is compared with String.equals, so a response code that arrives as a number rather
     * than the string "200" counts as failure.
     */
    String SUCCESS_CODE = "200";
    String RESPONSE_CODE = "responseCode";

    @Override
    public Tuple<Boolean, Object> queryPrivacy(String method) {
        Map<String, Object> requestMap = new HashMap<>(16);
        requestMap.put("user", String.valueOf(RequestContext.get().getCurrUserId()));
        requestMap.put("system", Boolean.TRUE);
        Map<String, Set<Long>> group = new HashMap<>(16);
        String page = "hspm_moberhome";
        Set<Long> localeSet = new HashSet<>();
        localeSet.add(LanguageRepository.getInstance().getLocaleId());
        group.put(page, localeSet);
        requestMap.put("group", group);
        Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService", method, new Object[]{requestMap});
        LOGGER.info(MessageFormat.format("PrivacyServiceImpl.queryPrivacy,response:{0}", responseMap));
        if (responseMap != null && SUCCESS_CODE.equals(responseMap.get(RESPONSE_CODE))) {
            List<Map<String, Object>> data = (List<Map<String, Object>>) responseMap.get("data");
            Map<String, Object> map = CollectionUtils.isEmpty(data) ? null : data.get(0);
            return new Tuple(Boolean.TRUE, map);
        } else {
            return new Tuple(Boolean.FALSE, responseMap == null ? null : responseMap.get("errMessage"));
        }
    }

    @Override
    public Tuple<Boolean, Object> signPrivacy(Long id) {
        Map<String, Object> requestMap = new HashMap<>(16);
        requestMap.put("user", String.valueOf(RequestContext.get().getCurrUserId()));
        requestMap.put("system", Boolean.TRUE);
        requestMap.put("id", id);
        requestMap.put("modifyTime", new Date());
        List<Map<String, Object>> list = new ArrayList<>(16);
        list.add(requestMap);
        Map<String, Object> responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService", "signPrivacy", new Object[]{list});
        LOGGER.info(MessageFormat.format("PrivacyServiceImpl.signPrivacy,response:{0}", responseMap));
        if (responseMap != null && SUCCESS_CODE.equals(responseMap.get(RESPONSE_CODE))) {
            return new Tuple(Boolean.TRUE, null);
        } else {
            return new Tuple(Boolean.FALSE, responseMap == null ? null : responseMap.get("errMessage"));
        }
    }
}
