// Stand-in for the host platform: the type of a main entity.
package kd.bos.entity;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }
}
