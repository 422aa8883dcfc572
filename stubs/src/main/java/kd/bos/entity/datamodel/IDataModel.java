// Stand-in for the host platform: a form's data model.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    Object getValue(String key);

    void setValue(String key, Object value);

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();

    boolean getDataChanged();

    DynamicObjectCollection getEntryEntity(String entryKey);

    /** Sets the field of the entry row; the entry is the one whose row type has the field. */
    void setValue(String key, Object value, int row);

    int[] batchCreateNewEntryRow(String entryKey, int count);

    void moveEntryRowsUp(String entryKey, int[] rows);

    void moveEntryRowsDown(String entryKey, int[] rows);

    void deleteEntryRows(String entryKey, int[] rows);

    void updateCache();

    void updateEntryCache(DynamicObjectCollection entry);
}
