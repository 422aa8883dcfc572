/*
 * Checks that the approval bill upgrade task fills organisation fields of each bill from the
 * person's data valid when the bill was created, then disables its job and schedule. Affiliate and
 * org come from the employee file and adminorg from the primary position relation; a bill without
 * a person stays empty.
 */
package kd.hr.hspm.business.task;

import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.service.ServiceFactory;
import kd.bos.stub.Store;

public class InfoapprovalFieldUpgradeTaskTest {

    @After
    public void tearDown() {
        Store.clear();
    }

    /**
     * The deprecated Date constructor counts years from 1900 and months from 0, giving 1 January
     * of the year in local time.
     */
    private static Date day(int year) {
        return new Date(year - 1900, 0, 1);
    }

    @Test
    public void orgFieldsComeFromTheFileAndPositionActiveAtCreationThenTheJobIsOff() {
        DynamicObject person = save("hrpi_person", "name", "Anna");
        DynamicObject hq = save("haos_adminorghr", "name", "HQ");
        DynamicObject rd = save("haos_adminorghr", "name", "RD");
        DynamicObject depemp = save("hrpi_depemp", "person", person);
        // Created in 2020 before the 2023 bill and valid then, this file supplies HQ for
        // affiliateadminorg and org.
        save("hspm_ermanfile", "person", person, "businessstatus", "1", "startdate", day(2020), "enddate", day(2999),
            "createtime", day(2020), "depemp", depemp, "affiliateadminorg", hq, "org", hq);
        // Created after the bill: not used.
        save("hspm_ermanfile", "person", person, "businessstatus", "1", "startdate", day(2020), "enddate", day(2999),
            "createtime", day(2024), "depemp", depemp, "affiliateadminorg", rd, "org", rd);
        // The primary position relation active in 2023 supplies RD as adminorg.
        save("hrpi_empposorgrel", "depemp", depemp, "isprimary", "1", "businessstatus", "1", "startdate", day(2020),
            "enddate", day(2999), "createtime", day(2020), "adminorg", rd);
        DynamicObject bill = save("hspm_infoapproval", "person", person, "createtime", day(2023));
        DynamicObject noPerson = save("hspm_infoapproval", "createtime", day(2023));

        new InfoapprovalFieldUpgradeTask().execute(RequestContext.get(), new HashMap<>());
        DynamicObject filled = Store.get("hspm_infoapproval", id(bill));
        assertEquals(id(hq), filled.getLong("affiliateadminorg.id"));
        assertEquals(id(hq), filled.getLong("org.id"));
        assertEquals(id(rd), filled.getLong("adminorg.id"));
        // No person, nothing to look up: org stays null.
        assertNull(Store.get("hspm_infoapproval", id(noPerson)).get("org"));
        ScheduleManager scheduler = ServiceFactory.getService(ScheduleManager.class);
        assertTrue(scheduler.isJobDisabled("3C4PC/LUY5/2"));
        assertTrue(scheduler.isScheduleDisabled("3C4PWNEHVVU5"));
    }
}
