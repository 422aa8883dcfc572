/*
 * Declares the privacy query and privacy signing calls for mobile pages; getInstance resolves the
 * implementation through ServiceFactory.
 */
package kd.hr.hspm.business.mobile.sign;

import kd.bos.dataentity.Tuple;
import kd.hr.hspm.business.ServiceFactory;

public interface IPrivacyService {

    static IPrivacyService getInstance() {
        return ServiceFactory.getService(kd.hr.hspm.business.mobile.sign.IPrivacyService.class);
    }

    Tuple<Boolean, Object> queryPrivacy(String method);
    Tuple<Boolean, Object> signPrivacy(Long pid);
}
