// Stand-in for the host platform: a combo field property with its options; a test adds it to an entity type.
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {

    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, List<ValueMapItem> comboItems) {
        super(name);
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }

    /** The caption of the option with this stored value, or "" when there is none. */
    public String getItemByName(Object value) {
        for (ValueMapItem item : comboItems) {
            if (item.getValue().equals(String.valueOf(value))) {
                return item.getName().getLocaleValue();
            }
        }
        return "";
    }
}
