/*
 * Checks the two load overloads of HSPMBusinessDataServiceHelper: one takes a top count and the
 * other a page index and size. Both filter rows, sort them by the order field and fill only the
 * selected fields. setUp saves five hobby rows out of order, one of them not current.
 */
package kd.hr.hspm.business.helper;

import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class HSPMBusinessDataServiceHelperTest {

    /**
     * Keeps only current rows, which drops "old".
     */
    private final QFilter[] current = {new QFilter("iscurrentversion", "=", "1")};

    @Before
    public void setUp() {
        Store.clear();
        for (String name : new String[] {"d", "b", "old", "a", "c"}) {
            save("hrpi_perhobby", "name", name, "remark", "r", "iscurrentversion", "old".equals(name) ? "0" : "1");
        }
    }

    private static String names(DynamicObject[] rows) {
        return String.join(",", Arrays.stream(rows).map(row -> row.getString("name")).toArray(String[]::new));
    }

    @Test
    public void loadsTheTopOrAPageOfSelectedFieldsInOrder() {
        // The top three of a, b, c, d sorted by name are a, b, c; remark was not selected, so it
        // stays null.
        DynamicObject[] top = HSPMBusinessDataServiceHelper.load("hrpi_perhobby", "name", current, "name", 3);
        assertEquals("a,b,c", names(top));
        assertNull(top[0].get("remark"));
        // Page index 1 with size 2 gives c, d, so the start counts pages rather than rows; a row
        // offset of 1 would give b, c.
        DynamicObject[] page = HSPMBusinessDataServiceHelper.load("hrpi_perhobby", "name, remark", current, "name", 1, 2);
        assertEquals("c,d|r", names(page) + "|" + page[0].getString("remark"));
        // A top count of 0, a negative page index and a page size of 0 each load nothing.
        assertEquals("", names(HSPMBusinessDataServiceHelper.load("hrpi_perhobby", "name", current, "name", 0)));
        assertEquals("", names(HSPMBusinessDataServiceHelper.load("hrpi_perhobby", "name", current, "name", -1, 2)));
        assertEquals("", names(HSPMBusinessDataServiceHelper.load("hrpi_perhobby", "name", current, "name", 0, 0)));
    }
}
