// Stand-in for the host platform: a multi-select base-data field; its rows hold the chosen rows under "fbasedataid".
package kd.bos.entity.property;

public class MulBasedataProp extends EntryProp {

    public MulBasedataProp(String name) {
        super(name);
    }
}
