/*
 * Resolves a service implementation from a short interface name. A static map ties each simple
 * interface name to the fully qualified name of its implementation class. Both lookups end in the
 * container's singleton registry, so repeated calls for one name return the instance the container
 * keeps for that class. An unmapped name raises a runtime exception with a localized message.
 */
package kd.hr.hspm.business;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * @description: 服务工厂
 */
public class ServiceFactory {
    private static final Map<String, String> serviceMap = new HashMap<>();

    static {
        serviceMap.put("IHspmIdentityService", "kd.hr.hspm.business.mservice.impl.HspmIdentityServiceImpl");
        serviceMap.put("IHspmOcrService", "kd.hr.hspm.business.mservice.impl.HspmOcrServiceImpl");
        serviceMap.put("IPrivacyService", "kd.hr.hspm.business.mobile.sign.PrivacyServiceImpl");
        serviceMap.put("IPersoninfoService", "kd.hr.hspm.business.domian.service.impl.infoclassify.PersoninfoServiceImpl");
        serviceMap.put("IPeraddressService", "kd.hr.hspm.business.domian.service.impl.infoclassify.PeraddressServiceImpl");
        serviceMap.put("IPercontactService", "kd.hr.hspm.business.domian.service.impl.infoclassify.PercontactServiceImpl");
    }

    public static <T> T getService(Class<T> clazz) {
        // Only the simple name is used as the key, so the package of the requested interface plays
        // no part in the lookup. The cast to T is unchecked.
        return (T) getService(clazz.getSimpleName());
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // Names missing from the map fail here instead of returning null, and the message includes
        // the requested name.
        if (className == null) {
            throw new RuntimeException(String.format(ResManager.loadKDString("未找到“%s”对应的服务实现。", "ServiceFactory_0", "hr-hspm-business"), serviceName));
        }
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }
}
