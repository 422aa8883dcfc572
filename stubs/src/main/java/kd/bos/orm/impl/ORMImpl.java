// Stand-in for the host platform: the ORM implementation; ids come from the store's one sequence.
package kd.bos.orm.impl;

import kd.bos.orm.ORM;
import kd.bos.stub.Store;

public class ORMImpl implements ORM {

    @Override
    public long genLongId(String entityName) {
        return Store.nextId();
    }

    @Override
    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Store.nextId();
        }
        return ids;
    }

    @Override
    public String genStringId(String entityName) {
        return Long.toString(Store.nextId(), 36);
    }
}
