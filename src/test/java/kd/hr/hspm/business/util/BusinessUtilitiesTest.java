/*
 * Tests single helpers of the utility classes: picture-to-attachment conversion, the OCR switch,
 * multilingual name comparison, id generation for changed rows, temporary download links, birthday
 * checks and date limits, head-photo change collection, and certificate lookup. The @After method
 * resets the OCR parameter of org 100, the request's org id and the Store, since the tests change
 * all three.
 */
package kd.hr.hspm.business.util;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.google.common.io.ByteStreams;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.field.DateEdit;
import kd.bos.stub.Store;
import kd.bos.stub.StubModel;
import kd.bos.stub.StubView;
import kd.hr.hpfs.business.utils.AppParamUtil;
import kd.hr.hpfs.common.enums.AppParamEnum;
import kd.hr.hspm.common.constants.utils.HspmDateUtils;

public class BusinessUtilitiesTest {

    @After
    public void clear() {
        AppParamUtil.setAppParam(AppParamEnum.COMMON, 100L, "hspmisocr", null);
        RequestContext.get().setOrgId(0L);
        Store.clear();
    }

    @Test
    public void pictureBecomesOneAttachmentPanelEntryWithATempCopy() throws Exception {
        FileServiceFactory.getImageFileService().upload("photo/2023/head.png", new byte[] {1, 2, 3});
        // The single entry takes name and type from the last path segment, size as the byte count
        // in text ("3"), and a url that is a temp-file cache key holding the same three bytes.
        List<Map<String, Object>> entries = AttachmentUtil.changePicToAttachment("photo/2023/head.png", "hspm_ermanfile");
        assertEquals(1, entries.size());
        Map<String, Object> entry = entries.get(0);
        assertEquals("head.png", entry.get("name"));
        assertEquals("png", entry.get("type"));
        assertEquals("3", entry.get("size"));
        assertEquals("hspm_ermanfile", entry.get("entityNum"));
        assertEquals(entry.get("url") + "&preview=true", entry.get("previewurl"));
        assertArrayEquals(new byte[] {1, 2, 3}, ByteStreams.toByteArray(
            CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream((String) entry.get("url"))));
    }

    @Test
    public void ocrIsOnOnlyForABooleanTrueOfTheCurrentOrg() {
        RequestContext.get().setOrgId(100L);
        assertFalse(HpfsParamUtil.isOpenOcr());
        // The string "true" does not switch OCR on; only a Boolean TRUE does, and only for org
        // 100, the request's current org.
        AppParamUtil.setAppParam(AppParamEnum.COMMON, 100L, "hspmisocr", "true");
        assertFalse(HpfsParamUtil.isOpenOcr());
        AppParamUtil.setAppParam(AppParamEnum.COMMON, 100L, "hspmisocr", Boolean.TRUE);
        assertTrue(HpfsParamUtil.isOpenOcr());
        RequestContext.get().setOrgId(200L);
        assertFalse(HpfsParamUtil.isOpenOcr());
    }

    @Test
    public void aNameEqualsTheOldOneInTheSameLanguageIgnoringCase() {
        Map<String, String> names = new HashMap<>();
        names.put("zh_CN", "张三");
        names.put("en_US", "Tom");
        LocaleString old = LocaleString.fromMap(names);
        // Matching needs the same language key; case is ignored, an empty value for a language the
        // old name lacks is no match, and a null map is none.
        assertTrue(LocaleStringUtil.existEquals(Collections.singletonMap("en_US", "TOM"), old));
        assertFalse(LocaleStringUtil.existEquals(Collections.singletonMap("zh_CN", "Tom"), old));
        assertFalse(LocaleStringUtil.existEquals(Collections.singletonMap("zh_TW", ""), old));
        assertFalse(LocaleStringUtil.existEquals(null, old));
    }

    @Test
    public void changedRowsGiveTheirBusinessIdsAndNewRowsGetIds() {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(create("hrpi_perhobby", "boid", 5L, "id", 6L));
        rows.add(create("hrpi_perhobby", "id", 0L));
        rows.add(create("hrpi_perhobby", "id", 7L));
        // Only the row with a boid contributes it; a row with id 0 gets a new positive id, id 7 is
        // kept, and a null map gives an empty set.
        Set<Long> boIds = BusinessUtils.getUpdateBoIdGenPkId(Collections.singletonMap("hrpi_perhobby", rows), true);
        assertEquals(Collections.singleton(5L), boIds);
        assertTrue(rows.get(1).getLong("id") > 0L);
        assertEquals(7L, rows.get(2).getLong("id"));
        assertTrue(BusinessUtils.getUpdateBoIdGenPkId(null, true).isEmpty());
    }

