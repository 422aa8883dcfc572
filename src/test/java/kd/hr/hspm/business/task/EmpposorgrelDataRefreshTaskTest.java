/*
 * Checks how the refresh task recomputes servicelength, in days, on current position-org relation
 * rows. Three rows cover an active relation, an ended one with an end date and an ended one
 * without; each is seeded with 7 days so an untouched row stays detectable.
 */
package kd.hr.hspm.business.task;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class EmpposorgrelDataRefreshTaskTest {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_empposorgrel");

    @After
    public void tearDown() {
        Store.clear();
    }

    @Test
    public void serviceDaysRunToTodayWhileActiveAndToTheEndOnceEnded() {
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DATE, -10);
        // Status "1" started ten days ago counts up to today: 10.
        Object active = row("1", tenDaysAgo.getTime(), null);
        // Status "2" from 1 to 31 January 2020 counts 31 - 1 = 30 days.
        Object ended = row("2", date(1), date(31));
        // Ended without an end date: nothing to count to, so the seeded 7 remains.
        Object endless = row("2", date(1), null);
        new EmpposorgrelDataRefreshTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(10, days(active));
        assertEquals(30, days(ended));
        assertEquals(7, days(endless));
    }

    /**
     * Each row is its own business object (boid equals id) and the current version with datastatus
     * "1".
     */
    private Object row(String businessstatus, Date start, Date end) {
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("id", Store.nextId());
        row.set("boid", row.get("id"));
        row.set("iscurrentversion", Boolean.TRUE);
        row.set("datastatus", "1");
        row.set("businessstatus", businessstatus);
        row.set("startdate", start);
        row.set("enddate", end);
        row.set("servicelength", 7);
        return helper.saveOne(row);
    }

    private static long days(Object id) {
        return Store.get("hrpi_empposorgrel", id).getLong("servicelength");
    }

    /**
     * clear() zeroes the time fields, so the returned dates differ by whole days only.
     */
    private static Date date(int dayOfJanuary) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2020, Calendar.JANUARY, dayOfJanuary);
        return calendar.getTime();
    }
}
