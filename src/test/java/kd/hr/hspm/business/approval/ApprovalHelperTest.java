/*
 * Exercises ApprovalHelper against an in-memory Store with remote calls answered by handlers
 * registered with Remote. The tests cover opening the change and audit record pages, building and
 * submitting an info approval bill from edits cached on the page, and resubmitting a rejected
 * bill. They also cover deleting new data that never reached a bill, toggling the submit controls,
 * and withdrawing a bill. Each test starts from setUp's person, file and contact row, and from a
 * view prepared by view(), whose page cache holds the person id and the CNF layout. tearDown
 * removes the handlers and the stored rows.
 */
package kd.hr.hspm.business.approval;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Remote;
import kd.bos.stub.Store;
import kd.bos.stub.StubView;

public class ApprovalHelperTest {

    /**
     * Page layout cached as "cnfjson": a header with the field headsculpture and two main groups.
     * Group 联系信息 has target key 1001 and holds hrpi_percontact.phone; group 教育经历 has target key
     * 1002 and holds hrpi_pereduexp.school. The submit test expects 联系信息 on the bill rows and in
     * the confirmation text.
     */
    private static final String CNF = "{headentity:[{number:'headsculpture',name:'头像'}],mainentry:["
        + "{groupname:'联系信息',targetkey:'1001',groups:[{gname:'联系',fields:[{pnumber:'hrpi_percontact',number:'phone',"
        + "displayname:'手机',type:'24'}]}]},{groupname:'教育经历',targetkey:'1002',groups:[{gname:'教育',fields:["
        + "{pnumber:'hrpi_pereduexp',number:'school',displayname:'学校',type:'24'}]}]}]}";

    /**
     * Arguments of each WorkflowService.withdraw call, recorded by the handler registered in
     * setUp, so the withdraw test can count the calls.
     */
    private final List<Object[]> withdrawn = new ArrayList<>();
    /**
     * Read by the checkPermission handler on every call: true answers 1 and false answers 0. One
     * test sets it to false to reach the denied path.
     */
    private boolean permitted = true;
    private DynamicObject person;
    /**
     * Id of the contact row that every cached edit and every bill row below points at.
     */
    private long contactId;

    @Before
    public void setUp() {
        // Starts from an empty store so rows and ids from an earlier test cannot show up in this
        // test's queries.
        Store.clear();
        Remote.register("bos", "PermissionService", "checkPermission", a -> permitted ? 1 : 0);
        Remote.register("bos", "WorkflowService", "withdraw", a -> withdrawn.add(a));
        person = save("hrpi_person", "name", "Anna");
        // The person's current file (iscurrentversion "1", businessstatus "1") links a primary
        // position relation, an employee and a company employee. The submit test later reads that
        // employee's id back from the saved bill.
        save("hspm_ermanfile", "person", person, "businessstatus", "1", "iscurrentversion", "1",
            "empposrel", save("hrpi_empposorgrel", "isprimary", true), "employee", save("hrpi_employee", "number", "E1"),
            "cmpemp", save("hrpi_cmpemp", "number", "C1"));
        // The contact's phone starts as "1"; the edits below change it to "2" or "3".
        contactId = id(save("hrpi_percontact", "phone", "1"));
    }

    @After
    public void tearDown() {
        // OperationService.submit is removed here as well, so a test that stops between its own
        // register and unregister calls does not leave the failing handler for the next test.
        Remote.unregister("bos", "PermissionService", "checkPermission");
        Remote.unregister("bos", "WorkflowService", "withdraw");
        Remote.unregister("bos", "OperationService", "submit");
        Store.clear();
    }

    /**
     * Sets the page id "home" and the entity hspm_ermanfile_pdv, and caches the person id and CNF.
     * It returns the same view, so a StubView or a MobileFormView can be prepared in one call. The
     * page id reappears in the change record page id asserted later: "home" + "hspm_changerecord"
     * + person id.
     */
    private StubView view(StubView view) {
        view.setPageId("home").setEntityId("hspm_ermanfile_pdv");
        view.getPageCache().put("personId", String.valueOf(id(person)));
        view.getPageCache().put("cnfjson", CNF);
        return view;
    }

    /**
     * One cached edit in the shape the page keeps: entity, field, data id, whether the data row is
     * new, the new value and the group number. The old value is always "1", the contact's starting
     * phone.
     */
    private static Map<String, Object> edit(String entity, String field, long dataId, boolean isNew, String value,
                                            String group) {
        Map<String, Object> edit = new HashMap<>();
        edit.put("entityName", entity);
        edit.put("fieldname", field);
        edit.put("dataid", dataId);
        edit.put("isnew", isNew);
        edit.put("oldvalue", "1");
        edit.put("newvalue", value);
        edit.put("groupnumber", group);
        return edit;
    }

