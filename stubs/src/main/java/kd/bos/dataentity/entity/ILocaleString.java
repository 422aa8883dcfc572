// Stand-in for the host platform: a text in several languages.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getItem(String lang);

    String getLocaleValue();

    String getLocaleValue_zh_CN();

    /** The language codes that hold a text. */
    java.util.Set<String> keySet();

    String getOrDefault(Object lang, String defaultValue);
}
