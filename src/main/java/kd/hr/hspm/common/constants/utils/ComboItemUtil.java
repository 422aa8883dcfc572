package kd.hr.hspm.common.constants.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.metadata.entity.commonfield.ComboItem;

/**
 * The options of a combo field, read from the entity's metadata.
 */
public class ComboItemUtil {

    /** The options of the field on the entity; empty when the field is not a combo field. */
    public static List<ComboItem> getComboItem(String entityName, String field) {
        List<ComboItem> items = new ArrayList<>();
        IDataEntityProperty property = EntityMetadataCache.getDataEntityType(entityName).findProperty(field);
        if (property instanceof ComboProp) {
            for (ValueMapItem option : ((ComboProp) property).getComboItems()) {
                ComboItem item = new ComboItem();
                item.setCaption(option.getName());
                item.setValue(option.getValue());
                items.add(item);
            }
        }
        return items;
    }
}
