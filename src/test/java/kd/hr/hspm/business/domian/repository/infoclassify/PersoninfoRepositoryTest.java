/*
 * Checks the person-info repository against a single person. It reads the person's current
 * non-time-sliced and time-sliced property rows. It also builds the save rows for time-sliced
 * properties, region, file and service length from one basic-info form. Each builder takes the
 * person id and the form and returns a collection whose first row is checked.
 */
package kd.hr.hspm.business.domian.repository.infoclassify;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Store;

public class PersoninfoRepositoryTest {

    private final PersoninfoRepository repository = PersoninfoRepository.getInstance();

    @Before
    public void setUp() {
        Store.clear();
    }

    @Test
    public void readsThePersonsCurrentPartsAndBuildsTheSaveRowsOfTheBasicInfoForm() {
        long person = id(save("hrpi_person", "name", "Anna", "number", "E001"));
        save("hrpi_pernontsprop", "person", person, "name", "Anna", "gender", "1", "iscurrentversion", "1", "datastatus", "1");
        DynamicObject tsprop = save("hrpi_pertsprop", "person", person, "politicalstatus", "群众", "iscurrentversion", "1",
            "datastatus", "1");
        // This row is built but never saved, so the store has no region for the person and the
        // region read below returns null.
        create("hrpi_perregion", "nativeplace", "");
        DynamicObject file = save("hspm_ermanfile", "person", person, "name", "Anna", "boid", 100L, "businessstatus", "1",
            "iscurrentversion", "1");
        DynamicObject serlen = save("hrpi_perserlen", "person", person, "adjustworktime", new BigDecimal("2.0"),
            "adjustworkage", new BigDecimal("1.5"), "iscurrentversion", "1", "datastatus", "1");
        // Three times 365 days in milliseconds; the L suffix makes the product a long, since
        // 94,608,000,000 overflows int.
        Date begin = new Date(System.currentTimeMillis() - 3 * 365 * 86400000L);
        DynamicObject form = create("hspm_personinfo", "person", person, "name", "Anna Li", "gender", "1",
            "politicalstatus", "党员", "nativeplace", "北京", "beginservicedate", begin);

        assertEquals("Anna", repository.getPernontspropInfoByPersonId(person).getString("name"));
        assertEquals("群众", repository.getPertspropByPersonid(person).getString("politicalstatus"));
        assertNull(repository.getPerrrgionByPersonid(person));
        try {
            repository.getPersonById(5L);
            fail();
        } catch (KDBizException e) {
            assertEquals("数据不存在或已被删除。", e.getMessage());
        }

        DynamicObject ts = repository.getInvokeSaveOrUpdateByPertsprop(person, form).get(0);
        assertEquals("党员", ts.getString("politicalstatus"));
        // The political-status row is a new row with its own id, not the stored row rewritten.
        assertNotEquals(id(tsprop), id(ts));
        DynamicObject region = repository.getInvokeSaveOrUpdateByPerregion(person, form).get(0);
        assertEquals(person + "|北京", region.getLong("person") + "|" + region.getString("nativeplace"));

        Map<Long, DynamicObject> filesByBoid = new HashMap<>();
        // The file row keeps the stored file's id, and the call also fills the passed map under
        // the file's boid 100 with a row carrying the new name.
        DynamicObject fileRow = repository.getInvokeSaveOrUpdateByErmanfile(person, form, filesByBoid).get(0);
        assertEquals(id(file) + "|Anna Li", id(fileRow) + "|" + fileRow.getString("name"));
        assertEquals("Anna Li", filesByBoid.get(100L).getString("name"));

        // workyear from the work-time adjustment, socialworkage from the work-age adjustment
        DynamicObject len = repository.getInvokeSaveOrUpdateByPerSerLen(person, form).get(0);
        // Three years since begin plus 2.0 gives 5.0, and plus 1.5 gives 4.5; the join date is the
        // form's begin Date object itself.
        assertEquals("5.0|4.5", len.getBigDecimal("workyear") + "|" + len.getBigDecimal("socialworkage"));
        assertSame(begin, len.getDate("joinworktime"));
        assertTrue(id(len) != id(serlen) && id(len) != 0L);
        // Person 5 has no service-length row, so no save row is built.
        assertTrue(repository.getInvokeSaveOrUpdateByPerSerLen(5L, form).isEmpty());
    }
}
