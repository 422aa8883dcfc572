// Stand-in for the host platform: a field editor's layout metadata, with the field it shows.
package kd.bos.metadata.form.control;

import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp {

    public void setLock(String lock) {
        properties.put("lock", lock);
    }

    public void setField(Field field) {
        properties.put("field", field);
    }
}
