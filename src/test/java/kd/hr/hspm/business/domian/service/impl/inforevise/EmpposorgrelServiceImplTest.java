/*
 * Exercises the position-record service through saveBatch, revise and discardBo, using a fixture
 * in which adminorg, position, startdate and enddate are core fields. LINKED names the five
 * entities that saving a position record writes. Tests read these entities through rows, which
 * separates current rows from history versions. They also check the charge-person calls returned
 * by chargeCalls and the staff syncs the fixture collects.
 */
package kd.hr.hspm.business.domian.service.impl.inforevise;

import static kd.hr.hspm.business.Rows.date;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.domian.service.impl.inforevise.ReviseFixture.chargeCalls;
import static kd.hr.hspm.business.domian.service.impl.inforevise.ReviseFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.sdk.hr.common.entity.DepEmpEntity;
import kd.sdk.hr.common.entity.DiscardChargePerson;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;

public class EmpposorgrelServiceImplTest {

    /**
     * After creation each of these entities holds one current row and one history version, and a
     * discard marks every one of their rows.
     */
    private static final String[] LINKED = {"hrpi_empposorgrel", "hrpi_depemp", "hspm_ermanfile", "hrpi_emporgrelall",
        "hrpi_personrolerel"};
    private final ReviseFixture f = new ReviseFixture("hrpi_empposorgrel", "adminorg", "position", "startdate", "enddate");
    private final EmpposorgrelServiceImpl service = new EmpposorgrelServiceImpl();

    @After
    public void tearDown() {
        f.tearDown();
    }

    /**
     * Saves the fixture's model, requires success and returns the stored row. The fixture's
     * queryPastChargeByOrgId answer reads the first stored position record, so tests that revise
     * must call this first.
     */
    private DynamicObject created() {
        DynamicObject model = f.model();
        assertTrue(service.saveBatch(model).isSuccess());
        return Store.get("hrpi_empposorgrel", id(model));
    }

    /** Mended: the file gets its type although the employee has no employment relation. */
    @Test
    public void createsThePositionRecordWithItsLinkedRecords() {
        DynamicObject record = created();
        for (String entity : LINKED) {
            assertEquals(entity, 1, rows(entity, true).size());
            assertEquals(entity, 1, rows(entity, false).size());
        }
        // The depemp id ties the linked records together; the file and the charge-person call must
        // both carry it.
        long depemp = record.getLong("depemp.id");
        DynamicObject dep = rows("hrpi_depemp", true).get(0);
        assertEquals(Arrays.asList(id(f.employee), id(f.person), id(f.org), id(f.position)), Arrays.asList(dep.getLong("employee.id"),
            dep.getLong("person.id"), dep.getLong("adminorg.id"), dep.getLong("position.id")));
        assertEquals(date(2022, 1, 1), dep.getDate("startdate"));
        DynamicObject file = rows("hspm_ermanfile", true).get(0);
        assertEquals(depemp, file.getLong("depemp.id"));
        assertEquals(id(f.person), file.getLong("person.id"));
        assertEquals(id(f.fileType), file.getLong("filetype"));
        // 88 is the hrBuId that the fixture's getHrBuByBusinessType answer gives for any
        // organization, and it ends up as the file's org.
        assertEquals(88L, file.getLong("org"));
        assertEquals(id(record), file.getLong("empposrel"));
        // The all-relations row holds the organization's name, not a reference to it.
        assertEquals("研发部", rows("hrpi_emporgrelall", true).get(0).get("adminorg"));
        DynamicObject role = rows("hrpi_personrolerel", true).get(0);
        assertEquals(id(f.workrole), role.getLong("role.id"));
        assertEquals(id(f.employee), role.getLong("employee.id"));
        assertEquals(id(f.person), f.staffSyncs.get(0)[0]);
        // Creating the record registers its new depemp through setChargePerson.
        DepEmpEntity charge = (DepEmpEntity) chargeCalls("setChargePerson").get(0);
        assertEquals(Long.valueOf(depemp), charge.getDepEmpId());
    }

