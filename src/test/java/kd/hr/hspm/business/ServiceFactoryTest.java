/*
 * Checks ServiceFactory's registry. Each service interface's getInstance returns its
 * implementation class, and a lookup by simple name string or by class returns that same instance.
 * A class with no registration raises a RuntimeException whose message quotes its simple name.
 */
package kd.hr.hspm.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import kd.hr.hspm.business.mobile.sign.IPrivacyService;
import kd.hr.hspm.business.mobile.sign.PrivacyServiceImpl;
import kd.hr.hspm.business.mservice.IHspmIdentityService;
import kd.hr.hspm.business.mservice.IHspmOcrService;
import kd.hr.hspm.business.mservice.impl.HspmIdentityServiceImpl;
import kd.hr.hspm.business.mservice.impl.HspmOcrServiceImpl;

public class ServiceFactoryTest {

    @Test
    public void resolvesEachRegisteredInterfaceToOneSharedImplementation() {
        assertTrue(IHspmIdentityService.getInstance() instanceof HspmIdentityServiceImpl);
        assertTrue(IHspmOcrService.getInstance() instanceof HspmOcrServiceImpl);
        assertTrue(IPrivacyService.getInstance() instanceof PrivacyServiceImpl);
        // The lookup by the string "IHspmOcrService" and the lookup by IPrivacyService.class both
        // return the instance getInstance gave, not a new one.
        assertSame(IHspmOcrService.getInstance(), ServiceFactory.getService("IHspmOcrService"));
        assertSame(IPrivacyService.getInstance(), ServiceFactory.getService(IPrivacyService.class));
    }

    @Test
    public void unregisteredNameFailsWithItsMessage() {
        try {
            ServiceFactory.getService(Runnable.class);
            fail();
        } catch (RuntimeException e) {
            // The message names the class by its simple name, Runnable, not by its package path.
            assertEquals("未找到“Runnable”对应的服务实现。", e.getMessage());
        }
    }
}
