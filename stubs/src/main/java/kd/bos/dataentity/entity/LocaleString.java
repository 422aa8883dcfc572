// Stand-in for the host platform: a text in several languages; reads in the request's language, else the default.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class LocaleString implements ILocaleString {

    private static final String DEFAULT = "GLang";

    private final Map<String, String> values = new LinkedHashMap<>();

    public LocaleString() {
    }

    public LocaleString(String value) {
        values.put(DEFAULT, value);
    }

    public String getLocaleValue() {
        String value = values.get(RequestContext.get().getLang().name());
        return value == null ? values.get(DEFAULT) : value;
    }

    public void setLocaleValue(String value) {
        values.put(RequestContext.get().getLang().name(), value);
    }

    public LocaleString copy() {
        LocaleString copy = new LocaleString();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }

    @Override
    public String getItem(String lang) {
        return values.get(lang);
    }

    public String getLocaleValue_zh_CN() {
        return values.get("zh_CN");
    }

    public static LocaleString fromMap(Map<String, String> texts) {
        LocaleString localeString = new LocaleString();
        localeString.values.putAll(texts);
        return localeString;
    }

    @Override
    public java.util.Set<String> keySet() {
        return values.keySet();
    }

    @Override
    public String getOrDefault(Object lang, String defaultValue) {
        return values.getOrDefault(lang, defaultValue);
    }
}
