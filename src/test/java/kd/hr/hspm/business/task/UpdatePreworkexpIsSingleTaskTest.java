/*
 * Checks that the task keeps issingle at "1" for exactly one previous work experience per person:
 * the latest start date, with ties going to the larger boid. Every row is saved with issingle "1",
 * so each "0" afterwards was written by the task.
 */
package kd.hr.hspm.business.task;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class UpdatePreworkexpIsSingleTaskTest {

    private final HRBaseServiceHelper works = new HRBaseServiceHelper("hrpi_preworkexp");

    @After
    public void tearDown() {
        Store.clear();
    }

    @Test
    public void latestStartOfEachPersonIsSingleAndTiesGoToTheLargerBoid() {
        // Person one: 2018, 2021 and an undated row; only 2021 stays single, and the undated one
        // loses the flag.
        Object first = person();
        Object second = person();
        Object older = work(first, 11L, year(2018));
        Object latest = work(first, 12L, year(2021));
        Object undated = work(first, 13L, null);
        // Person two: both start on the same date, so boid 22 beats 21.
        Object tieLow = work(second, 21L, year(2020));
        Object tieHigh = work(second, 22L, year(2020));
        new UpdatePreworkexpIsSingleTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(Arrays.asList("0", "1", "0", "0", "1"),
            Arrays.asList(single(older), single(latest), single(undated), single(tieLow), single(tieHigh)));
    }

    private static Object person() {
        HRBaseServiceHelper persons = new HRBaseServiceHelper("hrpi_person");
        DynamicObject row = persons.generateEmptyDynamicObject();
        row.set("datastatus", "1");
        row.set("iscurrentversion", Boolean.TRUE);
        return persons.saveOne(row);
    }

    private Object work(Object person, long boid, Date start) {
        DynamicObject row = works.generateEmptyDynamicObject();
        row.set("person", person);
        row.set("boid", boid);
        row.set("startdate", start);
        row.set("issingle", "1");
        return works.saveOne(row);
    }

    private static String single(Object id) {
        return Store.get("hrpi_preworkexp", id).getString("issingle");
    }

    /**
     * March 1 with cleared time fields, so rows of one year start at the same instant.
     */
    private static Date year(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, Calendar.MARCH, 1);
        return calendar.getTime();
    }
}
