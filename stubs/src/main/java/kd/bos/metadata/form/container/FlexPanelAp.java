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
}
