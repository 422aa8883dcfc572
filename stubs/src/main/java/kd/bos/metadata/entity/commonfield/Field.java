// Stand-in for the host platform: a field's metadata (key and caption).
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

public class Field {

    public void setKey(String key) {
    }

    public void setName(LocaleString name) {
    }
}