    private static void cache(StubView view, String group, Map<?, ?>... edits) {
        // Stores the edits as a JSON array under "<group>-entrycache". Calling it again for the
        // same group replaces the earlier edits, which is how the rejected-bill tests move the
        // phone from "2" to "3".
        view.getPageCache().put(group + "-entrycache", JSON.toJSONString(Arrays.asList(edits)));
    }

    /**
     * Saves an hspm_infoapproval bill with the given status and one row that sets contactId's
     * phone to value. The row's status field takes the rejected flag, with reason 号码不对 and group
     * 1001 / 联系信息; rejectrecord starts false.
     */
    private DynamicObject bill(String status, boolean rejected, String value) {
        DynamicObject bill = create("hspm_infoapproval", "person", person, "billstatus", status, "rejectrecord", false);
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("entityname", "hrpi_percontact");
        row.set("fieldname", "phone");
        row.set("dataid", contactId);
        row.set("isnew", false);
        row.set("newvalue", value);
        row.set("status", rejected);
        row.set("reason", "号码不对");
        row.set("firstgroupnum", "1001");
        row.set("firstgroup", "联系信息");
        return Store.save(bill);
    }

    private static String lastConfirm(StubView view) {
        // Text of the most recent confirmation on the view; it throws if none was shown.
        return (String) view.getConfirms().get(view.getConfirms().size() - 1)[0];
    }

    @Test
    public void viewChangeRecordAndAuditRecordOpenPagesWhenPermitted() {
        StubView view = view(new StubView());
        ApprovalHelper.viewChangeRecord(view);
        ApprovalHelper.viewAuditRecord(view);
        // With permission granted, both pages open: first the change record form, whose page id
        // joins the page id, the form id and the person id, then the audit record list, whose
        // first filter matches a bill of this person.
        FormShowParameter changeRecord = view.getShownForms().get(0);
        assertEquals("hspm_changerecord", changeRecord.getFormId());
        assertEquals("homehspm_changerecord" + id(person), changeRecord.getPageId());
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(1);
        assertEquals("hspm_infoapproval", list.getBillFormId());
        QFilter filter = list.getListFilterParameter().getQFilters().get(0);
        assertTrue(filter.test(create("hspm_infoapproval", "person", person)));

        // With permission denied, each call shows one error notification and no page opens.
        permitted = false;
        StubView denied = view(new StubView());
        ApprovalHelper.viewChangeRecord(denied);
        ApprovalHelper.viewAuditRecord(denied);
        assertEquals(2, denied.getErrorNotifications().size());
        assertTrue(denied.getShownForms().isEmpty());
        // Mobile pages open without a permission check.
        StubView mobile = view(new MobileFormView());
        ApprovalHelper.viewChangeRecord(mobile);
        assertEquals("hspm_changerecordmob", mobile.getShownForms().get(0).getFormId());
    }

