// Stand-in for the host platform: a listener for clicks on a control.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    default void click(EventObject evt) {
    }
}
