// Stand-in for the host platform: the option that keeps one result row per entity row.
package kd.bos.orm.query;

public class WithEntityEntryDistinctable {

    private static final WithEntityEntryDistinctable INSTANCE = new WithEntityEntryDistinctable();

    public static WithEntityEntryDistinctable get() {
        return INSTANCE;
    }
}
