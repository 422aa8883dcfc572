// Stand-in for the host platform: the event before a form operation runs; a listener may cancel it.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
