// Stand-in for the host platform: the HR base platform's builder of a vector icon's metadata.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.VectorAp;

public class HRVectorAp {

    public static class Builder extends HRControlAp.Builder<VectorAp, Builder> {

        public Builder(String key) {
            super(new VectorAp(), key);
        }

        public Builder setfontClass(String fontClass) {
            ap.setfontClass(fontClass);
            return this;
        }

        public Builder setNeedHoverClass(boolean needHoverClass) {
            ap.setNeedHoverClass(needHoverClass);
            return this;
        }
    }
}
