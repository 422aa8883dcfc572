// Stand-in for the host platform: hands out the one cached type of each entity, and sub-types of selected properties.
package kd.bos.entity;

import java.util.Collection;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.stub.Store;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return (MainEntityType) Store.type(entityName);
    }

    /** A type of the same entity holding only the named properties ("a.b" names the property "a") that the entity has. */
    public static MainEntityType getSubDataEntityType(String entityName, Collection<String> properties) {
        MainEntityType main = getDataEntityType(entityName);
        MainEntityType sub = new MainEntityType(entityName);
        for (String name : properties) {
            IDataEntityProperty property = main.findProperty(name.split("\\.")[0].trim());
            if (property != null && !sub.getProperties().contains(property)) {
                sub.getProperties().add(property);
            }
        }
        return sub;
    }
}
