// Stand-in for the host platform: a named property of a dynamic type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Always false here, while the platform lets a property be marked as not stored.
 */
public class DynamicProperty implements IDataEntityProperty {

    private final String name;

    public DynamicProperty(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isDbIgnore() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + name;
    }

    private kd.bos.dataentity.entity.LocaleString displayName;

    @Override
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return displayName;
    }

    public DynamicProperty setDisplayName(kd.bos.dataentity.entity.LocaleString displayName) {
        this.displayName = displayName;
        return this;
    }
}
