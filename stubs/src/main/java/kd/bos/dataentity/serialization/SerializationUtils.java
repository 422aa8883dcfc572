// Stand-in for the host platform: JSON (de)serialization, done with fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static String toJsonString(Object value) {
        return JSON.toJSONString(value);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    /** The value written in Base64 by serializeToBase64 (JSON, with fastjson). */
    public static Object deSerializeFromBase64(String base64) {
        return JSON.parse(new String(java.util.Base64.getDecoder().decode(base64), java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The value's JSON text, Base64-encoded from its UTF-8 bytes. */
    public static String serializeToBase64(Object value) {
        return java.util.Base64.getEncoder().encodeToString(
            toJsonString(value).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
