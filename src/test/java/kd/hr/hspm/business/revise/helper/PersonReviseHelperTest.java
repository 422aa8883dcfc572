/*
 * Tests the static helpers that `PersonReviseHelper` offers to revise forms. They cover a
 * per-person lock, a flag kept in the parent view's page cache, insert-or-touch of a revise
 * record, display text by property kind, and abstracts fetched from a remote service. They also
 * check that `ReviseExtHelper` joins the delete checks of registered extensions. `tearDown` clears
 * the store, every extension on `EXT_POINT` and the abstract stub, so each test starts empty.
 */
package kd.hr.hspm.business.revise.helper;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.date;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.stub.Remote;
import kd.bos.stub.Store;
import kd.bos.stub.StubView;
import kd.hr.hspm.business.revise.ext.helper.ReviseExtHelper;
import kd.sdk.hr.hspm.formplugin.revise.IPersonReviseExtend;

public class PersonReviseHelperTest {

    /**
     * Extension point that the delete-check test registers its lambdas on. Clearing it in
     * `tearDown` keeps `getExtReviseImpl` returning "" in other runs.
     */
    private static final String EXT_POINT = "kd.hr.hspm.formplugin.web.revise.PersonReviseDetailEdit.getValidateDelete";

    @After
    public void tearDown() {
        Store.clear();
        PluginProxy.unregisterAll(EXT_POINT);
        Remote.unregister("hrpi", "IHRPIReviseLogService", "queryAbstractByIdList");
    }

    @Test
    public void onePersonIsRevisedByOneOperationAtATime() {
        BeforeDoOperationEventArgs first = new BeforeDoOperationEventArgs();
        // An empty string means the lock was taken. A second call for the same person and entity
        // gets a non-empty message and cancels only its own event args.
        assertEquals("", PersonReviseHelper.doMutex(first, 7L, "hrpi_empposorgrel"));
        BeforeDoOperationEventArgs second = new BeforeDoOperationEventArgs();
        assertFalse(PersonReviseHelper.doMutex(second, 7L, "hrpi_empposorgrel").isEmpty());
        assertTrue(second.isCancel() && !first.isCancel());
        PersonReviseHelper.releaseMutex("hrpi_empposorgrel", 7L);
        assertEquals("", PersonReviseHelper.doMutex(new BeforeDoOperationEventArgs(), 7L, "hrpi_empposorgrel"));
        // Released again so the lock does not carry into other tests.
        PersonReviseHelper.releaseMutex("hrpi_empposorgrel", 7L);
    }

    @Test
    public void parentViewCarriesTheNewBoFlagUntilRemoved() {
        StubView parent = new StubView();
        StubView view = new StubView().setParentView(parent);
        PersonReviseHelper.putNewBoFlagCacheToParentView(view);
        // The flag is stored as "revisenewbo" under the "fromOperation" key of the parent page
        // cache, and it is removed again below.
        assertEquals("revisenewbo", parent.getPageCache().get("fromOperation"));
        PersonReviseHelper.removeNewBoFlagCacheToParentView(view);
        assertNull(parent.getPageCache().get("fromOperation"));
    }

    @Test
    public void reviseRecordIsInsertedOnceThenOnlyTouched() {
        OperateOption option = OperateOption.create();
        option.setVariableValue("reviserecordid", "3000000001");
        option.setVariableValue("personid", "42");
        option.setVariableValue("entityname", "hrpi_empposorgrel");
        // The first save inserts a record whose id, person and `revisenumber` come from the option
        // variables. Here the id is 3000000001, the string "42" becomes 42L, and `revisenumber` is
        // the entity name.
        PersonReviseHelper.saveReviseRecordDyn(option);
        DynamicObject record = Store.get("hrpi_reviserecord", 3000000001L);
        assertEquals("hrpi_empposorgrel", record.get("revisenumber"));
        assertEquals(42L, record.get("person"));

        long user = RequestContext.get().getCurrUserId();
        // Switching the current user shows that the second save updates `modifier` to 99.
        // `revisenumber` keeps the first entity name even though "entityname" changed, so an
        // existing record is only touched. The user is restored afterwards.
        RequestContext.get().setCurrUserId(99L);
        option.setVariableValue("entityname", "hrpi_empentrel");
        PersonReviseHelper.saveReviseRecordDyn(option);
        RequestContext.get().setCurrUserId(user);
        record = Store.get("hrpi_reviserecord", 3000000001L);
        assertEquals(99L, record.get("modifier"));
        assertEquals("hrpi_empposorgrel", record.get("revisenumber"));
    }

    @Test
    public void displayTextFollowsThePropertyKind() {
        DynamicObject row = create("hrpi_empposorgrel", "apositiontype", "1", "adminorg",
            save("haos_adminorghr", "name", new LocaleString("研发部")), "isprimary", Boolean.TRUE, "weight",
            new BigDecimal("12.345"), "headcount", new BigDecimal("100"), "bonus", null, "startdate", date(2021, 3, 4));
        // The combo maps the stored value "1" to its caption.
        ComboProp combo = new ComboProp("apositiontype", Collections.singletonList(new ValueMapItem("1", new LocaleString("岗位"))));
        assertEquals("岗位", PersonReviseHelper.getDisplayValueByProp(row, combo));
        assertEquals("研发部", PersonReviseHelper.getDisplayValueByProp(row, new BasedataProp("adminorg")));
        assertEquals("是", PersonReviseHelper.getDisplayValueByProp(row, new BooleanProp("isprimary")));
        // 12.345 is expected as "12.3", 100 as "100" with no decimals, and a null decimal as null.
        assertEquals("12.3", PersonReviseHelper.getDisplayValueByProp(row, new DecimalProp("weight")));
        assertEquals("100", PersonReviseHelper.getDisplayValueByProp(row, new DecimalProp("headcount")));
        assertNull(PersonReviseHelper.getDisplayValueByProp(row, new DecimalProp("bonus")));
        // Dates are expected in year-month-day form, and a property missing from the row gives
        // null.
        assertEquals("2021-03-04", PersonReviseHelper.getDisplayValueByProp(row, new DateProp("startdate")));
        assertNull(PersonReviseHelper.getDisplayValueByProp(row, new DateProp("enddate")));
    }

    @Test
    public void reviseLogAbstractsComeFromThePersonInfoService() {
        // The stub keys its answer by the first id in `args[1]` and builds the text from
        // `args[0]`. The expected string therefore shows that the entity name is passed first and
        // the id list second.
        Remote.register("hrpi", "IHRPIReviseLogService", "queryAbstractByIdList",
            args -> Collections.singletonMap(((List<?>) args[1]).get(0), args[0] + " 摘要"));
        assertEquals("hspm_revempposlog 摘要",
            PersonReviseHelper.queryAbstractByIdList("hspm_revempposlog", Arrays.asList(5L)).get(5L));
    }

    @Test
    public void deleteChecksOfExtensionsAreJoined() {
        assertEquals("", ReviseExtHelper.getExtReviseImpl());
        // Three extensions return text in turn. The result joins them in registration order, and
        // the empty one adds nothing.
        PluginProxy.register(EXT_POINT, (IPersonReviseExtend) () -> "已发起异动，");
        PluginProxy.register(EXT_POINT, (IPersonReviseExtend) () -> "");
        PluginProxy.register(EXT_POINT, (IPersonReviseExtend) () -> "不能删除。");
        assertEquals("已发起异动，不能删除。", ReviseExtHelper.getExtReviseImpl());
    }
}
