/*
 * Declares the person basic-info service. getInstance resolves the registered implementation
 * through ServiceFactory instead of constructing one.
 */
package kd.hr.hspm.business.domian.service.infoclassify;

import kd.hr.hspm.business.ServiceFactory;

/**
 * @Description 人员信息维护 基本信息 service
 */
public interface IPersoninfoService {

    static IPersoninfoService getInstance() {
        return ServiceFactory.getService(IPersoninfoService.class);
    }

    /**
     * 人员姓名
     */
    String getNameByPersonId(Long personId);
}
