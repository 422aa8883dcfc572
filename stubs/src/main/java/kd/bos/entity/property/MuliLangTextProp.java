// Stand-in for the host platform: a field property holding a text in several languages.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MuliLangTextProp extends DynamicProperty {

    public MuliLangTextProp(String name) {
        super(name);
    }
}
