/*
 * Tests the privacy service from IPrivacyService.getInstance against a stub of the hrcs
 * IHRCSPrivacyService. queryPrivacy sends the current user and the current language's
 * inte_language id; signPrivacy sends the statement id and the user. Each returns a Tuple whose
 * first item is TRUE for a string "200" responseCode and FALSE for no answer or a numeric 200. The
 * stub captures each request and answers with the shared response map, or null while that map is
 * empty.
 */
package kd.hr.hspm.business.mobile.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.stub.Remote;
import kd.bos.stub.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PrivacyServiceImplTest {

    /**
     * After the loop this holds the id of en_US, the language the query must send because the
     * request runs in English.
     */
    private Object englishId;
    private final Map<String, Object> response = new HashMap<>();
    /**
     * Arguments of the most recent remote call, as captured by the stub.
     */
    private Object[] request;

    @Before
    public void setUp() {
        Store.clear();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("inte_language");
        for (String number : new String[] {"zh_CN", "en_US"}) {
            DynamicObject language = helper.generateEmptyDynamicObject();
            language.set("number", number);
            englishId = helper.saveOne(language);
        }
        // The user id is set as a long but is sent as the string "42".
        RequestContext.get().setCurrUserId(42L);
        RequestContext.get().setLang(Lang.en_US);
        for (String method : new String[] {"queryPrivacy", "signPrivacy"}) {
            Remote.register("hrcs", "IHRCSPrivacyService", method, a -> {
                request = a;
                return response.isEmpty() ? null : response;
            });
        }
    }

    @After
    public void tearDown() {
        // Restores zh_CN so the English setting does not carry over into other tests.
        RequestContext.get().setLang(Lang.zh_CN);
    }

    @Test
    public void queryAsksForTheCurrentLanguageAndAnswersTheFirstStatement() {
        Map<String, Object> first = Collections.singletonMap("id", 1L);
        response.put("responseCode", "200");
        response.put("data", java.util.Arrays.asList(first, Collections.singletonMap("id", 2L)));
        // With two statements returned, the second item is the first one.
        Tuple<Boolean, Object> result = IPrivacyService.getInstance().queryPrivacy("queryPrivacy");
        assertEquals(Boolean.TRUE, result.getItem1());
        assertEquals(first, result.getItem2());
        Map<String, Object> sent = (Map<String, Object>) request[0];
        assertEquals("42", sent.get("user"));
        // group maps the hspm_moberhome form to a set holding the current language's id.
        assertEquals(Collections.singletonMap("hspm_moberhome", Collections.singleton(englishId)), sent.get("group"));
    }

    @Test
    public void failedOrMissingAnswersGiveFalse() {
        IPrivacyService service = IPrivacyService.getInstance();
        // The response map is still empty, so the stub answers null and the result is FALSE with
        // no second item.
        Tuple<Boolean, Object> none = service.queryPrivacy("queryPrivacy");
        assertEquals(Boolean.FALSE, none.getItem1());
        assertNull(none.getItem2());

        // A numeric 200 is not taken as success, and the errMessage becomes the second item.
        response.put("responseCode", 200);
        response.put("errMessage", "not a string code");
        assertEquals("not a string code", service.queryPrivacy("queryPrivacy").getItem2());
        // signPrivacy fails on the same answer.
        assertEquals(Boolean.FALSE, service.signPrivacy(9L).getItem1());
    }

    @Test
    public void signSendsOneRequestForTheStatement() {
        response.put("responseCode", "200");
        Tuple<Boolean, Object> result = IPrivacyService.getInstance().signPrivacy(9L);
        assertEquals(Boolean.TRUE, result.getItem1());
        // Signing sends a list with one map for the statement.
        Map<String, Object> sent = ((List<Map<String, Object>>) request[0]).get(0);
        assertEquals(9L, sent.get("id"));
        assertEquals("42", sent.get("user"));
    }
}
