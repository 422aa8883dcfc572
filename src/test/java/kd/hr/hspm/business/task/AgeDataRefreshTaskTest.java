/*
 * Tests that `AgeDataRefreshTask` resets the stored age of each person row to the whole years
 * elapsed since the birthday. Rows without a birthday keep the age they had. Each row is saved
 * with a deliberately wrong age, so only a recomputation can make the assertions pass.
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

public class AgeDataRefreshTaskTest {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_pernontsprop");

    @After
    public void tearDown() {
        Store.clear();
    }

    @Test
    public void agesFollowTheWholeYearsSinceBirthday() {
        // Born 30 years ago less one day, so the 30th birthday is tomorrow and the stored 30
        // should become 29.
        Object birthdayTomorrow = row(yearsAgo(30, 1), 30);
        // The 30th birthday was yesterday, so the stored 31 should become 30.
        Object birthdayYesterday = row(yearsAgo(30, -1), 31);
        // With no birthday the stored age of 5 is expected to stay as it is.
        Object noBirthday = row(null, 5);
        new AgeDataRefreshTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(29, age(birthdayTomorrow));
        assertEquals(30, age(birthdayYesterday));
        assertEquals(5, age(noBirthday));
    }

    private Object row(Date birthday, int age) {
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("datastatus", "1");
        row.set("birthday", birthday);
        row.set("age", age);
        return helper.saveOne(row);
    }

    private static int age(Object id) {
        return Store.get("hrpi_pernontsprop", id).getInt("age");
    }

    /**
     * Moves today back by `years` and then forward by `plusDays`. For example, 30 and 1 give the
     * date one day after today's date 30 years ago.
     */
    private static Date yearsAgo(int years, int plusDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -years);
        calendar.add(Calendar.DATE, plusDays);
        return calendar.getTime();
    }
}
