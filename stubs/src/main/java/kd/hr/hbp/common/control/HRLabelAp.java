// Stand-in for the host platform: the HR base platform's builder of a label's metadata.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.LabelAp;

public class HRLabelAp {

    public static class Builder extends HRControlAp.Builder<LabelAp, Builder> {

        public Builder(String key) {
            super(new LabelAp(), key);
        }

        public Builder setOperationKey(String operationKey) {
            ap.setOperationKey(operationKey);
            return this;
        }

        public Builder setAutoTextWrap(boolean autoTextWrap) {
            ap.setAutoTextWrap(autoTextWrap);
            return this;
        }
    }
}
