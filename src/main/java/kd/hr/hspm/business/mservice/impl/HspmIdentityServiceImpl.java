/*
 * Validates an identity card number by calling IIdentityService through the BOS service dispatcher
 * and reading the isSuccess flag from its result map.
 */
package kd.hr.hspm.business.mservice.impl;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hspm.business.mservice.IHspmIdentityService;

/**
 * @Description 人员身份服务实现
 */
public class HspmIdentityServiceImpl implements IHspmIdentityService {

    private static final Log LOG = LogFactory.getLog(HspmIdentityServiceImpl.class);

    @Override
    public Boolean validIdentityCardNo(Long countryId, String number, String identityNo) {
        try {
            Map<String, Object> result = (Map<String, Object>)DispatchServiceHelper.invokeBOSService(
                "bos", "IIdentityService", "validIdentityCardNo", new Object[] {
                    countryId, number, identityNo});
            // Any value other than a case-insensitive "true" gives false. A missing isSuccess key
            // throws and falls into the catch.
            return Boolean.parseBoolean(result.get("isSuccess").toString());
        } catch (Exception e) {
            LOG.error("invoke IIdentityService.validIdentityCardNo failed!", e);
            // Null, rather than false, signals that the call itself failed, so callers must check
            // for null before unboxing.
            return null;
        }
    }

}
