// Stand-in for the host platform: a multi-language value as the ORM reads it from a row.
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        super(value);
    }

    public boolean isEmpty() {
        for (String lang : keySet()) {
            String text = getItem(lang);
            if (text != null && !text.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public OrmLocaleValue copy() {
        OrmLocaleValue copy = new OrmLocaleValue();
        for (String lang : keySet()) {
            copy.setItem(lang, getItem(lang));
        }
        return copy;
    }
}
