// Stand-in for the host platform: the HR base platform's builder of a button's metadata.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.ButtonAp;

public class HRButtonAp {

    public static class Builder extends HRControlAp.Builder<ButtonAp, Builder> {

        public Builder(String key) {
            super(new ButtonAp(), key);
        }
    }
}
