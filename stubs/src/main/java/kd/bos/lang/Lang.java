// Stand-in for the host platform: the languages a request can carry.
package kd.bos.lang;

public enum Lang {
    zh_CN, zh_TW, en_US;

    public String getLangTag() {
        return name().replace('_', '-');
    }
}
