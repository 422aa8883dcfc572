// Stand-in for the host platform: a vector icon's layout metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp {

    public void setfontClass(String fontClass) {
        properties.put("fontClass", fontClass);
    }

    public void setNeedHoverClass(boolean needHoverClass) {
        properties.put("needHoverClass", needHoverClass);
    }
}
