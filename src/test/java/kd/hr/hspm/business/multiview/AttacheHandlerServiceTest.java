/*
 * Tests AttacheHandlerService, obtained through getInstance, over the in-memory Store, Queues,
 * stubbed remote services and stub views. setUp clears store and queues and records each user-sync
 * call in synced; tearDown waits for background thread-pool work and then unregisters every remote
 * in REMOTES. The tests cover choosing a configuration from rule-engine answers, saving card
 * dialogs with change detection and change messages, deletes and attachments, history imports,
 * head photos, input validation, page-id checks, page layout helpers and file relations. Helpers
 * build rule-engine answers, current-version rows and a prepared contact dialog.
 */
package kd.hr.hspm.business.multiview;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Button;
import kd.bos.form.field.DateEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Queues;
import kd.bos.stub.Remote;
import kd.bos.stub.Store;
import kd.bos.stub.StubListView;
import kd.bos.stub.StubModel;
import kd.bos.stub.StubView;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hspm.common.constants.cardvo.BeforeCreatVo;
import kd.hr.hspm.common.constants.model.DrawFormFieldDto;
import kd.hr.hspm.common.constants.model.FileRelationModel;
import kd.hr.hspm.common.constants.type.ClientTypeEnum;

public class AttacheHandlerServiceTest {

    /**
     * Client type code passed to most calls; the mobile employee code is used once to show a
     * different outcome.
     */
    private static final String PC = ClientTypeEnum.PC.getCode();
    /**
     * Queue on which saved changes are announced as JSON strings.
     */
    private static final String CHG_QUEUE = "hpfs_chgexternalrecord_queue";
    /**
     * Every remote any test may register, including the sync stub from setUp; tearDown unregisters
     * all of them whether or not a test used them.
     */
    private static final String[][] REMOTES = {{"brm", "IBRMRuleService", "callRuleEngine"},
        {"hrpi", "IHRPIPersonService", "syncPersonToSysUer"}, {"hrpi", "IHRPIPersonService", "saveOrUpdateInfo"},
        {"hrpi", "IHRPIPersonService", "removeTempAttachments"}, {"hrpi", "IHRPIWorkRoleService", "getDirectSuperiorByDepempId"},
        {"hrpi", "IHRPIChargeService", "queryChargeWithParentByOrgId"}};

    private final AttacheHandlerService service = AttacheHandlerService.getInstance();
    /**
     * First argument of each syncPersonToSysUer call, in call order.
     */
    private final List<Object> synced = new ArrayList<>();

    @Before
    public void setUp() {
        Store.clear();
        Queues.clear();
        Remote.register("hrpi", "IHRPIPersonService", "syncPersonToSysUer", a -> {
            synced.add(a[0]);
            return new HashMap<>();
        });
    }

    @After
    public void tearDown() {
        // Waiting first lets background tasks a test started finish while its stubs are still
        // registered.
        ThreadPools.awaitIdle();
        for (String[] remote : REMOTES) {
            Remote.unregister(remote[0], remote[1], remote[2]);
        }
    }

    /**
     * Wraps the policies in a SceneResult under "data" with response code "200"; no arguments
     * gives an answer with an empty policy list.
     */
    private static Map<String, Object> answer(PolicyResult... policies) {
        SceneResult scene = new SceneResult();
        scene.setPolicyResults(Arrays.asList(policies));
        Map<String, Object> response = new HashMap<>();
        response.put("responseCode", "200");
        response.put("data", scene);
        return response;
    }

    /**
     * Roster and defaults go under key "result" or stay null; each rule becomes one RuleResult
     * whose match map holds it under "result".
     */
    private static PolicyResult policy(DynamicObject roster, DynamicObject defaults, DynamicObject... rules) {
        PolicyResult policy = new PolicyResult();
        policy.setRosterResults(roster == null ? null : Collections.singletonMap("result", roster));
        policy.setDefaultResults(defaults == null ? null : Collections.singletonMap("result", defaults));
        List<RuleResult> ruleResults = new ArrayList<>();
        for (DynamicObject rule : rules) {
            RuleResult result = new RuleResult();
            result.setMatchResults(Collections.singletonMap("result", rule));
            ruleResults.add(result);
        }
        policy.setRuleResults(ruleResults);
        return policy;
    }

