/*
 * Checks with real SQL on the "hr" route that the task clears the in-progress flags of position
 * relations and employee files whose employee is not the latest record. setUp creates the three
 * tables fresh and tearDown drops them, so each run starts from the same rows.
 */
package kd.hr.hspm.business.task;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class UpdateEmpposAndErmanfileIngTaskTest {

    private static final DBRoute HR = new DBRoute("hr");

    @Before
    public void setUp() {
        DB.execute(HR, "create table t_hrpi_employee (fid bigint primary key, fislatestrecord char(1))");
        // Employee 1 is the latest record, employee 2 is not, and employee 3 has no row at all.
        DB.execute(HR, "insert into t_hrpi_employee values (1, '1'), (2, '0')");
        for (String[] table : new String[][] {{"t_hrpi_empposorgrel", "fempposing"}, {"t_hrpi_ermanfile", "fermanfileing"}}) {
            DB.execute(HR, "create table " + table[0] + " (fid bigint primary key, femployeeid bigint, " + table[1] + " char(1))");
            // 10: latest employee, 11: superseded, 12: superseded but already cleared, 13: no employee row
            DB.execute(HR, "insert into " + table[0] + " values (10, 1, '1'), (11, 2, '1'), (12, 2, '0'), (13, 3, '1')");
        }
    }

    @After
    public void tearDown() {
        DB.execute(HR, "drop table t_hrpi_employee, t_hrpi_empposorgrel, t_hrpi_ermanfile");
    }

    @Test
    public void onlyFlagsOfSupersededEmployeesAreCleared() {
        new UpdateEmpposAndErmanfileIngTask().execute(RequestContext.get(), new HashMap<>());

        // Only row 11 changes: 12 is already "0", and 13 keeps "1" because its employee does not
        // exist.
        assertEquals("10:1 11:0 12:0 13:1 ", flags("t_hrpi_empposorgrel", "fempposing"));
        assertEquals("10:1 11:0 12:0 13:1 ", flags("t_hrpi_ermanfile", "fermanfileing"));
    }

    /**
     * Renders the rows as "fid:flag " in fid order, which is why expected strings end with a
     * space.
     */
    private static String flags(String table, String column) {
        return DB.query(HR, "select fid, " + column + " from " + table + " order by fid", resultSet -> {
            StringBuilder text = new StringBuilder();
            while (resultSet.next()) {
                text.append(resultSet.getLong(1)).append(':').append(resultSet.getString(2)).append(' ');
            }
            return text.toString();
        });
    }
}
