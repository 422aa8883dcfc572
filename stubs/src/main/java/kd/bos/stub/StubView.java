// Stand-in for the host platform: an in-memory form view that keeps its controls and records the forms it showed.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class StubView implements IFormView {

    private final Map<String, Control> controls = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public StubView addControl(Control control) {
        controls.put(control.getKey(), control);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}
