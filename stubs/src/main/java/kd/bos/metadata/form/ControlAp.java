// Stand-in for the host platform: a control's layout metadata; keeps what was set and returns it from createControl().
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {

    protected final Map<String, Object> properties = new LinkedHashMap<>();

    public void setKey(String key) {
        properties.put("key", key);
    }

    public void setName(LocaleString name) {
        properties.put("name", name);
    }

    public void setWidth(LocaleString width) {
        properties.put("width", width);
    }

    public void setHeight(LocaleString height) {
        properties.put("height", height);
    }

    public void setStyle(Style style) {
        properties.put("style", style);
    }

    public void setGrow(int grow) {
        properties.put("grow", grow);
    }

    public void setShrink(int shrink) {
        properties.put("shrink", shrink);
    }

    public void setFontSize(int fontSize) {
        properties.put("fontSize", fontSize);
    }

    public void setForeColor(String foreColor) {
        properties.put("foreColor", foreColor);
    }

    public void setAlignSelf(String alignSelf) {
        properties.put("alignSelf", alignSelf);
    }

    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(properties);
    }
}