    @Test
    public void submitBuildsTheBillFromTheCacheAfterConfirmation() {
        StubView view = view(new StubView());
        // Two groups are cached, the header group "0000" editing headsculpture and 联系信息 editing
        // the phone, so the confirmation names both, with the header shown as 档案头部 first.
        cache(view, "0000", edit("hrpi_person", "headsculpture", id(person), false, "b.png", "0000"));
        cache(view, "联系信息", edit("hrpi_percontact", "phone", contactId, false, "2", "1001"));
        assertTrue(ApprovalHelper.existAuditInfo(view));
        IFormPlugin plugin = new IFormPlugin() {
        };
        // submitConfirm only asks: the OKCancel confirmation carries a listener whose callback id
        // is ApprovalSubmitCallBack. The test then calls submit itself to create the bill.
        ApprovalHelper.submitConfirm(view, plugin);
        Object[] confirm = view.getConfirms().get(0);
        assertEquals("需审核信息组：档案头部、联系信息", confirm[0]);
        assertEquals(MessageBoxOptions.OKCancel, confirm[1]);
        assertEquals("ApprovalSubmitCallBack", ((ConfirmCallBackListener) confirm[2]).getCallBackId());

        ApprovalHelper.submit(view);
        assertEquals("提交成功", view.getSuccessNotifications().get(0));
        // The saved bill is in process with status "B". Its rows follow the cached groups: the
        // header row gets field type "27" and group 档案头部, and the phone row gets group 联系信息 and a
        // secondgroup of a single space.
        DynamicObject bill = ApprovalHelper.getInProcessWorkFlowBill(id(person));
        assertEquals("B", bill.getString("billstatus"));
        List<DynamicObject> rows = bill.getDynamicObjectCollection("entryentity");
        assertEquals("27", rows.get(0).getString("fieldtype"));
        assertEquals("档案头部", rows.get(0).getString("firstgroup"));
        assertEquals("phone", rows.get(1).getString("fieldname"));
        assertEquals("联系信息", rows.get(1).getString("firstgroup"));
        assertEquals(" ", rows.get(1).getString("secondgroup"));
        // The employee on the bill is the one linked from the person's file in setUp.
        assertEquals(id(Store.query("hrpi_employee", null).get(0)),
            Store.get("hspm_infoapproval", bill.getPkValue()).getLong("employee"));

        // A bill in process blocks a new submission.
        assertFalse(ApprovalHelper.existAuditInfo(view));
        ApprovalHelper.submitConfirm(view, plugin);
        assertEquals("该审批单据已在审批流程中，暂时无法提交该审批单。", lastConfirm(view));
        // A view with no cached edits gets the no-information message instead of a submit
        // confirmation.
        StubView empty = view(new StubView());
        ApprovalHelper.submitConfirm(empty, plugin);
        assertEquals("暂无需要审核的信息。", lastConfirm(empty));
    }

    @Test
    public void aRejectedBillIsResubmittedOnlyAfterTheRejectedFieldsChange() {
        // A rejected bill (status "G") whose only row sets the phone to "2".
        DynamicObject bill = bill("G", true, "2");
        StubView view = view(new MobileFormView());
        // Caching the same value "2" counts as no change to the rejected field: existAuditInfo is
        // false, and submit answers with a confirmation that names the unchanged rejected group.
        cache(view, "联系信息", edit("hrpi_percontact", "phone", contactId, false, "2", "1001"));
        assertFalse(ApprovalHelper.existAuditInfo(view));
        ApprovalHelper.submit(view);
        assertTrue(lastConfirm(view).endsWith("未修改的驳回信息组字段：联系信息"));

        // Changing the value to "3" makes the cached edit count as a change.
        cache(view, "联系信息", edit("hrpi_percontact", "phone", contactId, false, "3", "1001"));
        assertTrue(ApprovalHelper.existAuditInfo(view));
        // The registered OperationService.submit returns one error, and the message shown is 提交失败,
        // a CRLF, then that error text.
        Remote.register("bos", "OperationService", "submit", a -> {
            OperationResult result = new OperationResult();
            result.getAllErrorOrValidateInfo().add(new OperateErrorInfo("审批流未启动"));
            return result;
        });
        ApprovalHelper.submit(view);
        assertEquals("提交失败\r\n审批流未启动", lastConfirm(view));
        Remote.unregister("bos", "OperationService", "submit");

        // With the handler removed, submit succeeds. The success form opens, the page cache keeps
        // the bill id under "submitVerson", and the same bill is updated: its row now holds "3"
        // and still has status true and the reason.
        ApprovalHelper.submit(view);
        assertEquals("hspm_approvalsuccess", view.getShownForms().get(0).getFormId());
        assertEquals(String.valueOf(id(bill)), view.getPageCache().get("submitVerson"));
        DynamicObject row = Store.get("hspm_infoapproval", id(bill)).getDynamicObjectCollection("entryentity").get(0);
        assertEquals("3", row.getString("newvalue"));
        assertTrue(row.getBoolean("status"));
        assertEquals("号码不对", row.getString("reason"));
    }

    @Test
    public void delCacheDataDeletesOnlyNewDataNotOnTheBill() {
        // submitted is a new contact row referenced by a bill row marked new; contactId is also
        // marked new in the cache but appears on no bill.
        long submitted = id(save("hrpi_percontact", "phone", "5"));
        DynamicObject bill = bill("B", false, "5");
        bill.getDynamicObjectCollection("entryentity").get(0).set("dataid", submitted);
        bill.getDynamicObjectCollection("entryentity").get(0).set("isnew", true);
        Store.save(bill);
        StubView view = view(new StubView());
        cache(view, "联系信息", edit("hrpi_percontact", "phone", contactId, true, "2", "1001"),
            edit("hrpi_percontact", "phone", submitted, true, "5", "1001"));
        // Only the cached new row that no bill references is deleted; the row the bill points at
        // survives.
        ApprovalHelper.delCacheData(view);
        assertNull(Store.get("hrpi_percontact", contactId));
        assertNotNull(Store.get("hrpi_percontact", submitted));
    }

