// Stand-in for the host platform: a property of a data entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {

    String getName();

    boolean isDbIgnore();

    default boolean getReadOnly() {
        return false;
    }

    /** The class of the values the property holds; a reference property holds DynamicObject. */
    default Class<?> getPropertyType() {
        return Object.class;
    }

    /** The caption of the field; null when none was given. */
    kd.bos.dataentity.entity.LocaleString getDisplayName();
}