    @Test
    public void checksGiveTheirMessages() {
        // Null input, a model without a person, a revise of an id that was never saved and a
        // discard of an unknown id each fail with their own message.
        assertEquals("数据不能为空。", service.saveBatch(null).getMessage());
        DynamicObject model = f.model();
        model.set("person", null);
        assertEquals("请填写自然人或企业人。", service.saveBatch(model).getMessage());
        // f.model() takes a fresh id from Store.nextId() and is not saved, so revise finds no
        // stored row.
        assertEquals("数据不存在或已被删除。", service.revise(f.model()).getMessage());
        HrpiServiceOperateResult result = service.discardBo(Collections.singletonList(1L));
        assertFalse(result.isSuccess());
        assertEquals("任职经历不存在或已被删除，请刷新页面。", result.getMessage());
        // The failed saves leave no depemp row behind.
        assertTrue(Store.query("hrpi_depemp", null).isEmpty());
    }

    /** The organization is a core field (to every linked record), the work place is not (to the matching version). */
    @Test
    public void reviseCarriesChangesToTheLinkedRecordsAndMovesTheChargePerson() {
        created();
        // The revise input is the single history version of the created record.
        DynamicObject model = rows("hrpi_empposorgrel", false).get(0);
        model.set("adminorg", f.org2);
        model.set("workplace", f.workplace2);
        assertTrue(service.revise(model).isSuccess());

        // adminorg is a core field, so it reaches the current row of every linked entity;
        // workplace reaches only the all-relations row.
        assertEquals(id(f.org2), rows("hrpi_empposorgrel", true).get(0).getLong("adminorg.id"));
        assertEquals(id(f.org2), rows("hrpi_depemp", true).get(0).getLong("adminorg.id"));
        assertEquals(id(f.org2), rows("hrpi_personrolerel", true).get(0).getLong("adminorg.id"));
        assertEquals(id(f.org2), rows("hspm_ermanfile", true).get(0).getLong("adminorg.id"));
        assertEquals(id(f.workplace2), rows("hrpi_emporgrelall", true).get(0).getLong("workplace.id"));
        // After the revise there are two versions, one with datastatus "-4" and one with "1".
        List<String> statuses = Arrays.asList(rows("hrpi_empposorgrel", false).get(0).getString("datastatus"),
            rows("hrpi_empposorgrel", false).get(1).getString("datastatus"));
        assertTrue(statuses.contains("-4") && statuses.contains("1"));

        // The charge record 900 from the fixture's answer is moved to the new organization.
        Map<?, ?> moved = (Map<?, ?>) chargeCalls("updateChargePerson").get(0);
        assertEquals(900L, moved.get("id"));
        assertEquals(id(f.org2), moved.get("adminorg"));
        // Two syncs: one from creating the record and one from revising it.
        assertEquals(2, f.staffSyncs.size());
    }

    @Test
    public void discardTakesTheLinkedRecordsAndTheChargePersonAlong() {
        DynamicObject record = created();
        assertTrue(service.discardBo(Collections.singletonList(id(record))).isSuccess());
        for (String entity : LINKED) {
            // Every row counts here, current rows and versions alike.
            for (DynamicObject row : Store.query(entity, null)) {
                assertEquals(entity, "-1", row.get("datastatus"));
            }
        }
        DiscardChargePerson discarded = (DiscardChargePerson) chargeCalls("discardChargePerson").get(0);
        assertEquals(Long.valueOf(record.getLong("depemp.id")), discarded.getDepEmpId());
        assertEquals(Long.valueOf(id(f.org)), discarded.getAdminOrgId());
        // A second discard of the same id fails.
        assertFalse(service.discardBo(Collections.singletonList(id(record))).isSuccess());
    }
}
