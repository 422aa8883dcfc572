// Stand-in for the host platform: a form plug-in, the receiver of a dialog's callback.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
