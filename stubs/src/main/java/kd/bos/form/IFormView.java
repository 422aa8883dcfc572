// Stand-in for the host platform: a form's view, reduced to the members this project calls.
package kd.bos.form;

import java.util.Map;

import kd.bos.form.control.Control;

public interface IFormView {

    <T extends Control> T getControl(String key);

    void showForm(FormShowParameter parameter);

    IPageCache getPageCache();

    IFormView getParentView();

    void updateView();

    void sendFormAction(IFormView view);

    void close();

    void showErrorNotification(String message);

    String getPageId();

    String getEntityId();

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void setVisible(Boolean visible, String... keys);

    Control getRootControl();

    FormShowParameter getFormShowParameter();

    kd.bos.entity.datamodel.IDataModel getModel();

    void showConfirm(String message, MessageBoxOptions options);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    <T> T getService(Class<T> serviceType);
}
