/*
 * Each test starts from three labor relation status rows. Two share a name and differ only in
 * status; the third has a different name and class and is disabled. The assertions show that only
 * the row with status "C" and enable "1" counts for the lookups and filters.
 */
package kd.hr.hspm.business.helper;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

/** Base-data lookups (BasedataHelper) and the id filters built from them (CommonQFilterHelper). */
public class BasedataHelperTest {

    /**
     * Id of the only enabled row with status "C".
     */
    private long audited;

    @Before
    public void setUp() {
        Store.clear();
        audited = id(save("hbss_laborrelstatus", "name", "在职", "labrelstatusprd", 1010L, "labrelstatuscls", 7L, "enable", "1", "status", "C"));
        // Same name as the first row; only its status differs, so lookups by name must pick by
        // status.
        save("hbss_laborrelstatus", "name", "在职", "labrelstatusprd", 1010L, "labrelstatuscls", 7L, "enable", "1", "status", "A");
        save("hbss_laborrelstatus", "name", "离职", "labrelstatusprd", 1030L, "labrelstatuscls", 8L, "enable", "0", "status", "C");
    }

    @Test
    public void looksUpBaseDataByIdNameTypeAndAuditState() {
        assertEquals("在职", BasedataHelper.getBasedataById("hbss_laborrelstatus", audited).getString("name"));
        assertEquals(audited, BasedataHelper.getAuditBaseDataByName("hbss_laborrelstatus", "在职").getLong("id"));
        // This name exists only on a disabled row, so no audited row is found.
        assertNull(BasedataHelper.getAuditBaseDataByName("hbss_laborrelstatus", "离职"));
        assertEquals(Collections.singletonList(audited), BasedataHelper.queryAudisBasedataIdList("hbss_laborrelstatus"));
        // Language certificates are keyed by id and filtered by languagetype; only the type-3 row
        // comes back.
        long english = id(save("hbss_languagecert", "languagetype", 3L));
        save("hbss_languagecert", "languagetype", 4L);
        assertEquals(Collections.singleton(english), BasedataHelper.getLanguagecertByLanguagetype(3L).keySet());

        DynamicObject version = create("hrpi_perhobby", "initstatus", "1");
        // A history row's initstatus changes from "1" to "2".
        assertEquals("2", BasedataHelper.setInitData(version).getString("initstatus"));
        // A row created without initstatus still has none afterwards.
        assertNull(BasedataHelper.setInitData(create("hbss_hobby", "name", "x")).get("initstatus"));
    }

    @Test
    public void idFiltersKeepOnlyEnabledAuditedBaseData() {
        DynamicObject onBoard = create("hrpi_employee", "laborrelstatus", audited);
        QFilter working = CommonQFilterHelper.getLaborrelstatusWorkingState("laborrelstatus");
        // The filter accepts the employee because its laborrelstatus is the audited row's id.
        assertEquals(true, working.test(onBoard));
        // The disabled row of class 8 drops out, so only the audited row of class 7 is left to
        // match.
        assertEquals(true, CommonQFilterHelper.getLaborrelstatusByClsList("laborrelstatus", Arrays.asList(7L, 8L)).test(onBoard));
        // nothing matches: the filter holds no ids and matches no row
        assertEquals(false, CommonQFilterHelper.getLaborrelstatusByClsList("laborrelstatus", Collections.singletonList(8L)).test(onBoard));
    }
}
