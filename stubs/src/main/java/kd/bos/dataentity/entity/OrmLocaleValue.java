// Stand-in for the host platform: a stored multi-language value, language code to text.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.context.RequestContext;

public class OrmLocaleValue extends LinkedHashMap<String, String> implements ILocaleString {

    @Override
    public String getLocaleValue() {
        String value = get(RequestContext.get().getLang().name());
        return value == null ? get("GLang") : value;
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return get("zh_CN");
    }

    @Override
    public String getItem(String lang) {
        return get(lang);
    }

    /** Sets the text of the current language. */
    public void setLocaleValue(String value) {
        put(RequestContext.get().getLang().name(), value);
    }
}
