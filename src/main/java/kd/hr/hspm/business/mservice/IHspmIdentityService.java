/*
 * Declares identity-card number validation, with a static accessor that gets the implementation
 * from ServiceFactory.
 */
package kd.hr.hspm.business.mservice;

import kd.hr.hspm.business.ServiceFactory;

/**
 * @Description 人员身份服务接口
 */
public interface IHspmIdentityService {

    static IHspmIdentityService getInstance() {
        return ServiceFactory.getService(IHspmIdentityService.class);
    }
    /**
     * 身份证验证
     */
    Boolean validIdentityCardNo(Long countryId, String number, String identityNo);

}
