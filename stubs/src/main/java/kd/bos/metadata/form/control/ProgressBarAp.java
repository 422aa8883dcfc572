// Stand-in for the host platform: a progress bar's layout metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ProgressBarAp extends ControlAp {

    public void setIntervalTime(int intervalTime) {
        properties.put("intervalTime", intervalTime);
    }
}
