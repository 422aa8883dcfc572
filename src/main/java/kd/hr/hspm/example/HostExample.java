package kd.hr.hspm.example;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.stub.Remote;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hspm.business.ServiceFactory;
import kd.hr.hspm.business.mobile.sign.IPrivacyService;
import kd.hr.hspm.business.mservice.IHspmIdentityService;

/**
 * The program's start: plays the host's part (request context, stored rows, remote services) and runs the plug-in.
 */
public class HostExample {

    public static void main(String[] args) {
        RequestContext.get().setCurrUserId(1001L);
        RequestContext.get().setLang(Lang.zh_CN);

        HRBaseServiceHelper languageHelper = new HRBaseServiceHelper("inte_language");
        DynamicObject language = languageHelper.generateEmptyDynamicObject();
        language.set("number", "zh_CN");
        Object languageId = languageHelper.saveOne(language);

        Remote.register("bos", "IIdentityService", "validIdentityCardNo",
            a -> Collections.singletonMap("isSuccess", String.valueOf(a[2]).length() == 18));
        Remote.register("hrcs", "IHRCSPrivacyService", "queryPrivacy", a -> {
            Map<String, Object> request = (Map<String, Object>) a[0];
            Map<String, Object> statement = new HashMap<>();
            statement.put("id", 7L);
            statement.put("group", request.get("group"));
            Map<String, Object> response = new HashMap<>();
            response.put("responseCode", "200");
            response.put("data", Collections.singletonList(statement));
            return response;
        });

        Remote.register("hrcs", "IHRCSPrivacyService", "signPrivacy", a -> {
            Map<String, Object> response = new HashMap<>();
            response.put("responseCode", "500");
            response.put("errMessage", "statement already signed: " + a[0]);
            return response;
        });

        IHspmIdentityService identityService = ServiceFactory.getService(IHspmIdentityService.class);
        IPrivacyService privacyService = ServiceFactory.getService(IPrivacyService.class);
        System.out.println("inte_language id: " + languageId);
        System.out.println("validIdentityCardNo(110101199003071234): "
            + identityService.validIdentityCardNo(1L, "CN", "110101199003071234"));
        System.out.println("validIdentityCardNo(12345): " + identityService.validIdentityCardNo(1L, "CN", "12345"));
        System.out.println("queryPrivacy: " + privacyService.queryPrivacy("queryPrivacy"));
        System.out.println("signPrivacy: " + privacyService.signPrivacy(7L));
    }
}
