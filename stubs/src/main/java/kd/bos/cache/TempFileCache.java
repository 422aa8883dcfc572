// Stand-in for the host platform: temporary files kept in memory and reached by a download URL.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.common.io.ByteStreams;

public class TempFileCache {

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /**
     * timeoutSeconds is ignored, so files never expire in this stub, unlike the platform cache,
     * which drops them after the timeout.
     */
    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        String url = "tempfile/download.do?id=" + UUID.randomUUID() + "&name=" + name;
        try {
            files.put(url, ByteStreams.toByteArray(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return url;
    }

    public String saveAsFullUrl(String name, InputStream in, int timeoutSeconds) {
        return "/" + saveAsUrl(name, in, timeoutSeconds);
    }

    public InputStream getInputStream(String url) {
        byte[] bytes = files.get(url.startsWith("/") ? url.substring(1) : url);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
}
