// Stand-in for the host platform: the properties of a data entity type, in the order they were added.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IComplexProperty;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    public boolean containsKey(String name) {
        return get(name) != null;
    }

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    /** The reference properties. */
    public List<IComplexProperty> getComplexProperties(boolean onlyDbProperty) {
        return stream().filter(IComplexProperty.class::isInstance).map(IComplexProperty.class::cast)
            .collect(Collectors.toList());
    }
}
