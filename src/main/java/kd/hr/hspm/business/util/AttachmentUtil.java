/*
 * Turns an image stored in the image file service into a one-element list of attachment-panel
 * data. It reads the file twice: once to copy it into the temporary file cache, and once to count
 * its bytes. It then fills a map with the cached URL, a preview URL, a file name and extension,
 * the size, and ids generated for formId.
 */
package kd.hr.hspm.business.util;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.AttachmentModel;
import kd.bos.orm.ORM;
import kd.hr.hbp.common.util.HRStringUtils;

public class AttachmentUtil {

    private static final Log LOGGER = LogFactory.getLog(AttachmentUtil.class);

    /**
     * 将图片集合附件
     */

    public static List<Map<String, Object>> changePicToAttachment(String picUrl, String formId) {
        Map<String, Object> attachMap = new HashMap<>(8);
        LOGGER.info(MessageFormat.format("picUrl：{0}", picUrl));
        InputStream inputStream = FileServiceFactory.getImageFileService().getInputStream(picUrl);

        // Takes the text after the last "/"; a path without "/" is used whole.
        String fieldName = picUrl.substring(picUrl.lastIndexOf("/") + 1);
        String saveUrl = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(fieldName, inputStream, 7200);
        String tempFilePreviewUrl = new AttachmentModel().getTempFilePreviewUrl(saveUrl);
        // Stays 0 if re-reading the file throws an IOException.
        int size = 0;
        try (InputStream saved = inputStream;
                InputStream reread = FileServiceFactory.getImageFileService().getInputStream(picUrl)) {
            // The stream is opened again because the cache save read the first one; both are
            // closed here. Size is the byte count, or 0 if reading fails.
            size = ByteStreams.toByteArray(reread).length;
        } catch (IOException e) {
            LOGGER.error("available error", e);
        }

        attachMap.put("url", saveUrl);
        attachMap.put("previewurl", tempFilePreviewUrl);
        // A new string id is generated on every call, so repeated calls for the same picture give
        // different uids.
        attachMap.put("uid", ORM.create().genStringId(formId));
        attachMap.put("name", fieldName);
        if (HRStringUtils.isNotEmpty(fieldName)) {
            int idx = fieldName.lastIndexOf(".");
            // idx > 0 skips names with no dot and names starting with a dot: "a.png" gives "png",
            // ".env" gives no type.
            if (idx > 0) {
                attachMap.put("type", fieldName.substring(idx + 1));
            }
        }
        // Size is stored as text, for example "2048".
        attachMap.put("size", size + "");
        attachMap.put("fattachmentpanel", "attachmentpanel");
        attachMap.put("entityNum", formId);
        // billPkId is a freshly generated long id for formId, not an id read from any bill.
        attachMap.put("billPkId", String.valueOf(ORM.create().genLongId(formId)));
        // Set to the time this map is built, not the file's own modification time.
        attachMap.put("lastModified", System.currentTimeMillis());
        attachMap.put("status", "success");
        attachMap.put("client", null);
        attachMap.put("visible", "1111");

        List<Map<String, Object>> attachmentDataPanels = new ArrayList<>();
        attachmentDataPanels.add(attachMap);
        return attachmentDataPanels;
    }
}
