// Stand-in for the host platform: a form's view, reduced to the members this project calls.
package kd.bos.form;

import kd.bos.form.control.Control;

public interface IFormView {

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);
}
