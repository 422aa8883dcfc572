// Stand-in for the host platform: a button; keeps its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Button extends Control {

    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Button(String key) {
        super(key);
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }
}