    /**
     * Saves the row, points boid at its own id and marks it current, then saves again so both
     * fields are stored.
     */
    private static DynamicObject current(String entity, Object... pairs) {
        DynamicObject row = save(entity, pairs);
        row.set("boid", id(row));
        row.set("iscurrentversion", "1");
        return Store.save(row);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void ruleEngineChoosesTheConfigAndOpensTheFileDetailPageOrHandsBackItsShowParameter() {
        DynamicObject rd = save("haos_adminorghr", "number", "RD");
        OrmLocaleValue typeName = new OrmLocaleValue();
        typeName.put("zh_CN", "在职档案");
        DynamicObject file = save("hspm_ermanfile", "org", save("haos_adminorghr", "number", "ORG1"), "name", "Anna",
            "depemp", save("hrpi_depemp", "adminorg", rd), "person", save("hrpi_person", "name", "Anna"),
            "businessstatus", "1", "filetype", save("hspm_erfiletype", "name", typeName, "number", "1010_S"));
        DynamicObject config = save("hspm_multiviewconfig", "number", "C9", "enable", "1", "employee", "0");
        // Captures the input map the service sends to the rule engine.
        Map<String, Object>[] request = new Map[1];
        Remote.register("brm", "IBRMRuleService", "callRuleEngine", a -> {
            request[0] = (Map<String, Object>) a[0];
            return answer(policy(null, null, config));
        });
        ListShowParameter listParameter = new ListShowParameter();
        listParameter.setBillFormId("hspm_ermanfile");
        // The list's focused row is the file, so the service works on it when passed 0L and no
        // entity name.
        StubListView list = new StubListView().setFocusRowPkId(id(file));
        list.setPageId("list1").setEntityId("hspm_ermanfile_list").setFormShowParameter(listParameter);

        // With a view the service shows the detail page itself and returns null.
        assertNull(service.wrapHandleRuleEngine(list, 0L, null, PC, false));
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals("hspm_ermanfiledv", shown.getFormId());
        // Page id is the list page id, "_hspm_" and the file id.
        assertEquals("list1_hspm_" + id(file), shown.getPageId());
        assertEquals(id(config), shown.getCustomParam("cnfid"));
        // The file type parameter is the zh_CN name of the file's type.
        assertEquals("在职档案", shown.getCustomParam("filetype"));
        // The admin org comes from the file's depemp, while the file's own org supplies buNumber
        // ORG1.
        assertEquals(id(rd), shown.getCustomParam("adminorgid"));
        assertEquals("ermanfile_pc_scene", request[0].get("sceneNumber"));
        assertEquals("ORG1", request[0].get("buNumber"));
        // The related-config row linking config and file is written in the background, so the
        // query waits first.
        ThreadPools.awaitIdle();
        assertEquals(id(file), new HRBaseServiceHelper("hspm_relatedconfig").queryOne("ermanfile",
            new QFilter[] {new QFilter("config", "=", id(config))}).getLong("ermanfile"));

        // With no view and the last flag true, the result is a map with success and the show
        // parameter as data.
        Map<String, Object> rpc = service.wrapHandleRuleEngine(null, id(file), "hspm_ermanfile", PC, true);
        assertEquals(Boolean.TRUE, rpc.get("success"));
        assertEquals("hspm_ermanfiledv", ((FormShowParameter) rpc.get("data")).getFormId());

        // A disabled configuration is not used; the result carries the error text shown next.
        config.set("enable", "0");
        Store.save(config);
        rpc = service.wrapHandleRuleEngine(null, id(file), "hspm_ermanfile", PC, true);
        assertEquals("调用规则引擎返回的配置编码未找到启用的配置方案。", rpc.get("errormsg"));
        // A non-200 engine answer makes the list view show an error notification and the call
        // return null.
        Remote.register("brm", "IBRMRuleService", "callRuleEngine", a -> Collections.singletonMap("responseCode", "500"));
        assertNull(service.wrapHandleRuleEngine(list, 0L, null, PC, false));
        assertEquals("业务规则匹配失败，请刷新页面重试或联系管理员。", list.getErrorNotifications().get(0));
    }

    @Test
    public void configChoiceTakesTheRosterThenPolicyDefaultsWithoutRulesThenTheFirstMatchedRule() {
        DynamicObject fallback = save("hspm_multiviewconfig", "number", "1010_S", "employee", "0");
        DynamicObject roster = save("hspm_multiviewconfig", "number", "R");
        DynamicObject defaults = save("hspm_multiviewconfig", "number", "D");
        DynamicObject rule = save("hspm_multiviewconfig", "number", "M");
        // With no policies, the PC client gets the config numbered "1010_S" with the flag true;
        // the mobile employee client gets false and 0.
        assertTuple(true, id(fallback), service.getCnfId(answer(), "f", PC));
        assertTuple(false, 0L, service.getCnfId(answer(), "f", ClientTypeEnum.EMPLOYEE_MOBILE.getCode()));
        // A roster result wins over both defaults and rules.
        assertTuple(true, id(roster), service.getCnfId(answer(policy(roster, defaults, rule)), "f", PC));
        // Defaults are taken only when there is no rule, and then the flag is false.
        assertTuple(false, id(defaults), service.getCnfId(answer(policy(null, defaults)), "f", PC));
        // A matched rule wins over the defaults.
        assertTuple(true, id(rule), service.getCnfId(answer(policy(null, defaults, rule)), "f", PC));
        // An empty first policy is skipped and the rule from the second policy is taken.
        assertTuple(true, id(rule), service.getCnfId(answer(policy(null, null), policy(null, null, rule)), "f", PC));
    }

    /**
     * item1 is the flag and item2 the configuration id.
     */
    private static void assertTuple(boolean rule, long cnfId, Tuple<Boolean, Long> tuple) {
        assertEquals(rule, tuple.item1);
        assertEquals(cnfId, (long) tuple.item2);
    }

    /** A contact card dialog over Anna's contact row, its parent page and the snapshot the page took. */
    private StubView dialog(DynamicObject person, String prefix, String entityName) {
        // The parent view receives the update and form action after a save; the attachment-changed
        // flag is "0".
        StubView dialog = new StubView().setParentView(new StubView());
        dialog.getPageCache().put("isAttachChanged", "0");
        // Snapshot keys carry the field prefix, empty for a single-entity card and
        // "hrpi_percontact-" for a cross-entity card.
        Map<String, Object> snapshot = new HashMap<>();
        snapshot.put(prefix + "phone", "13800000000");
        snapshot.put(prefix + "peremail", "a@x.com");
        // The page cache keys are the entity number plus "oldDbData" for the snapshot and plus
        // "queryFields" for the compared fields.
        dialog.getPageCache().put("hrpi_percontactoldDbData", JSON.toJSONString(snapshot));
        dialog.getPageCache().put("hrpi_percontactqueryFields", "[\"phone\",\"peremail\"]");
        dialog.getPageCache().put("hrpi_perhobbyoldDbData", "{\"hobby\":\"chess\"}");
        dialog.getPageCache().put("hrpi_perhobbyqueryFields", "[\"hobby\"]");
        StubModel model = new StubModel(entityName);
        // Only the phone differs from the snapshot, 13800000000 versus 13900000000, so only the
        // contact row counts as changed.
        model.setValue(prefix + "phone", "13900000000");
        model.setValue(prefix + "peremail", "a@x.com");
        model.setValue("hobby", "chess");
        dialog.setModel(model);
        // params supplies the dialog page number and the card page number; which one becomes the
        // change message formId depends on the card type.
        dialog.getFormShowParameter().setCustomParam("person", id(person));
        dialog.getFormShowParameter().setCustomParam("params",
            "{\"dialogpagenumber\":\"hspm_percontact_pdg\",\"pagenumber\":\"hspm_card_pdv\"}");
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> saveCard(StubView dialog, String entityName) {
        DynamicObject person = Store.get("hrpi_person", dialog.getFormShowParameter().getCustomParam("person"));
        DynamicObject contact = current("hrpi_percontact", "person", person, "phone", "13800000000", "peremail", "a@x.com");
        DynamicObject hobby = current("hrpi_perhobby", "person", person, "hobby", "chess");
        contact.set("phone", "13900000000");
        Map<String, DynamicObjectCollection> attachMap = new HashMap<>();
        attachMap.put("hrpi_percontact", new DynamicObjectCollection());
        attachMap.get("hrpi_percontact").add(contact);
        attachMap.put("hrpi_perhobby", new DynamicObjectCollection());
        attachMap.get("hrpi_perhobby").add(hobby);
        Map<String, Object> result = service.invokeSaveOrUpdate(dialog, attachMap, true, entityName, "0");
        // Waits for the background work so the store and queues hold the final state.
        ThreadPools.awaitIdle();
        assertEquals(Collections.singleton("hrpi_percontact"), ((Map<String, Object>) result.get("data")).keySet());
        assertEquals("13900000000", Store.get("hrpi_percontact", id(contact)).getString("phone"));
        return result;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void savingACardKeepsChangedRowsSyncsTheUserSendsTheChangeAndCloses() {
        DynamicObject person = save("hrpi_person", "name", "Anna", "number", "E001");
        StubView dialog = dialog(person, "", "hspm_card_contact");
        saveCard(dialog, "hrpi_percontact");
        // The user sync receives the person's number.
        assertEquals("E001", ((List<Map<String, Object>>) synced.get(0)).get(0).get("number"));
        List<Object> messages = Queues.messages(CHG_QUEUE);
        assertEquals(1, messages.size());
        Map<String, Object> message = JSON.parseObject((String) messages.get(0));
        // A single-entity card reports its dialog page number as formId.
        assertEquals("hspm_percontact_pdg", message.get("formId"));
        assertEquals(id(person), ((Number) message.get("personId")).longValue());
        // The changed contact row is reported with chgMode "2".
        assertTrue(message.get("dataRow").toString().contains("\"chgMode\":\"2\""));
        // The parent gets exactly one view update and the form action, and the dialog closes.
        assertEquals(1, ((StubView) dialog.getParentView()).getViewUpdates());
        assertEquals(dialog.getParentView(), dialog.getFormActionsSentTo().get(0));
        assertTrue(dialog.isClosed());

        // Nothing changed: no call and no message, the dialog still closes
        Queues.clear();
        StubView unchanged = dialog(person, "", "hspm_card_contact");
        // Resetting the phone to the snapshot value leaves nothing changed.
        unchanged.getModel().setValue("phone", "13800000000");
        assertEquals(Boolean.TRUE, service.invokeSaveOrUpdate(unchanged, singleRow(), true, "hrpi_percontact", "0").get("success"));
        assertTrue(unchanged.isClosed());
        assertTrue(Queues.messages(CHG_QUEUE).isEmpty());

        // A date field is compared with the snapshot's JSON form: unchanged saves nothing, a day later saves the row
        Date graduated = new GregorianCalendar(2014, Calendar.JUNE, 30).getTime();
        Map<String, Object> loaded = new HashMap<>();
        loaded.put("school", "MIT");
        loaded.put("graduationdate", graduated);
        // Each pass saves a fresh current row; shift 0 must add no message and 86,400,000 ms (one
        // day) must add one, and since the first pass adds nothing the uncleared queue still gives
        // the right result.
        for (long shift : new long[] {0L, 86_400_000L}) {
            DynamicObject edu = current("hrpi_pereduexp", "person", person, "school", "MIT", "graduationdate", graduated);
            StubView eduDialog = new StubView().setParentView(new StubView());
            eduDialog.getPageCache().put("isAttachChanged", "0");
            eduDialog.getPageCache().put("hrpi_pereduexpoldDbData", SerializationUtils.toJsonString(loaded));
            eduDialog.getPageCache().put("hrpi_pereduexpqueryFields", "[\"school\",\"graduationdate\"]");
            eduDialog.setModel(new StubModel("hspm_card_edu"));
            eduDialog.getModel().setValue("school", "MIT");
            eduDialog.getModel().setValue("graduationdate", new Date(graduated.getTime() + shift));
            eduDialog.getFormShowParameter().setCustomParam("person", id(person));
            eduDialog.getFormShowParameter().setCustomParam("params", "{\"dialogpagenumber\":\"hspm_pereduexp_pdg\"}");
            // The row holds the model's date, so the stored value is checked against the original
            // date plus the shift.
            edu.set("graduationdate", eduDialog.getModel().getValue("graduationdate"));
            DynamicObjectCollection rows = new DynamicObjectCollection();
            rows.add(edu);
            service.invokeSaveOrUpdate(eduDialog, Collections.singletonMap("hrpi_pereduexp", rows), true, "hrpi_pereduexp", "0");
            ThreadPools.awaitIdle();
            assertEquals(shift > 0, !Queues.messages(CHG_QUEUE).isEmpty());
            assertEquals(graduated.getTime() + shift,
                Store.get("hrpi_pereduexp", id(edu)).getDate("graduationdate").getTime());
        }

        // A save answer with success false must surface its message and keep the dialog open.
        Remote.register("hrpi", "IHRPIPersonService", "saveOrUpdateInfo", a -> {
            Map<String, Object> failed = new HashMap<>();
            failed.put("success", false);
            failed.put("message", "保存失败");
            return failed;
        });
        StubView failing = dialog(person, "", "hspm_card_contact");
        service.invokeSaveOrUpdate(failing, singleRow(), true, "hrpi_percontact", "0");
        assertEquals("保存失败", failing.getErrorNotifications().get(0));
        assertFalse(failing.isClosed());
    }

    /**
     * An unsaved contact row whose values match the dialog snapshot.
     */
    private static Map<String, DynamicObjectCollection> singleRow() {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(create("hrpi_percontact", "phone", "13800000000", "peremail", "a@x.com"));
        return Collections.singletonMap("hrpi_percontact", rows);
    }

    @Test
    public void crossEntityCardSavesTheRowsWhoseDashedFieldsChanged() {
        DynamicObject person = save("hrpi_person", "name", "Anna", "number", "E001");
        // The cross-entity card compares the dashed field names and reports the card page number
        // as formId.
        saveCard(dialog(person, "hrpi_percontact-", "hspm_card_across"), "across_entity");
        assertEquals("hspm_card_pdv", JSON.parseObject((String) Queues.messages(CHG_QUEUE).get(0)).get("formId"));
    }

    @Test
    public void deleteAndAttachmentsGoThroughThePersonInfoService() {
        DynamicObject hobby = save("hrpi_perhobby", "hobby", "chess");
        // invokeDel removes the row from the store, and isSuccess treats null as failure.
        assertTrue(AttacheHandlerService.isSuccess(service.invokeDel(Collections.singletonList(id(hobby)), "hrpi_perhobby", true)));
        assertNull(Store.get("hrpi_perhobby", id(hobby)));
        assertFalse(AttacheHandlerService.isSuccess(null));

        // Two attachments belong to record 42 and one to record 43 on the same bill type.
        save("bos_attachment", "FBillType", "hspm_perhobby_pdg", "FInterID", "42", "fnumber", "u1");
        save("bos_attachment", "FBillType", "hspm_perhobby_pdg", "FInterID", "42", "fnumber", "u2");
        save("bos_attachment", "FBillType", "hspm_perhobby_pdg", "FInterID", "43", "fnumber", "u3");
        List<Object> removed = new ArrayList<>();
        // Collects the third argument of each removal call; only the fnumbers of record 42 arrive,
        // in saved order.
        Remote.register("hrpi", "IHRPIPersonService", "removeTempAttachments", a -> removed.add(a[2]));
        service.removeAllAttachment("hspm_perhobby_pdg", 42L);
        assertEquals(Arrays.asList("u1", "u2"), removed);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void historyImportAndBatchVersionChangeSaveNewVersions() {
        // A history import under "new" stores a row whose boid is its own id.
        Map<String, Object> imported = service.invokeHisNonLineImportData("new",
            new DynamicObject[] {create("hrpi_perhobby", "hobby", "go")});
        assertEquals(Boolean.TRUE, imported.get("success"));
        long importedId = ((List<Long>) imported.get("data")).get(0);
        assertEquals(importedId, Store.get("hrpi_perhobby", importedId).getLong("boid"));

        // A current row whose bsed is epoch zero, changed together with a brand-new row under
        // batch event 9.
        DynamicObject old = current("hrpi_perhobby", "hobby", "chess", "bsed", new Date(0L));
        long oldId = id(old);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(old);
        rows.add(create("hrpi_perhobby", "hobby", "tennis"));
        Map<String, Object> changed = service.invokeHisImportDataByBatchEventid(Collections.singletonMap("hrpi_perhobby", rows), 9L);
        assertEquals(Boolean.TRUE, changed.get("success"));
        List<Long> ids = ((Map<String, List<Long>>) changed.get("data")).get("hrpi_perhobby");
        // The changed row is saved as a new id that keeps the old id as boid.
        assertNotEquals(oldId, (long) ids.get(0));
        assertEquals(oldId, Store.get("hrpi_perhobby", ids.get(0)).getLong("boid"));
        // The new row receives a start date after epoch zero.
        assertTrue(Store.get("hrpi_perhobby", ids.get(1)).getDate("bsed").getTime() > 0L);

        // An empty map is refused with "param is empty.", and a null row collection makes the call
        // fail.
        assertEquals("param is empty.", service.invokeHisImportDataByBatchEventid(new HashMap<>(), 9L).get("message"));
        Map<String, DynamicObjectCollection> broken = new HashMap<>();
        broken.put("hrpi_perhobby", null);
        assertEquals(Boolean.FALSE, service.invokeHisImportDataByBatchEventid(broken, 9L).get("success"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newHeadPhotoIsSavedForPersonAndPropertiesAndSentAsOneChange() {
        // The person and its property row both start current with old.png.
        DynamicObject person = current("hrpi_person", "name", "Anna", "number", "E001", "headsculpture", "old.png");
        current("hrpi_pernontsprop", "person", person, "headsculpture", "old.png");
        service.saveHeadsCulpture(String.valueOf(id(person)), "new.png");
        ThreadPools.awaitIdle();
        assertEquals("new.png", new HRBaseServiceHelper("hrpi_person").loadSingle(id(person)).getString("headsculpture"));
        for (String entity : new String[] {"hrpi_person", "hrpi_pernontsprop"}) {
            // Exactly one current row per entity must remain, holding new.png.
            DynamicObject[] currents = new HRBaseServiceHelper(entity).query("headsculpture", new QFilter[] {
                new QFilter("iscurrentversion", "=", "1")});
            assertEquals(1, currents.length);
            assertEquals("new.png", currents[0].getString("headsculpture"));
        }
        assertEquals("E001", ((List<Map<String, Object>>) synced.get(0)).get(0).get("number"));
        List<Object> messages = Queues.messages(CHG_QUEUE);
        assertEquals(1, messages.size());
        Map<String, Object> message = JSON.parseObject((String) messages.get(0));
        assertEquals(id(person), ((Number) message.get("personId")).longValue());
        // One message carries two data rows, one per changed entity.
        assertEquals(2, ((List<?>) message.get("dataRow")).size());
        for (Object row : (List<?>) message.get("dataRow")) {
            for (Map.Entry<?, ?> change : ((Map<?, ?>) row).entrySet()) {
                Object idAfter = ((Map<?, ?>) ((List<?>) change.getValue()).get(0)).get("idAfter");
                // Each change's idAfter row is stored as not current.
                assertFalse(Store.get((String) change.getKey(), idAfter).getBoolean("iscurrentversion"));
            }
        }
    }

    @Test
    public void forgedInputIsRejected() {
        // Adds a gender combo with values "1" and "2" to the hspm_chk type so "9" is not a listed
        // value.
        EntityMetadataCache.getDataEntityType("hspm_chk").getProperties().add(new ComboProp("gender",
            Arrays.asList(new ValueMapItem("1", new LocaleString("男")), new ValueMapItem("2", new LocaleString("女")))));
        StubView view = new StubView();
        // Birthday is backed by a date control, and the string value fails the date check.
        view.addControl(new DateEdit("hspm_chk-birthday"));
        StubModel model = new StubModel("hspm_chk_form");
        model.setValue("hspm_chk-gender", "9");
        model.setValue("hspm_chk-married", "yes");
        model.setValue("hspm_chk-birthday", "2020-01-01");
        // "toolong" is 7 characters against a maximum of 5.
        model.setValue("hspm_chk-remark", "toolong");
        model.setValue("hspm_chk-phone", "12ab");
        model.setValue("hspm_chk-peremail", "bad@");
        model.setValue("hspm_chk-org", create("bos_org", "id", "x1"));
        List<DrawFormFieldDto> fields = Arrays.asList(dto("gender", "性别", "ComboProp", null),
            dto("married", "婚否", "BooleanProp", null), dto("birthday", "生日", "DateProp", null),
            dto("remark", "备注", "TextProp", "5"), dto("phone", "手机", "TextProp", "20"),
            dto("peremail", "邮箱", "TextProp", "50"), dto("org", "组织", "BasedataProp", null));
        // Every bad value adds its own message, joined without separators in the order of the
        // fields list.
        String error = service.checkIllegalInput(view, model, fields, new HashSet<>(), "across_entity");
        assertEquals("性别值为非法下拉框字符。婚否值为非法开关控件字符。生日值为非法日期控件字符。字段“备注”输入长度超出限定范围[0，5]"
            + "手机值为非法手机号格式。邮箱值为非法邮箱格式。组织值为非法基础资料字符。", error);

        model.setValue("hspm_chk-gender", "2");
        model.setValue("hspm_chk-married", true);
        model.setValue("hspm_chk-birthday", new Date());
        model.setValue("hspm_chk-remark", "ok");
        // A phone with a "+86-" prefix is accepted, and the org with a numeric id passes where
        // "x1" failed.
        model.setValue("hspm_chk-phone", "+86-13800000000");
        model.setValue("hspm_chk-peremail", "anna@x.com");
        model.setValue("hspm_chk-org", create("bos_org", "id", 5L));
        assertEquals("", service.checkIllegalInput(view, model, fields, new HashSet<>(), "across_entity"));
        // With remark null and the fourth constructor argument true, only the message below is
        // returned.
        model.setValue("hspm_chk-remark", null);
        assertEquals("请上传附件。", service.checkIllegalInput(view, model,
            Collections.singletonList(new DrawFormFieldDto("hspm_chk-remark", "备注", "TextProp", true, null, "hspm_chk")),
            new HashSet<>(), "across_entity"));
    }

    /**
     * Prefixes the field with "hspm_chk-", passes false as the fourth argument and names entity
     * hspm_chk.
     */
    private static DrawFormFieldDto dto(String field, String name, String type, String maxSize) {
        return new DrawFormFieldDto("hspm_chk-" + field, name, type, false, maxSize, "hspm_chk");
    }

    @Test
    public void onlyPkIdsThePageHandedOutAreAllowed() {
        // An id from the store counter, listed in the page cache under formidset.
        long handedOut = Store.nextId();
        StubView view = new StubView();
        view.getPageCache().put("formidset", "[" + handedOut + "]");
        // A result of true means the id is rejected; the listed id and 0L both pass.
        assertFalse(service.checkPkId(view, handedOut, "formidset"));
        assertFalse(service.checkPkId(view, 0L, "formidset"));
        // An unlisted id is rejected and posts the error notification.
        assertTrue(service.checkPkId(view, 5L, "formidset"));
        assertEquals("非法操作当前数据", view.getErrorNotifications().get(0));
        view.getFormShowParameter().setCustomParam("pkid", String.valueOf(handedOut));
        // Once the pkid custom parameter holds the listed id, 5L is no longer rejected.
        assertFalse(service.checkPkId(view, 5L, "formidset"));
        assertTrue(service.checkPkId(view, handedOut, "othercache"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cardPageIsSetUp() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("params", "{\"groupname\":\"联系信息\",\"groups\":[{\"fields\":[{\"number\":\"phone\","
            + "\"pnumber\":\"hrpi_percontact\"},{\"number\":\"peremail\",\"pnumber\":\"hrpi_percontact\"}]}]}");
        parameter.setCustomParam("type", "mainentry");
        service.buildUniqueParam(parameter, "hspm_card");
        // Called twice on the same parameter, yet the field number is prefixed only once.
        Map<String, Object> params = service.buildUniqueParam(parameter, "hspm_card");
        Map<String, Object> field = ((List<Map<String, Object>>) ((List<Map<String, Object>>) params.get("groups")).get(0)
            .get("fields")).get(1);
        // Each field number becomes its parent entity number, a dash and the field, with the bare
        // field kept in origfield.
        assertEquals("hrpi_percontact-peremail", field.get("number"));
        assertEquals("peremail", field.get("origfield"));
        assertEquals(params, service.getPageCustomParam(parameter, "hspm_card"));

        StubView main = new StubView().setFormShowParameter(parameter).setEntityId("hspm_card");
        // A mainentry page puts the group name into totalpanel and hides topflexpanelap; a dialog
        // page hides leftflexpanelap and colours the cancel button.
        service.setMainPageStyle(main);
        assertEquals("联系信息", main.getControlMetadata("totalpanel").get("text").toString());
        assertEquals(Boolean.FALSE, main.getVisible("topflexpanelap"));
        parameter.setCustomParam("type", "dialog");
        service.setMainPageStyle(main);
        assertEquals(Boolean.FALSE, main.getVisible("leftflexpanelap"));
        assertEquals("#212121", main.getControlMetadata("btncancel").get("fc"));

        HRDataBaseEdit plugin = new HRDataBaseEdit();
        main.addControl(new Button("edit")).addControl(new Button("btnsave")).addControl(new Button("btncancel"));
        // Registers the plugin as click listener of the page buttons, checked on btncancel.
        service.commonBtnReg(main, plugin);
        assertEquals(plugin, ((Button) main.getControl("btncancel")).getClickListeners().get(0));
        AttacheHandlerService.containFlex(main, "edit");
        try {
            // A missing container throws KDBizException whose message names the page entity.
            AttacheHandlerService.containFlex(main, "contentpanel");
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("hspm_card"));
        }

        FlexPanelAp panel = new FlexPanelAp();
        // The third padding argument lands in left; the empty margin top is left null and the
        // fifth border argument sets right.
        service.setPadding(panel, "1px", null, "2px", "");
        assertEquals("2px", ((Style) panel.createControl().get("style")).getPadding().getLeft());
        assertNull(service.setMargin(panel, "", "3px", null, null).getMargin().getTop());
        assertEquals("4px", service.setBorder(panel, null, null, null, "4px").getBorder().getRight());

        // faceimage with type "1010_S" yields the label shown; reverseimage with "1020_S" and an
        // unknown key give a false flag, while "9999" still yields a label.
        assertEquals("人像面", service.getCardCNByEN("faceimage", "x", "1010_S").item2);
        assertFalse(service.getCardCNByEN("reverseimage", "x", "1020_S").item1);
        assertEquals("证件反面", service.getCardCNByEN("reverseimage", "x", "9999").item2);
        assertFalse(service.getCardCNByEN("other", "x", "1010_S").item1);

        // A mutable map is needed because the first call rewrites the caption.
        Map<String, String> captions = new HashMap<>(Collections.singletonMap("isexistprobation", "是否存在试用期"));
        Map<String, Object> label = Collections.singletonMap("number", "isexistprobation");
        assertTrue(service.transferBoolType(new BeforeCreatVo(captions, Collections.singletonMap("isexistprobation", true), label)));
        // The second call on the already rewritten caption returns false.
        assertFalse(service.transferBoolType(new BeforeCreatVo(captions, Collections.singletonMap("isexistprobation", true), label)));
        assertEquals("是否存在试用期： 是", captions.get("isexistprobation"));
    }

    @Test
    public void fileRelationsCarryTheSuperiorsAndDepartmentChargePersons() {
        DynamicObject rd = save("haos_adminorghr", "name", "研发部");
        DynamicObject depemp = save("hrpi_depemp", "adminorg", rd);
        DynamicObject file = save("hspm_ermanfile", "person", save("hrpi_person", "name", "Anna"), "depemp", depemp,
            "iscurrentversion", "1", "businessstatus", "1");
        Map<String, Object> boss = new HashMap<>();
        boss.put("person.id", 9L);
        boss.put("superior.name", "Boss");
        // Superiors are answered keyed by depemp id and charge persons keyed by the admin org id.
        Remote.register("hrpi", "IHRPIWorkRoleService", "getDirectSuperiorByDepempId",
            a -> Collections.singletonMap(id(depemp), Collections.singletonList(boss)));
        Map<String, Object> charge = new HashMap<>();
        charge.put("person", 8L);
        charge.put("adminorg", id(rd));
        Remote.register("hrpi", "IHRPIChargeService", "queryChargeWithParentByOrgId",
            a -> Collections.singletonMap(id(rd), Collections.singletonList(charge)));
        FileRelationModel relations = service.getFileRelationInfo(id(file));
        assertEquals(1, relations.getSuperList().size());
        // The charge person's id 8 is returned under "id".
        assertEquals(8L, ((Map<?, ?>) relations.getDepChargeInfoList().get(0)).get("id"));
        // An unknown file id yields an empty superior list instead of an error.
        assertTrue(service.getFileRelationInfo(-1L).getSuperList().isEmpty());
    }
}
