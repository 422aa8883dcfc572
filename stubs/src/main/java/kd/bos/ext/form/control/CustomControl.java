// Stand-in for the host platform: a custom front-end control; keeps the data last sent to it.
package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

public class CustomControl extends Control {

    private Object data;

    public CustomControl(String key) {
        super(key);
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
