// Stand-in for the host platform: JSON text to and from objects; objects and arrays read as LinkedHashMap and ArrayList.
package kd.bos.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

public class JSONUtils {

    public static <T> T cast(String json, Class<T> type) throws IOException {
        if (type == List.class || type == Map.class || type == Object.class) {
            return type.cast(plain(JSON.parse(json)));
        }
        return JSON.parseObject(json, type);
    }

    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value);
    }

    private static Object plain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(String.valueOf(key), plain(item)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(item -> list.add(plain(item)));
            return list;
        }
        return value;
    }
}
