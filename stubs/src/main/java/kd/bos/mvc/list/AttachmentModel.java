// Stand-in for the host platform: attachment-panel helpers.
package kd.bos.mvc.list;

public class AttachmentModel {

    public String getTempFilePreviewUrl(String tempUrl) {
        return tempUrl + "&preview=true";
    }
}
