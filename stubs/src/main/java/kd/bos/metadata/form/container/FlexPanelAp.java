// Stand-in for the host platform: a flex panel's layout metadata.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {

    public void setDirection(String direction) {
        properties.put("direction", direction);
    }

    public void setWrap(boolean wrap) {
        properties.put("wrap", wrap);
    }

    public void setJustifyContent(String justifyContent) {
        properties.put("justifyContent", justifyContent);
    }

    public void setAlignItems(String alignItems) {
        properties.put("alignItems", alignItems);
    }

    private final java.util.List<kd.bos.metadata.form.ControlAp> items = new java.util.ArrayList<>();

    public java.util.List<kd.bos.metadata.form.ControlAp> getItems() {
        return items;
    }

    public void setCollapsible(boolean collapsible) {
        properties.put("collapsible", collapsible);
    }

    public void setOverflow(String overflow) {
        properties.put("overflow", overflow);
    }

    public void setAlignContent(String alignContent) {
        properties.put("alignContent", alignContent);
    }

    /** What was set, with the children's maps under "items". */
    @Override
    public java.util.Map<String, Object> createControl() {
        java.util.Map<String, Object> control = super.createControl();
        java.util.List<java.util.Map<String, Object>> children = new java.util.ArrayList<>();
        for (kd.bos.metadata.form.ControlAp item : items) {
            children.add(item.createControl());
        }
        control.put("items", children);
        return control;
    }
}
