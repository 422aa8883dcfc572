// Stand-in for the host platform: a progress bar control; keeps its listeners and whether it was started.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    private final List<ProgresssListener> listeners = new ArrayList<>();
    private boolean started;

    public ProgressBar(String key) {
        super(key);
    }

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public List<ProgresssListener> getListeners() {
        return listeners;
    }

    public boolean isStarted() {
        return started;
    }
}
