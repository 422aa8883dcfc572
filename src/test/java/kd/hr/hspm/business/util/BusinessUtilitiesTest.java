package kd.hr.hspm.business.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import com.google.common.io.ByteStreams;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.fileservice.FileServiceFactory;
import kd.hr.hpfs.business.utils.AppParamUtil;
import kd.hr.hpfs.common.enums.AppParamEnum;

public class BusinessUtilitiesTest {

    @After
    public void clear() {
        AppParamUtil.setAppParam(AppParamEnum.COMMON, 100L, "hspmisocr", null);
        RequestContext.get().setOrgId(0L);
    }

    @Test
    public void pictureBecomesOneAttachmentPanelEntryWithATempCopy() throws Exception {
        FileServiceFactory.getImageFileService().upload("photo/2023/head.png", new byte[] {1, 2, 3});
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
        assertTrue(LocaleStringUtil.existEquals(Collections.singletonMap("en_US", "TOM"), old));
        assertFalse(LocaleStringUtil.existEquals(Collections.singletonMap("zh_CN", "Tom"), old));
        assertFalse(LocaleStringUtil.existEquals(Collections.singletonMap("zh_TW", ""), old));
        assertFalse(LocaleStringUtil.existEquals(null, old));
    }
}
