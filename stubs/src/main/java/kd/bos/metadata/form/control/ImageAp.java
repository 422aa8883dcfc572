// Stand-in for the host platform: an image's layout metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ImageAp extends ControlAp {

    public void setImageKey(String imageKey) {
        properties.put("imageKey", imageKey);
    }
}
