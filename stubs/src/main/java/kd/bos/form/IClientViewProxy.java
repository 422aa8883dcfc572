// Stand-in for the host platform: the view's channel of field properties pushed to the client.
package kd.bos.form;

public interface IClientViewProxy {

    void setFieldProperty(String key, String property, Object value);
}
