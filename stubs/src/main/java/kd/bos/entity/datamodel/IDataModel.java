// Stand-in for the host platform: a form's data model.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    boolean getDataChanged();
}
