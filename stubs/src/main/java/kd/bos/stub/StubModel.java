// Stand-in for the host platform: an in-memory data model over one data entity of the form's entity type.
package kd.bos.stub;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;

public class StubModel implements IDataModel {

    private final DynamicObject dataEntity;
    private boolean dataChanged;

    /** A model over a new data entity of the form entity; its fields are the properties set on that entity. */
    public StubModel(String formEntity) {
        this.dataEntity = new DynamicObject(EntityMetadataCache.getDataEntityType(formEntity));
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    /** Sets the value as the user would, so the model counts as changed. */
    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
        dataChanged = true;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) dataEntity.getDataEntityType();
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }
}
