// Stand-in for the host platform: the image and attachment file services.
package kd.bos.fileservice;

public class FileServiceFactory {

    private static final FileService IMAGES = new FileService();
    private static final FileService ATTACHMENTS = new FileService();

    public static FileService getImageFileService() {
        return IMAGES;
    }

    public static FileService getAttachmentFileService() {
        return ATTACHMENTS;
    }
}
