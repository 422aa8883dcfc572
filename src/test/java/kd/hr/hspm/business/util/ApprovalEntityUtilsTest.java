/*
 * Tests helpers that move approval bill entry rows into a page cache, clean up draft data after an
 * entry is deleted, and group entry rows of one record. Bills are built in memory with create and
 * saved explicitly when a test needs them stored. Page caches and controls live on StubView.
 * tearDown empties the Store.
 */
package kd.hr.hspm.business.util;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Label;
import kd.bos.stub.Store;
import kd.bos.stub.StubView;

public class ApprovalEntityUtilsTest {

    @After
    public void tearDown() {
        Store.clear();
    }

    /**
     * Adds one entry row for a phone field with a fixed group name, status true and a fixed
     * reason, which later shows as the not-passed text.
     */
    private static DynamicObject row(DynamicObject bill, String group, String entity, long dataId, boolean isNew,
                                     String fieldType) {
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("firstgroupnum", group);
        row.set("firstgroup", "联系信息");
        row.set("entityname", entity);
        row.set("fieldname", "phone");
        row.set("dataid", dataId);
        row.set("isnew", isNew);
        row.set("fieldtype", fieldType);
        row.set("status", true);
        row.set("reason", "头像不清晰");
        return row;
    }

    @Test
    public void initCacheFromEntryLoadsThePendingBillIntoThePageCache() {
        DynamicObject person = save("hrpi_person", "name", "Anna");
        // The bill is in status "G" and belongs to the person whose id is put into the page cache
        // below.
        DynamicObject bill = create("hspm_infoapproval", "person", person, "billstatus", "G");
        row(bill, "1001", "hrpi_percontact", Store.nextId(), false, "24");
        row(bill, "1001", "hrpi_percontact", Store.nextId(), true, "24");
        row(bill, "0000", "hrpi_person", id(person), false, "27");
        Store.save(bill);
        StubView view = new StubView().setEntityId("hspm_ermanfile_mob");
        view.addControl(new Label("notpassinfo"));
        view.getPageCache().put("personId", String.valueOf(id(person)));
        // The config maps group 1001 to a group name, and the cache key uses that name, not the
        // entry's own firstgroup; group 0000 has no mapping and is keyed by its number.
        Map<String, Object> config = Collections.singletonMap("mainentry",
            Collections.singletonList(JSON.parseObject("{targetkey:'1001',groupname:'联系方式'}")));
        ApprovalEntityUtils.initCacheFromEntry(view, config);
        // Both contact rows, the existing and the new one, land in the mapped group's cache.
        assertEquals(2, JSON.parseArray(view.getPageCache().get("联系方式-entrycache")).size());
        // Loading again adds nothing twice.
        ApprovalEntityUtils.initCacheFromEntry(view, config);
        assertEquals(2, JSON.parseArray(view.getPageCache().get("联系方式-entrycache")).size());
        assertEquals(1, JSON.parseArray(view.getPageCache().get("0000-entrycache")).size());
        // The bill id is kept as the submitted version, and the tips panel and the reason label
        // are shown for the not-passed entries.
        assertEquals(String.valueOf(id(bill)), view.getPageCache().get("submitVerson"));
        assertTrue(view.getVisible("headtipspanel"));
        assertEquals("头像不清晰", view.<Label>getControl("notpassinfo").getText());
    }

    @Test
    public void dealDataAfterDeleteEntryDeletesNewDataStillUnsubmitted() {
        // Drafts have datastatus "-3" and use their own id as boid, which the delete call looks
        // for.
        DynamicObject draft = save("hrpi_percontact", "datastatus", "-3");
        draft.set("boid", id(draft));
        Store.save(draft);
        DynamicObject other = save("hrpi_percontact", "datastatus", "-3");
        other.set("boid", id(other));
        Store.save(other);
        DynamicObject effective = save("hrpi_percontact", "datastatus", "1");
        effective.set("boid", id(effective));
        Store.save(effective);
        DynamicObject bill = create("hspm_infoapproval");
        row(bill, "1001", "hrpi_percontact", id(draft), true, "24");
        row(bill, "1001", "hrpi_percontact", id(other), true, "24");
        row(bill, "1001", "hrpi_percontact", id(effective), true, "24");

        // Id 0 without the flag deletes nothing; a draft's id deletes only that draft; id 0 with
        // the flag set deletes the remaining drafts but leaves the effective row, although its
        // entry is also new.
        ApprovalEntityUtils.dealDataAfterDeleteEntry(null, bill, 0L, false);
        assertNotNull(Store.get("hrpi_percontact", id(draft)));
        ApprovalEntityUtils.dealDataAfterDeleteEntry(null, bill, id(draft), false);
        assertNull(Store.get("hrpi_percontact", id(draft)));
        assertNotNull(Store.get("hrpi_percontact", id(other)));
        ApprovalEntityUtils.dealDataAfterDeleteEntry(null, bill, 0L, true);
        assertNull(Store.get("hrpi_percontact", id(other)));
        assertNotNull(Store.get("hrpi_percontact", id(effective)));
    }

    @Test
    public void infoGroupApprovalUtilGroupsNewTextRowsOfOneRecord() {
        DynamicObject bill = create("hspm_infoapproval");
        long dataId = Store.nextId();
        DynamicObject text = row(bill, "1001", "hrpi_percontact", dataId, true, "24");
        DynamicObject text2 = row(bill, "1001", "hrpi_percontact", dataId, true, "23");
        DynamicObject picture = row(bill, "1001", "hrpi_percontact", dataId, true, "27");
        DynamicObject attachment = row(bill, "1001", "hrpi_percontact", dataId, false, "28");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        // findDynamicObjects looks rows up by entry id, so every row gets one first.
        for (DynamicObject row : rows) {
            row.set("id", Store.nextId());
        }
        // Both new text rows of one record (field types 24 and 23) are returned together, while
        // the picture row (27) stands alone.
        assertEquals(Arrays.asList(text, text2), InfoGroupApprovalUtil.findDynamicObjects(rows, id(text)));
        assertEquals(Collections.singletonList(picture), InfoGroupApprovalUtil.findDynamicObjects(rows, id(picture)));
        // Field type 28 counts as an attachment, not as text.
        assertTrue(InfoGroupApprovalUtil.isAttach(attachment) && !InfoGroupApprovalUtil.isText(attachment));
        try {
            InfoGroupApprovalUtil.findDynamicObjects(rows, 1L);
            fail();
        } catch (KDBizException expected) {
            assertEquals("data exception", expected.getMessage());
        }
        // true gives the not-passed result, and null the passed one.
        assertEquals("不通过", InfoGroupApprovalUtil.getAuditResult(true));
        assertEquals("通过", InfoGroupApprovalUtil.getAuditResult(null));
    }
}
