// Stand-in for the host platform: the HR base platform's builder of an image's metadata.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.control.ImageAp;

public class HRImageAp {

    public static class Builder extends HRControlAp.Builder<ImageAp, Builder> {

        public Builder(String key) {
            super(new ImageAp(), key);
        }

        public Builder setImageKey(String imageKey) {
            ap.setImageKey(imageKey);
            return this;
        }
    }
}