    @Test
    public void downloadLinkIsCopiedToATempUrlAndNeedsItsPath() {
        FileServiceFactory.getAttachmentFileService().upload("att/a b.pdf", new byte[] {4});
        Map<String, Object> attachment = new HashMap<>();
        // The path parameter is form-encoded: %2F decodes to "/" and + to a space, naming the
        // uploaded "att/a b.pdf".
        attachment.put("url", "files/download.do?path=att%2Fa+b.pdf");
        attachment.put("name", "a b.pdf");
        Map<String, Object> entry = BusinessUtils.getTempUrl("hrpi_person", attachment).get(0);
        assertTrue(((String) entry.get("url")).contains("download.do"));
        assertEquals("attachmentpanelap_std", entry.get("fattachmentpanel"));
        assertTrue(Long.parseLong((String) entry.get("uid")) > 0L);
        // A download link without a path parameter fails with "url error".
        attachment.put("url", "files/download.do?id=1");
        try {
            BusinessUtils.getTempUrl("hrpi_person", attachment);
            fail();
        } catch (KDBizException e) {
            assertEquals("url error", e.getMessage());
        }
    }

    @Test
    public void birthdayMustBeBeforeTodayAndGivesTheAge() {
        StubView view = new StubView().setModel(new StubModel("hspm_birth_form"));
        // Without a birthday the check returns false; a future birthday returns true and shows an
        // error notification.
        assertFalse(BusinessUtils.checkBirthday(view, true));
        view.getModel().setValue("hrpi_pernontsprop-birthday", HspmDateUtils.addDay(new Date(), 1));
        view.getModel().setValue("hrpi_pernontsprop-age", BigDecimal.ZERO);
        assertTrue(BusinessUtils.checkBirthday(view, true));
        assertEquals("出生日期需早于当前日期", view.getErrorNotifications().get(0));
        view.getModel().setValue("hrpi_pernontsprop-birthday", HspmDateUtils.addDay(new Date(), -800));
        assertFalse(BusinessUtils.checkBirthday(view, true));
        // 800 days back gives age 2 and a year difference of 2.2 (800 / 365 is about 2.19, kept to
        // one decimal); a null date gives zero.
        assertEquals(BigDecimal.valueOf(2), view.getModel().getValue("hrpi_pernontsprop-age"));
        assertEquals(new BigDecimal("2.2"), BusinessUtils.calcYearsDiff(new Date(), HspmDateUtils.addDay(new Date(), -800)));
        assertEquals(BigDecimal.ZERO, BusinessUtils.calcYearsDiff(new Date(), null));

        view.addControl(new DateEdit("hrpi_pernontsprop-birthday"));
        BusinessUtils.setDateLimit(view, "hrpi_pernontsprop-birthday", false, true);
        DateEdit birthday = view.getControl("hrpi_pernontsprop-birthday");
        // The latest selectable date falls on or after yesterday's midnight and before today's.
        assertTrue(birthday.getMaxDate().before(HspmDateUtils.getMidnight()));
        assertFalse(birthday.getMaxDate().before(HspmDateUtils.addDay(HspmDateUtils.getMidnight(), -1)));
        // An unknown field name is passed over without an exception.
        BusinessUtils.setDateLimit(view, "nosuchfield", false, true);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void headPhotoChangeReplacesTheEarlierOneInTheHomePageCache() {
        StubView home = new StubView();
        StubView head = new StubView().setParentView(home);
        List<HashMap<String, Object>> changes = new ArrayList<>();
        // Two changes of the same head photo leave one entry in the parent page's cache, holding
        // the later value.
        BusinessUtils.addMapToCollect(head, 7L, "headsculpture", "a.png", "old.png", changes, "hrpi_person");
        BusinessUtils.addMapToCollect(head, 7L, "headsculpture", "b.png", "old.png", changes, "hrpi_person");
        List<Map<String, Object>> cached = JSON.parseObject(home.getPageCache().get("0000-entrycache"), List.class);
        assertEquals(1, cached.size());
        assertEquals("b.png", cached.get(0).get("newvalue"));
    }

    @Test
    public void certificatesOfAnEducationRowAreReadOnEducationPagesOnly() {
        // Only the first row counts: same education row id, datastatus "-3"; the "0" row and the
        // row of education row 4 are not returned.
        DynamicObject cert = save("hrpi_pereduexpcert", "pereduexp", 3L, "iscurrentversion", "1", "datastatus", "-3");
        save("hrpi_pereduexpcert", "pereduexp", 3L, "iscurrentversion", "1", "datastatus", "0");
        save("hrpi_pereduexpcert", "pereduexp", 4L, "iscurrentversion", "1", "datastatus", "1");
        assertEquals(Arrays.asList(id(cert)), BusinessUtils.getCertIds(new StubView().setEntityId("hspm_pereduexp_pdg"), 3L));
        // Any other page entity, or no view at all, gives an empty list.
        assertTrue(BusinessUtils.getCertIds(new StubView().setEntityId("hspm_percre_pdg"), 3L).isEmpty());
        assertTrue(BusinessUtils.getCertIds(null, 3L).isEmpty());
    }
}
