/*
 * Tests that ApprovalMulLineTableOrderHelper.treatExtOrderParam turns the order rules of
 * extensions registered at the InfoApprovalPlugin point into one order-by string per entity. With
 * nothing registered the result is empty; once a lambda extension returning two parameter objects
 * for the same entity is registered, their rules are expected merged into a single entry.
 */
package kd.hr.hspm.business.approval;

import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

import kd.bos.extplugin.PluginProxy;
import kd.bos.stub.Store;
import kd.sdk.hr.hspm.formplugin.approval.IApprovalEntryOrderServiceExtend;
import kd.sdk.hr.hspm.formplugin.approval.dto.ApprovalOrderParamDTO;
import kd.sdk.hr.hspm.formplugin.approval.dto.FieldAndOrderDTO;
import kd.sdk.hr.hspm.formplugin.approval.dto.FieldAndOrderDTO.OrderEnum;

public class ApprovalMulLineTableOrderHelperTest {

    private static final String POINT = "kd.hr.hspm.formplugin.web.approval.InfoApprovalPlugin.getExtOrderParam";

    @After
    public void tearDown() {
        // Both resets run after every test, so registrations and saved rows do not leak into the
        // next test.
        PluginProxy.unregisterAll(POINT);
        Store.clear();
    }

    @Test
    public void extensionRulesAreMergedPerEntityWithoutUnknownFields() {
        assertTrue(ApprovalMulLineTableOrderHelper.treatExtOrderParam().isEmpty());
        // Saving a row with school and startdate gives the entity these two fields; nosuch is
        // never saved, and the expected string leaves it out.
        save("hrpi_pereduexp", "school", "北大", "startdate", new java.util.Date());
        IApprovalEntryOrderServiceExtend extend = () -> Arrays.asList(
            new ApprovalOrderParamDTO("hrpi_pereduexp", new ArrayList<>(Arrays.asList(
                new FieldAndOrderDTO("school", OrderEnum.ASC), new FieldAndOrderDTO("nosuch", OrderEnum.DESC)))),
            new ApprovalOrderParamDTO("hrpi_pereduexp",
                Collections.singletonList(new FieldAndOrderDTO("startdate", OrderEnum.DESC))));
        PluginProxy.register(POINT, extend);
        // Expected merge: the first object yields school asc with nosuch dropped, the second adds
        // startdate desc, joined by a comma under the one entity key.
        assertEquals(Collections.singletonMap("hrpi_pereduexp", "school asc,startdate desc"),
            ApprovalMulLineTableOrderHelper.treatExtOrderParam());
    }
}
