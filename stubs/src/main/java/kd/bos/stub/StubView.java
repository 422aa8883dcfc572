// Stand-in for the host platform: an in-memory form view that keeps its controls and records the forms it showed.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.FormRoot;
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
        // Only records the parameter for getShownForms; no form opens, unlike the host view, which
        // shows the form to the user.
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    private final Map<String, String> pageCache = new HashMap<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<IFormView> formActionsSentTo = new ArrayList<>();
    private FormShowParameter formShowParameter = new FormShowParameter();
    private IFormView parentView;
    private String pageId;
    private String entityId;
    private int viewUpdates;
    private boolean closed;

    public StubView setParentView(IFormView parentView) {
        this.parentView = parentView;
        return this;
    }

    public StubView setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    public StubView setEntityId(String entityId) {
        this.entityId = entityId;
        return this;
    }

    public StubView setFormShowParameter(FormShowParameter formShowParameter) {
        this.formShowParameter = formShowParameter;
        return this;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }

            @Override
            public Map<String, String> getAll() {
                return new HashMap<>(pageCache);
            }

            @Override
            public void batchRemove(List<String> keys) {
                keys.forEach(pageCache::remove);
            }
        };
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public void updateView() {
        // Only counts the call for getViewUpdates; the host view pushes the model's values to the
        // client, but nothing is refreshed here.
        viewUpdates++;
    }

    public int getViewUpdates() {
        return viewUpdates;
    }

    @Override
    public void sendFormAction(IFormView view) {
        formActionsSentTo.add(view);
    }

    public List<IFormView> getFormActionsSentTo() {
        return formActionsSentTo;
    }

    @Override
    public void close() {
        // Only sets the flag that isClosed reads; no page is closed, and the other methods keep
        // working afterwards.
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void showErrorNotification(String message) {
        // The message is only collected for getErrorNotifications and no user sees it, as with the
        // success and tip notifications below.
        errorNotifications.add(message);
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** What setVisible last set for the control, or null. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /** A root whose items are the controls added to this view. */
    @Override
    public Control getRootControl() {
        FormRoot root = new FormRoot("root");
        root.getItems().addAll(controls.values());
        return root;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    private kd.bos.entity.datamodel.IDataModel model;

    public StubView setModel(kd.bos.entity.datamodel.IDataModel model) {
        this.model = model;
        return this;
    }

    @Override
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return model;
    }

    private final List<Object[]> confirms = new ArrayList<>();
    private final List<String> successNotifications = new ArrayList<>();

    @Override
    public void showConfirm(String message, kd.bos.form.MessageBoxOptions options) {
        showConfirm(message, options, null);
    }

    @Override
    public void showConfirm(String message, kd.bos.form.MessageBoxOptions options,
        kd.bos.form.ConfirmCallBackListener listener) {
        // The confirm is only recorded; the listener is never called back here, while the host
        // view calls it once the user answers.
        confirms.add(new Object[] {message, options, listener});
    }

    /** Each confirm shown: {message, options, listener}. */
    public List<Object[]> getConfirms() {
        return confirms;
    }

    @Override
    public void showSuccessNotification(String message) {
        successNotifications.add(message);
    }

    public List<String> getSuccessNotifications() {
        return successNotifications;
    }

    private final List<String> tipNotifications = new ArrayList<>();

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    private final Map<String, Map<String, Object>> clientFieldProperties = new HashMap<>();

    /** The client proxy records each field property pushed; no other service is offered. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceType) {
        if (serviceType != kd.bos.form.IClientViewProxy.class) {
            return null;
        }
        // Each property pushed through this proxy is only recorded for getClientFieldProperty;
        // nothing reaches a client.
        kd.bos.form.IClientViewProxy proxy = (key, property, value) ->
            clientFieldProperties.computeIfAbsent(key, k -> new HashMap<>()).put(property, value);
        return (T) proxy;
    }

    /** What was pushed to the client for the field's property, or null. */
    public Object getClientFieldProperty(String key, String property) {
        Map<String, Object> properties = clientFieldProperties.get(key);
        return properties == null ? null : properties.get(property);
    }
}
