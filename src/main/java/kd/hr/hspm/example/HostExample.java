/*
 * Sets a user and language in the request context, saves sample rows through the helper and stubs
 * the remote services, then drives four plug-in parts in turn: the identity and privacy services,
 * the age refresh task, the due-person queue consumer and the head-photo save. Each part prints
 * what it returned or what is stored afterwards. A stub is registered before the call that needs
 * it. Its answers are fixed, so each printed line can be checked against them.
 */
package kd.hr.hspm.example;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Queues;
import kd.bos.stub.Remote;
import kd.bos.stub.Store;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.privacy.rule.IPrivacyRule;
import kd.hr.hspm.business.ServiceFactory;
import kd.hr.hspm.business.mobile.sign.IPrivacyService;
import kd.hr.hspm.business.multiview.AttacheHandlerService;
import kd.hr.hspm.business.mq.consumer.DuePersonConsumer;
import kd.hr.hspm.business.mservice.IHspmIdentityService;
import kd.hr.hspm.business.task.AgeDataRefreshTask;

/**
 * The program's start: plays the host's part (request context, stored rows, remote services) and runs the plug-in.
 */
public class HostExample {

    /**
     * The steps run in order and share the request context and the saved rows, so the first two
     * lines must stay ahead of every service call.
     */
    public static void main(String[] args) {
        // User 1001 is the current user for any check that reads the id from the request context,
        // such as CommonUtil.hasPerm.
        RequestContext.get().setCurrUserId(1001L);
        RequestContext.get().setLang(Lang.zh_CN);

        // Saves a language row whose number, zh_CN, matches the language set just above.
        HRBaseServiceHelper languageHelper = new HRBaseServiceHelper("inte_language");
        DynamicObject language = languageHelper.generateEmptyDynamicObject();
        language.set("number", "zh_CN");
        Object languageId = languageHelper.saveOne(language);

        // The stub sets isSuccess to true only when its third argument has 18 characters, so the
        // 18-character number and "12345" below get opposite answers.
        Remote.register("bos", "IIdentityService", "validIdentityCardNo",
            a -> Collections.singletonMap("isSuccess", String.valueOf(a[2]).length() == 18));
        // The query stub answers code 200 with one statement whose id is 7 and whose group is
        // copied from the request.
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

        // The sign stub always answers code 500 and names its first argument in the message, so
        // signPrivacy(7L) takes the failure path for the statement that the query returned.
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

        // the scheduler runs the nightly age refresh
        HRBaseServiceHelper nontsprop = new HRBaseServiceHelper("hrpi_pernontsprop");
        // The row is stored with age 18 and a birthday of 7 March 1990, so the two disagree before
        // the task runs.
        DynamicObject nontspropRow = nontsprop.generateEmptyDynamicObject();
        nontspropRow.set("datastatus", "1");
        nontspropRow.set("birthday", new GregorianCalendar(1990, Calendar.MARCH, 7).getTime());
        nontspropRow.set("age", 18);
        // Keeps a filter on the saved id so the same row can be read back after the task.
        QFilter nontspropFilter = new QFilter("id", "=", nontsprop.saveOne(nontspropRow));
        new AgeDataRefreshTask().execute(RequestContext.get(), new HashMap<>());
        System.out.println("AgeDataRefreshTask: age 18 -> " + nontsprop.queryOne("age", nontspropFilter).getInt("age"));

        // the queue delivers a "retention ran out" message for person 2001
        HRBaseServiceHelper contacts = new HRBaseServiceHelper("hrpi_percontact");
        // The person id 2001 is the id that the message below names in dataSubjectIds.
        DynamicObject contact = contacts.generateEmptyDynamicObject();
        contact.set("person", 2001L);
        contact.set("phone", "13800000000");
        QFilter contactFilter = new QFilter("id", "=", contacts.saveOne(contact));
        // Registered only now, just before the consumer that uses it; the relation returned is the
        // phone rule built by phoneRelation.
        Remote.register("hrcs", "IHRCSPrivacyService", "getPrivacyRelation", a -> new DynamicObject[] {phoneRelation()});
        // Answers with the list passed as the third argument, turned into an array.
        Remote.register("hrcs", "IHRCSPrivacyService", "setExecStatueCompletedBatch", a -> ((List<?>) a[2]).toArray());
        Map<String, Object> body = new HashMap<>();
        body.put("bizAppId", "hspm");
        body.put("dataSubjectIdType", "1");
        body.put("dataSubjectIds", Collections.singletonList(2001L));
        // The acker only prints, so the output shows whether the consumer acknowledged or denied
        // "msg-1".
        new DuePersonConsumer().onMessage(body, "msg-1", false, new MessageAcker() {
            @Override
            public void ack(String messageId) {
                System.out.println("DuePersonConsumer: acked " + messageId);
            }

            @Override
            public void deny(String messageId) {
                System.out.println("DuePersonConsumer: denied " + messageId);
            }
        });
        // Reads the stored phone again to show whether the consumer changed it.
        System.out.println("DuePersonConsumer: phone 13800000000 -> " + contacts.queryOne("phone", contactFilter).getString("phone"));

        // a form plug-in of the file page saves a new head photo through the page service
        HRBaseServiceHelper persons = new HRBaseServiceHelper("hrpi_person");
        DynamicObject person = persons.generateEmptyDynamicObject();
        person.set("name", "Anna");
        person.set("number", "E001");
        // The first save's return value becomes the boid, and the second save stores the row with
        // that boid set.
        person.set("boid", persons.saveOne(person));
        persons.saveOne(person);
        // The stub reports success for every user sync that the photo save may request.
        Remote.register("hrpi", "IHRPIPersonService", "syncPersonToSysUer", a -> Collections.singletonMap("success", true));
        AttacheHandlerService.getInstance().saveHeadsCulpture(person.getString("id"), "new.png");
        // Waits until the thread pools are idle, so the queue is read only after pooled work has
        // finished.
        ThreadPools.awaitIdle();
        System.out.println("saveHeadsCulpture: change record " + Queues.messages("hpfs_chgexternalrecord_queue"));
    }

    /** The anonymisation rule the privacy relation below names: it answers its configured mask. */
    public static class MaskRule implements IPrivacyRule {
        @Override
        public Object getPrivacyRuleResult(String params, Object value) {
            // Ignores the value and returns the configured params, so a masked field takes the
            // rule's mask text.
            return params;
        }
    }

    /** A privacy relation as the privacy centre answers it: mask the phone of hrpi_percontact rows by person. */
    private static DynamicObject phoneRelation() {
        // Builds the relation by hand: an anonymous rule of type "1" that points to MaskRule by
        // class name and carries the mask as params, and one target for the phone field of
        // hrpi_percontact.
        DynamicObject rule = new DynamicObject(Store.type("hrcs_anonymousrule"));
        rule.set("id", 1L);
        rule.set("anonymoustype", "1");
        rule.set("params", "***********");
        rule.set("handleclass", MaskRule.class.getName());
        DynamicObject entity = new DynamicObject(Store.type("bos_entityobject"));
        entity.set("number", "hrpi_percontact");
        DynamicObject target = new DynamicObject(Store.type("hrcs_privacyentity"));
        target.set("entity", entity);
        target.set("privacyfield", "phone");
        target.set("personfield", "person");
        // The person field holds the person id itself, as the contact row saved in main does with
        // 2001.
        target.set("personfieldtype", "id");
        DynamicObject relation = new DynamicObject(Store.type("hrcs_privacyrelation"));
        relation.set("anonymousid", rule);
        relation.getDynamicObjectCollection("entityentry").add(target);
        return relation;
    }
}
