/*
 * Checks that the business data refresh task recomputes service-length figures on stored rows. Two
 * persons get current employees with the same labor relation status and a service-length row each,
 * but only Anna gets an enterprise relation row and a pernontsprop row. The task runs once against
 * the in-memory Store, and the results are read back by primary key. tearDown empties the Store so
 * rows never carry over into another test.
 */
package kd.hr.hspm.business.task;

import static kd.hr.hspm.business.Rows.daysAgo;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class BusinessDataRefreshTaskTest {

    @After
    public void tearDown() {
        Store.clear();
    }


    /** Work years and social work age are kept only for persons with an active employment; company service for all. */
    @Test
    public void refreshesServiceFiguresOfPersonsAtWork() {
        // The status's labrelstatusprd of 1010 is the same value set on Anna's enterprise relation
        // row below.
        DynamicObject status = save("hbss_laborrelstatus", "labrelstatusprd", 1010L);
        DynamicObject anna = save("hrpi_person", "name", "Anna");
        DynamicObject ben = save("hrpi_person", "name", "Ben");
        DynamicObject annaEmp = save("hrpi_employee", "person", anna, "laborrelstatus", status, "iscurrentversion", "1", "datastatus", "1");
        DynamicObject benEmp = save("hrpi_employee", "person", ben, "laborrelstatus", status, "iscurrentversion", "1", "datastatus", "1");
        DynamicObject annaLen = perserlen(anna, annaEmp);
        DynamicObject benLen = perserlen(ben, benEmp);
        DynamicObject annaProp = save("hrpi_pernontsprop", "person", anna, "datastatus", "1");
        // Started 365 days ago (one year) with adjustlength 0.5, this row accounts for the
        // expected 1.5 in entservicelen and servicelength; Ben has no such row.
        DynamicObject empentrel = save("hrpi_empentrel", "person", anna, "employee", annaEmp, "startdate", daysAgo(365),
            "adjustlength", new BigDecimal("0.5"), "serviceagescheme", "1", "businessstatus", "1", "labrelstatusprd", 1010L,
            "iscurrentversion", "1", "datastatus", "1");

        new BusinessDataRefreshTask().execute(RequestContext.get(), new HashMap<>());

        // The task writes to stored rows, so results are fetched again from the Store instead of
        // read from the objects built above.
        DynamicObject len = Store.get("hrpi_perserlen", annaLen.getPkValue());
        // Expected figures trace as: comsercount 2.5 is 730 days (two years) since joincomdate
        // plus adjustcomtime 0.5; workyear 11.0 is 3650 days (ten years) plus adjustworktime 1;
        // socialworkage 12.0 is ten years plus adjustworkage 2, and servicelen repeats it.
        assertEquals(new BigDecimal("2.5"), len.get("comsercount"));
        assertEquals(new BigDecimal("11.0"), len.get("workyear"));
        assertEquals(new BigDecimal("12.0"), len.get("socialworkage"));
        DynamicObject prop = Store.get("hrpi_pernontsprop", annaProp.getPkValue());
        assertEquals(new BigDecimal("12.0"), prop.get("servicelen"));
        assertEquals(new BigDecimal("1.5"), prop.get("entservicelen"));
        assertEquals(new BigDecimal("1.5"), Store.get("hrpi_empentrel", empentrel.getPkValue()).get("servicelength"));

        // Ben, with no enterprise relation row, still gets the company figure from his own dates,
        // but workyear stays unset.
        DynamicObject other = Store.get("hrpi_perserlen", benLen.getPkValue());
        assertEquals(new BigDecimal("2.5"), other.get("comsercount"));
        assertNull(other.get("workyear"));
    }

    /**
     * Every service-length row gets the same offsets, so both persons share the same expected
     * comsercount.
     */
    private static DynamicObject perserlen(DynamicObject person, DynamicObject employee) {
        return save("hrpi_perserlen", "person", person, "employee", employee, "joincomdate", daysAgo(730),
            "adjustcomtime", new BigDecimal("0.5"), "joinworktime", daysAgo(3650), "adjustworktime", BigDecimal.ONE,
            "adjustworkage", new BigDecimal(2), "datastatus", "1");
    }
}
