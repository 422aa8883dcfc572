/*
 * Checks that revising an employment relation's start dates spreads them to the related rows. The
 * fixture marks startdate and firststartdate as core fields of hrpi_empentrel and records staff
 * syncs. The test builds each row as a new version through his, reads the current row back through
 * current, and tearDown resets the store and the remote registrations after every test.
 */
package kd.hr.hspm.business.domian.service.impl.inforevise;

import static kd.hr.hspm.business.Rows.date;
import static kd.hr.hspm.business.Rows.daysAgo;
import static kd.hr.hspm.business.domian.service.impl.inforevise.ReviseFixture.his;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class EmpentrelServiceImplTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh fixture with
     * its own saved rows and its own recorded calls.
     */
    private final ReviseFixture f = new ReviseFixture("hrpi_empentrel", "startdate", "firststartdate");

    @After
    public void tearDown() {
        f.tearDown();
    }

    /**
     * Reads the row stored in the version's entity under the version's business object id (boid),
     * which is the current row rather than the version that his returns.
     */
    private static DynamicObject current(DynamicObject version) {
        return Store.get(version.getDynamicObjectType().getName(), version.getLong("boid"));
    }

    /** Start dates go to the employee and the service-length rows; the first start date also to the person's other employments. */
    @Test
    public void reviseCarriesStartDatesToEmployeeServiceLengthAndOtherEmployments() {
        Date start = date(2020, 3, 1);
        Date first = date(2018, 3, 1);
        DynamicObject employee = current(his("hrpi_employee", "mid", 500L, "startdate", start, "firststartdate", first));
        // A second employee of the same person (same mid 500) that started on the first start
        // date; its relation and service-length rows should receive the new first start date.
        DynamicObject earlier = current(his("hrpi_employee", "mid", 500L, "startdate", first, "firststartdate", first));
        DynamicObject empentrel = his("hrpi_empentrel", "employee", employee, "person", f.person, "startdate", start,
            "firststartdate", first);
        DynamicObject serviceLength = his("hrpi_perserlen", "employee", employee, "person", f.person, "joincomdate", start,
            "firstjoincomdate", first, "adjustcomtime", new BigDecimal("0.5"));
        DynamicObject earlierEmpentrel = his("hrpi_empentrel", "employee", earlier, "firststartdate", first);
        DynamicObject earlierLength = his("hrpi_perserlen", "employee", earlier, "firstjoincomdate", first, "joincomdate", first);

        // The expected comsercount of 2.5 equals two years from this date plus the row's 0.5
        // adjustcomtime.
        Date twoYearsAgo = daysAgo(730);
        Date newFirst = date(2017, 6, 1);
        // The revise input is the stored relation read back by its primary key, with both dates
        // changed.
        DynamicObject model = Store.get("hrpi_empentrel", empentrel.getPkValue());
        model.set("startdate", twoYearsAgo);
        model.set("firststartdate", newFirst);
        assertTrue(new EmpentrelServiceImpl().revise(model).isSuccess());

        assertEquals(newFirst, current(empentrel).getDate("firststartdate"));
        assertEquals(twoYearsAgo, Store.get("hrpi_employee", employee.getPkValue()).getDate("startdate"));
        DynamicObject length = current(serviceLength);
        assertEquals(twoYearsAgo, length.getDate("joincomdate"));
        assertEquals(newFirst, length.getDate("firstjoincomdate"));
        assertEquals(new BigDecimal("2.5"), length.get("comsercount"));
        assertEquals(newFirst, current(earlierEmpentrel).getDate("firststartdate"));
        assertEquals(newFirst, current(earlierLength).getDate("firstjoincomdate"));
        // The single revision makes exactly one staff sync.
        assertEquals(1, f.staffSyncs.size());
    }
}
