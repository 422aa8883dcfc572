// Stand-in for the host platform: a file service holding its files in memory by path.
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDException;

public class FileService {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    public InputStream getInputStream(String path) {
        byte[] bytes = files.get(path);
        if (bytes == null) {
            throw new KDException("file not found: " + path);
        }
        return new ByteArrayInputStream(bytes);
    }

    /** Stores a file under the path, as an upload would. */
    public void upload(String path, byte[] bytes) {
        files.put(path, bytes);
    }
}
