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

    // Bean getters for what the setters above keep, so a control survives a JSON round trip.

    public String getKey() {
        return (String) properties.get("key");
    }

    public LocaleString getName() {
        return (LocaleString) properties.get("name");
    }

    public LocaleString getWidth() {
        return (LocaleString) properties.get("width");
    }

    public LocaleString getHeight() {
        return (LocaleString) properties.get("height");
    }

    public Style getStyle() {
        return (Style) properties.get("style");
    }

    public Integer getGrow() {
        return (Integer) properties.get("grow");
    }

    public Integer getShrink() {
        return (Integer) properties.get("shrink");
    }

    public Integer getFontSize() {
        return (Integer) properties.get("fontSize");
    }

    public String getForeColor() {
        return (String) properties.get("foreColor");
    }

    public String getAlignSelf() {
        return (String) properties.get("alignSelf");
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public void setId(String id) {
        properties.put("id", id);
    }

    public String getBackColor() {
        return (String) properties.get("backColor");
    }

    public void setBackColor(String backColor) {
        properties.put("backColor", backColor);
    }

    public Boolean getClickable() {
        return (Boolean) properties.get("clickable");
    }

    public void setClickable(boolean clickable) {
        properties.put("clickable", clickable);
    }

    public String getRadius() {
        return (String) properties.get("radius");
    }

    public void setRadius(String radius) {
        properties.put("radius", radius);
    }

    public String getLineHeight() {
        return (String) properties.get("lineHeight");
    }

    public void setLineHeight(String lineHeight) {
        properties.put("lineHeight", lineHeight);
    }

    public String getFontWeight() {
        return (String) properties.get("fontWeight");
    }

    public void setFontWeight(String fontWeight) {
        properties.put("fontWeight", fontWeight);
    }

    public Boolean getAutoTextWrap() {
        return (Boolean) properties.get("autoTextWrap");
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
        properties.put("autoTextWrap", autoTextWrap);
    }

    public String getOperationKey() {
        return (String) properties.get("operationKey");
    }

    public void setOperationKey(String operationKey) {
        properties.put("operationKey", operationKey);
    }
}
