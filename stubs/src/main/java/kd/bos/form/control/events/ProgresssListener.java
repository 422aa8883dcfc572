// Stand-in for the host platform: told each time a progress bar polls.
package kd.bos.form.control.events;

public interface ProgresssListener {
}
