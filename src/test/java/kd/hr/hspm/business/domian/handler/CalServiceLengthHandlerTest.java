/*
 * Tests CalServiceLengthHandler: the continued service length summed over an employee's
 * labour-relation records, and the date each employee's length is measured up to. The empentrel
 * helper saves a current-version record whose boid is its own id; the calculation reads those
 * records for the employee of each given row and writes the total onto the rows of the first list.
 */
package kd.hr.hspm.business.domian.handler;

import static kd.hr.hspm.business.Rows.date;
import static kd.hr.hspm.business.Rows.daysAgo;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class CalServiceLengthHandlerTest {

    @After
    public void tearDown() {
        Store.clear();
    }



    /** Newest first: the current record to today, older ones with their adjustments, up to and including the first
     * record that is not continued ("接续", scheme 2). */
    @Test
    public void continuedLengthAddsEarlierRecordsUpToTheFirstNotContinued() {
        // The mid 500 is the key the returned length map uses.
        DynamicObject employee = save("hrpi_employee", "mid", 500L, "iscurrentversion", "1", "datastatus", "1");
        DynamicObject current = empentrel(employee, daysAgo(365), null, "0.3", "2");
        empentrel(employee, date(2015, 1, 1), date(2016, 12, 31), "0", "2");
        empentrel(employee, date(2012, 1, 1), date(2013, 1, 1), "0", "1");
        empentrel(employee, date(2000, 1, 1), date(2005, 1, 1), "0", "2");
        // This newer record is only in the rows array, not in the list handed to the calculation.
        DynamicObject notContinued = empentrel(employee, daysAgo(10), null, "0", "1");

        DynamicObject[] rows = {current, notContinued};
        Map<Long, BigDecimal> lengths = CalServiceLengthHandler.calcAndSetEmpentrelContinuation(
            Collections.singletonList(current), true, "1", rows);
        // Worked out, each span rounded to years: current record 1.0 plus its 0.3 adjustment,
        // 2015–2016 gives 2.0, 2012–2013 gives 1.0 and ends the chain as scheme 1, so 4.3; the
        // 2000–2005 record is never reached.
        assertEquals(new BigDecimal("4.3"), lengths.get(500L));
        assertEquals(new BigDecimal("4.3"), current.get("servicelength"));
        // It was not in the calculated list, so it gets no length.
        assertNull(notContinued.get("servicelength"));
        // without the first adjustment
        assertEquals(new BigDecimal("4.0"), CalServiceLengthHandler.calcEmpentrelContinuation(
            Collections.singletonList(current), "0", "0").get(500L));
    }

    @Test
    public void endDateIsTodayUnlessTheEmployeeHasLeft() {
        // The status whose period id is 1020 is the one this test treats as having left; 1010 is
        // still working.
        DynamicObject left = save("hbss_laborrelstatus", "labrelstatusprd", save("hbss_labrelstatusprd", "id", 1020L));
        DynamicObject working = save("hbss_laborrelstatus", "labrelstatusprd", save("hbss_labrelstatusprd", "id", 1010L));
        DynamicObject gone = save("hrpi_employee", "laborrelstatus", left, "enddate", date(2020, 5, 1),
            "iscurrentversion", "1", "datastatus", "1");
        DynamicObject here = save("hrpi_employee", "laborrelstatus", working, "enddate", date(2020, 5, 1),
            "iscurrentversion", "1", "datastatus", "1");
        Map<Long, Date> dates = CalServiceLengthHandler.getUseDateByEmployeeId(new HashSet<>(Arrays.asList(id(gone), id(here))));
        assertEquals(date(2020, 5, 1), dates.get(id(gone)));
        // For the working employee the date is now, so it is checked within a minute rather than
        // exactly.
        assertTrue(new Date().getTime() - dates.get(id(here)).getTime() < 60000);
    }

    private static DynamicObject empentrel(DynamicObject employee, Date start, Date end, String adjust, String scheme) {
        DynamicObject row = save("hrpi_empentrel", "employee", employee, "startdate", start, "enddate", end,
            "adjustlength", new BigDecimal(adjust), "serviceagescheme", scheme, "iscurrentversion", "1");
        // boid is set to the row's own id and the row saved again, making each record its own
        // business object.
        row.set("boid", id(row));
        return Store.save(row);
    }
}
