/*
 * Drives the address and contact services from ServiceFactory through reads, inserts, updates,
 * imports and deletes over the in-memory store. It checks the stored hrpi rows, the sync flags and
 * the change records posted to the change queue. The store and queues are cleared before each
 * test, so the queue holds only the current test's messages and id 5 names no row.
 */
package kd.hr.hspm.business.domian.service.impl.infoclassify;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Queues;
import kd.bos.stub.Store;
import kd.hr.hspm.business.ServiceFactory;
import kd.hr.hspm.business.domian.service.infoclassify.IPeraddressService;
import kd.hr.hspm.business.domian.service.infoclassify.IPercontactService;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;

/** The address and contact services save through the person-info service and report their changes. */
public class InfoclassifyServicesTest {

    private static final String CHG_QUEUE = "hpfs_chgexternalrecord_queue";

    @Before
    public void setUp() {
        Store.clear();
        Queues.clear();
    }

    /** The change modes of the published change records, oldest first. */
    private static List<Object> chgModes() {
        // Each message is a JSON string; the mode is read from the first hrpi_peraddress entry of
        // the first dataRow element.
        return Arrays.asList(Queues.messages(CHG_QUEUE).stream().map(m -> JSON.parseObject((String) m)
            .getJSONArray("dataRow").getJSONObject(0).getJSONArray("hrpi_peraddress").getJSONObject(0).get("chgMode")).toArray());
    }

    @Test
    public void addressesAreReadAddedChangedImportedAndDeletedWithTheDefaultAddressSynced() {
        IPeraddressService service = ServiceFactory.getService(IPeraddressService.class);
        // the fields the version entity declares
        create("hrpi_peraddress", "person", 7L, "addresstype", 1010L, "addressinfo", "", "iscurrentversion", "1");
        DynamicObject home = save("hspm_peraddress", "person", 7L, "addresstype", 1010L, "addressinfo", "A",
            "iscurrentversion", "1");
        long formId = id(home);
        assertEquals("A", service.getPeraddressByPkId(formId).getString("addressinfo"));
        try {
            service.getPeraddressByPkId(5L);
            fail();
        } catch (KDBizException e) {
            assertEquals("数据不存在或已被删除。", e.getMessage());
        }

        HrpiServiceOperateResult added = service.insertPeraddress(home);
        // This is read after the insert, so it is the id the insert left on home, and the hrpi row
        // is found under it.
        long hrpiId = home.getLong("id");
        assertTrue(added.isSuccess() && added.isSyncFlag());
        assertEquals("A", Store.get("hrpi_peraddress", hrpiId).getString("addressinfo"));

        DynamicObject moved = create("hspm_peraddress", "person", 7L, "addresstype", 1010L, "addressinfo", "B",
            "iscurrentversion", "1");
        // Changing the address text from "A" to "B" requests a sync and is written to the stored
        // row.
        assertTrue(service.updatePeraddress(hrpiId, moved).isSyncFlag());
        assertEquals("B", Store.get("hrpi_peraddress", hrpiId).getString("addressinfo"));
        // the default address is as stored: no sync
        assertFalse(service.updatePeraddress(hrpiId, create("hspm_peraddress", "person", 7L, "addresstype", 1010L,
            "addressinfo", "B", "iscurrentversion", "1", "remark", "r")).isSyncFlag());

        DynamicObject office = create("hspm_peraddress", "person", 7L, "addresstype", 1020L, "addressinfo", "C");
        HrpiServiceOperateResult imported = service.saveImportPeraddress("new", new DynamicObject[] {office});
        assertTrue(imported.isSuccess() && !imported.isSyncFlag());
        assertEquals("C", Store.get("hrpi_peraddress", imported.getDataMapForIds().get(0)).getString("addressinfo"));

        HrpiServiceOperateResult deleted = service.deletePeraddress(Collections.singletonList(hrpiId));
        assertEquals(Collections.singletonList(7L), deleted.getSyncPersonIdList());
        assertNull(Store.get("hrpi_peraddress", hrpiId));
        // Five operations gave five messages, including the update without sync: "1" for the
        // insert and the import, "2" for both updates, and "3" for the delete.
        assertEquals(Arrays.asList("1", "2", "2", "1", "3"), chgModes());

        // Only ids of stored form records come back: formId stays and 5 is dropped.
        assertEquals(Collections.singletonList(formId), service.queryExistsIdByPkIdList(Arrays.asList(formId, 5L)));
    }

    @Test
    public void contactsAreReadChangedAndOverriddenByImport() {
        IPercontactService service = ServiceFactory.getService(IPercontactService.class);
        long formId = id(save("hspm_percontact", "person", 7L, "phone", "13800000000"));
        long hrpiId = id(save("hrpi_percontact", "person", 7L, "phone", "13800000000", "peremail", "x@b.cn",
            "iscurrentversion", "1"));
        assertEquals("13800000000", service.getPercontactByPkId(formId).getString("phone"));

        HrpiServiceOperateResult changed = service.updatePercontact(hrpiId, create("hspm_percontact", "person", 7L,
            "phone", "13900000000"));
        assertTrue(changed.isSuccess() && changed.isSyncFlag());
        assertEquals("13900000000", Store.get("hrpi_percontact", hrpiId).getString("phone"));

        DynamicObject row = create("hspm_percontact", "id", hrpiId, "person", 7L, "phone", "13900000000",
            "peremail", "a@b.cn");
        // The override import takes the email from the row, keeps the phone and requests a sync.
        assertTrue(service.saveImportPercontact("override", new DynamicObject[] {row}).isSyncFlag());
        DynamicObject stored = Store.get("hrpi_percontact", hrpiId);
        assertEquals("a@b.cn|13900000000", stored.getString("peremail") + "|" + stored.getString("phone"));
        try {
            // An override row whose id names no stored contact fails with the not-found message.
            service.saveImportPercontact("override", new DynamicObject[] {create("hspm_percontact", "id", 5L)});
            fail();
        } catch (KDBizException e) {
            assertEquals("数据不存在或已被删除。", e.getMessage());
        }

        // The unknown 5 is dropped and formId is kept.
        assertEquals(Collections.singletonList(formId), service.queryExistsIdByPkIdList(Arrays.asList(5L, formId)));
    }
}
