// Stand-in for the host platform: the ORM, reduced to id generation from the store's one sequence.
package kd.bos.orm;

import kd.bos.orm.impl.ORMImpl;

public interface ORM {

    static ORM create() {
        return new ORMImpl();
    }

    long genLongId(String entityName);

    long[] genLongIds(String entityName, int count);

    String genStringId(String entityName);
}
