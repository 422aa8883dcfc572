/*
 * Tests the lookups of ErmanFileRepository and ERMFileRepository against the rows of a fresh
 * ErmanFileFixture built before each test. Results are compared as id arrays, so the assertions
 * also fix the order rows come back in.
 */
package kd.hr.hspm.business.domian.repository;

import static kd.hr.hspm.business.Rows.id;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class ErmanFileRepositoryTest {

    private ErmanFileFixture f;

    @Before
    public void setUp() {
        f = new ErmanFileFixture();
    }

    private static Object[] ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).toArray();
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void findsPrimaryFilesAndFilesByIdsDepempAndNumber() {
        assertEquals(id(f.annaMain), ErmanFileRepository.getPrimaryErmanFile(id(f.anna)).getLong("id"));
        // Ben's file is primary too but out of business, and no primary file is expected for him.
        assertNull(ErmanFileRepository.getPrimaryErmanFile(id(f.ben)));
        assertArrayEquals(new Object[] {id(f.annaMain), id(f.annaSecond)}, ids(ErmanFileRepository.getErmanFile(id(f.anna))));

        DynamicObject[] byIds = ErmanFileRepository.listErmanfiles(Arrays.asList(id(f.annaSecond), id(f.benMain)));
        assertArrayEquals(new Object[] {id(f.annaSecond), id(f.benMain)}, ids(byIds));
        assertEquals("P02", byIds[0].getString("empposrel.position.number"));

        long depemp = f.annaMain.getLong("depemp.id");
        assertArrayEquals(new Object[] {id(f.annaMain)}, ids(ErmanFileRepository.listErmanFilesByDepempId(Collections.singletonList(depemp))));
        // Of the three numbers only E001 is a primary file in business, so only Anna's main file
        // is listed.
        assertArrayEquals(new Object[] {id(f.annaMain)},
            ids(ErmanFileRepository.listPrimaryErmanFilesByEmpnumber(Arrays.asList("E001", "E001-2", "E002"))));
    }

    @Test
    public void importMatchingTakesNumberOrgAndAnyGivenPosition() {
        Set<String> numbers = set("E001", "E001-2", "E002");
        // The third set names positions and the last, as the call below shows, jobs.
        DynamicObject[] rows = ErmanFileRepository.getErmanFileIdByEmporgRel(numbers, set("RD"), set("P01"), set(), set());
        assertArrayEquals(new Object[] {id(f.annaMain)}, ids(rows));
        assertEquals("P01", rows[0].getString("depemp.position.number"));
        assertEquals(id(f.anna), rows[0].getLong("person.id"));
        // no position condition at all: every file in business of those numbers in the org
        assertEquals(2, ErmanFileRepository.getErmanFileIdByEmporgRel(numbers, set("RD"), set(), set(), set()).length);
        // The files belong to RD; HQ, though their parent org, matches none.
        assertEquals(0, ErmanFileRepository.getErmanFileIdByEmporgRel(numbers, set("HQ"), set(), set(), set()).length);
        // the "all" variant also finds files out of business; the job OR-s into the position condition
        assertArrayEquals(new Object[] {id(f.annaMain), id(f.annaSecond), id(f.benMain)},
            ids(ErmanFileRepository.getAllErmanFileIdByEmporgRel(numbers, set("RD"), set("P01"), set(), set("J01"))));
    }

    @Test
    public void pagesByTermMapAndByLabourRelationClassesWithTheirCounts() {
        Map<String, Object> term = new HashMap<>();
        // id 0 works as a paging cursor: the next call with Anna's main file id returns the row
        // after it; top caps the page at one row and properties names the only field loaded.
        term.put("id", 0L);
        term.put("top", 1);
        term.put("properties", "number");
        term.put("person", id(f.anna));
        DynamicObject[] first = ERMFileRepository.listErmanFilesByTerm(term);
        assertArrayEquals(new Object[] {id(f.annaMain)}, ids(first));
        assertEquals("E001", first[0].getString("number"));
        // Fields outside properties come back unset.
        assertNull(first[0].get("name"));
        term.put("id", id(f.annaMain));
        assertArrayEquals(new Object[] {id(f.annaSecond)}, ids(ERMFileRepository.listErmanFilesByTerm(term)));
        // The count ignores the id cursor and top: both of Anna's files count.
        assertEquals(2, ERMFileRepository.countErmanFilesByTerm(term));
        term.remove("person");
        term.put("businessstatus", Arrays.asList("0", "1"));
        // Without the person filter and with both business statuses, all three files count.
        assertEquals(3, ERMFileRepository.countErmanFilesByTerm(term));

        List<Long> cls = Collections.singletonList(1010L);
        // All three files share class 1010 through the labour relation, yet only 2 count, leaving
        // out Ben's file, which is out of business.
        assertEquals(2, ErmanFileRepository.countErmanFilesByTypeclsAndStatuscls(cls, cls));
        assertArrayEquals(new Object[] {id(f.annaSecond)}, ids(ErmanFileRepository.listErmanFilesByTypeclsAndStatuscls(cls, cls, "number", 1, 1)));
        assertArrayEquals(new Object[] {id(f.annaSecond)},
            ids(ErmanFileRepository.listErmanFilesByTypeclsAndStatuscls(cls, cls, "number", id(f.annaMain), 5)));
        // Type class 1020 matches nothing, as the labour type carries class 1010.
        assertEquals(0, ErmanFileRepository.countErmanFilesByTypeclsAndStatuscls(Collections.singletonList(1020L), cls));
    }
}
