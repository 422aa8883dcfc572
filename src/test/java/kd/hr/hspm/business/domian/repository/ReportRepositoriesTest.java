/*
 * Tests ReportDisplayRepository and ReportPlanRepository on rows saved into a cleared Store, with
 * current user 42 set before each test. The plan helper saves a display plan whose detail entries
 * carry node id, alias, width, sort rule and sort number; the report-plan test saves plans of one
 * type for the user, a system preset and another user.
 */
package kd.hr.hspm.business.domian.repository;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.Store;

/** Report display plans (ReportDisplayRepository) and report plans (ReportPlanRepository). */
public class ReportRepositoriesTest {

    @Before
    public void setUp() {
        Store.clear();
        RequestContext.get().setCurrUserId(42L);
    }

    /**
     * Each column array is node id, alias, sort rule, sort number; every width is 100px.
     */
    private static long plan(Object[]... columns) {
        DynamicObjectCollection entries = new DynamicObjectCollection(Store.type("detailshowentity"), null);
        for (Object[] c : columns) {
            entries.add(create("detailshowentity", "shownodeid", c[0], "displayalias", c[1], "columnwidth", "100px",
                "sortrule", c[2], "sortnum", c[3]));
        }
        return id(save("hspm_displayplan", "detailshowentity", entries));
    }

    @Test
    public void displayPlanGivesColumnsWidthsAndOrderBy() {
        // Rule 2 sorts desc, 1 asc and 0 not at all: a has number 2 and b number 0, giving "a
        // desc,b asc", while c is dropped.
        long plan = plan(new Object[] {"a", "A", "2", 2}, new Object[] {"b", "B", "1", 0}, new Object[] {"c", "C", "0", 1});
        // Fields keep entry order a, b, c whatever their sort numbers, each mapped to its alias.
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(ReportDisplayRepository.getField(plan).keySet().toArray()));
        assertEquals("B", ReportDisplayRepository.getField(plan).get("b"));
        assertEquals("100px", ReportDisplayRepository.getConfigs(plan).get("c").getString("columnwidth"));
        // numbered rows first, unnumbered (0) last, "none" rows left out
        assertEquals("a desc,b asc", ReportDisplayRepository.getSort(plan));
        // When no column sorts, the default startdate desc is returned.
        assertEquals("startdate desc", ReportDisplayRepository.getSort(plan(new Object[] {"a", "A", "0", 1})));
        // An unknown plan id gives null sort and plan and an empty field map.
        assertNull(ReportDisplayRepository.getSort(5L));
        assertNull(ReportDisplayRepository.getPlan(5L));
        assertTrue(ReportDisplayRepository.getField(5L).isEmpty());
    }

    @Test
    public void reportPlansByUserPresetAndName() {
        // Create times 1 to 4 ms fix the order; the preset belongs to person 0 and Theirs to user
        // 43.
        long preset = id(save("hspm_reportplan", "type", "t", "name", "P", "issyspreset", true, "person", 0L, "createtime", new Date(1)));
        long old = id(save("hspm_reportplan", "type", "t", "name", "Mine", "issyspreset", false, "person", 42L, "createtime", new Date(2)));
        long recent = id(save("hspm_reportplan", "type", "t", "name", "Mine2", "issyspreset", false, "person", 42L, "createtime", new Date(3)));
        save("hspm_reportplan", "type", "t", "name", "Theirs", "issyspreset", false, "person", 43L, "createtime", new Date(4));

        // A name counts only among the preset and user 42's own plans; passing Mine's own id hides
        // it, while the preset P is still found with its own id.
        assertTrue(ReportPlanRepository.isExist("t", "Mine", null));
        assertFalse(ReportPlanRepository.isExist("t", "Mine", old));
        assertTrue(ReportPlanRepository.isExist("t", "P", preset));
        assertFalse(ReportPlanRepository.isExist("t", "Theirs", null));
        // Preset first, then the user's plans newest first; Theirs is absent.
        assertArrayEquals(new Object[] {preset, recent, old},
            Arrays.stream(ReportPlanRepository.getUserPlan("t")).map(row -> row.getLong("id")).toArray());
        // The preset is the default; an unknown type has none.
        assertEquals(preset, ReportPlanRepository.getDefaultPlan("t").getLong("id"));
        assertNull(ReportPlanRepository.getDefaultPlan("u"));

        // A null id deletes nothing; deleting old leaves the preset and recent.
        ReportPlanRepository.delete(null);
        ReportPlanRepository.delete(old);
        assertEquals(2, ReportPlanRepository.getUserPlan("t").length);
    }
}