    @Test
    public void submitButtonFollowsTheCacheAndTheBill() {
        StubView view = view(new StubView());
        // With no cached edits the submit button is hidden; one cached edit shows it.
        ApprovalHelper.handleSubmitButtonVisible(view);
        assertFalse(view.getVisible("submit"));
        cache(view, "联系信息", edit("hrpi_percontact", "phone", contactId, false, "2", "1001"));
        ApprovalHelper.handleSubmitButtonVisible(view);
        assertTrue(view.getVisible("submit"));
        // A remembered bill that is gone: the cache is stale and cleared.
        view.getPageCache().put("submitVerson", "1");
        ApprovalHelper.handleSubmitButtonVisible(view);
        assertFalse(view.getVisible("submit"));
        assertNull(view.getPageCache().get("联系信息-entrycache"));

        // On mobile, a rejected bill hides both toolbar and blankflex while the cached phone
        // equals the rejected value "2". Both show once the value changes to "3".
        DynamicObject bill = bill("G", true, "2");
        StubView mobile = view(new MobileFormView());
        cache(mobile, "联系信息", edit("hrpi_percontact", "phone", contactId, false, "2", "1001"));
        ApprovalHelper.handleSubmitButtonVisible(mobile);
        assertFalse(mobile.getVisible("toolbar") || mobile.getVisible("blankflex"));
        // The rejected field was changed.
        cache(mobile, "联系信息", edit("hrpi_percontact", "phone", contactId, false, "3", "1001"));
        ApprovalHelper.handleSubmitButtonVisible(mobile);
        assertTrue(mobile.getVisible("toolbar") && mobile.getVisible("blankflex"));
        // With the bill id remembered, isNotPasss is true for the rejected group 1001 and false
        // for 1002, which has no rejected row. A null view also gives false.
        mobile.getPageCache().put("submitVerson", String.valueOf(id(bill)));
        assertTrue(ApprovalHelper.isNotPasss(mobile, "1001"));
        assertFalse(ApprovalHelper.isNotPasss(mobile, "1002"));
        assertFalse(ApprovalHelper.isNotPasss(null, "1001"));

        // Setting the listener starts the bar with exactly one listener and puts an intervalTime
        // of 3000 into the bar's control metadata.
        ProgressBar bar = new ProgressBar("progressbar");
        ApprovalHelper.setSubmitButtonVisibleListener(view.addControl(bar), new ProgresssListener() {
        });
        assertTrue(bar.isStarted() && bar.getListeners().size() == 1);
        assertEquals(3000, view.getControlMetadata("progressbar").get("intervalTime"));
        // The button name map is keyed by int: 2 gives 返回编辑 and 6 gives 直接退出.
        assertEquals("返回编辑", ApprovalHelper.getChangeBtnNameMaps().get(2));
        assertEquals("直接退出", ApprovalHelper.getChangeBtnNameMaps().get(6));
    }

    @Test
    public void widthDrawWithdrawsAndDeletesTheBill() {
        // An in-process bill (status "B", rejectrecord false) can be withdrawn. widthDraw calls
        // WorkflowService.withdraw once, deletes the bill, and answers true with 撤销成功.
        DynamicObject bill = bill("B", false, "2");
        assertTrue(ApprovalHelper.isCanWithDraw(bill));
        Tuple<Boolean, String> result = ApprovalHelper.widthDraw(bill);
        assertTrue(result.item1);
        assertEquals("撤销成功", result.item2);
        assertEquals(1, withdrawn.size());
        assertNull(Store.get("hspm_infoapproval", id(bill)));
        // The bill is gone, so the delete fails.
        assertFalse(ApprovalHelper.widthDraw(bill).item1);
        // A null bill answers false with the message "bill is null".
        assertEquals("bill is null", ApprovalHelper.widthDraw(null).item2);
        // rejectrecord set to true, status "C", or a null bill each make isCanWithDraw false.
        bill.set("rejectrecord", true);
        assertFalse(ApprovalHelper.isCanWithDraw(bill));
        assertFalse(ApprovalHelper.isCanWithDraw(create("hspm_infoapproval", "billstatus", "C")));
        assertFalse(ApprovalHelper.isCanWithDraw(null));
    }
}
