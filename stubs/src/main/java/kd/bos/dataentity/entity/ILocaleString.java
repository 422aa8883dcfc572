// Stand-in for the host platform: a text in several languages, read per language.
package kd.bos.dataentity.entity;

public interface ILocaleString {

    String getItem(String lang);

    String getLocaleValue();
}
