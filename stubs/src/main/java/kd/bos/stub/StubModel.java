// Stand-in for the host platform: an in-memory data model over one data entity of the form's entity type.
package kd.bos.stub;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.dataentity.entity.DynamicObjectCollection;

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

    private DynamicObjectCollection updatedEntryCache;

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        for (Object entry : dataEntity.values().values()) {
            if (entry instanceof DynamicObjectCollection
                && ((DynamicObjectCollection) entry).getDynamicObjectType().getProperties().containsKey(key)) {
                ((DynamicObjectCollection) entry).get(row).set(key, loaded(value));
                dataChanged = true;
                return;
            }
        }
        throw new IllegalArgumentException("no entry has the field " + key);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            entry.addNew();
            rows[i] = entry.size() - 1;
        }
        return rows;
    }

    /** Each selected row swaps with the row above it, the topmost first. */
    @Override
    public void moveEntryRowsUp(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int row : sorted) {
            if (row > 0 && row < entry.size()) {
                java.util.Collections.swap(entry, row, row - 1);
            }
        }
    }

    /** Each selected row swaps with the row below it, the lowest first. */
    @Override
    public void moveEntryRowsDown(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] + 1 < entry.size()) {
                java.util.Collections.swap(entry, sorted[i], sorted[i] + 1);
            }
        }
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        java.util.Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.remove(sorted[i]);
        }
    }

    /** The model lives in memory, so there is no cache to refresh. */
    @Override
    public void updateCache() {
    }

    @Override
    public void updateEntryCache(DynamicObjectCollection entry) {
        updatedEntryCache = entry;
    }

    /** The entry last handed to updateEntryCache, or null. */
    public DynamicObjectCollection getUpdatedEntryCache() {
        return updatedEntryCache;
    }

    /** A base-data row set on a field is loaded whole, as the host loads the referenced row. */
    private static Object loaded(Object value) {
        if (value instanceof DynamicObject && ((DynamicObject) value).getDynamicObjectType() != null) {
            DynamicObject ref = (DynamicObject) value;
            DynamicObject stored = Store.get(ref.getDynamicObjectType().getName(), ref.getPkValue());
            return stored == null ? value : stored;
        }
        return value;
    }
}
