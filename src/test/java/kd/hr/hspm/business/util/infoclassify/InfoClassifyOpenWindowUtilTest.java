/*
 * Checks the show parameters InfoClassifyOpenWindowUtil builds for the hspm_percontact info class.
 * A list hyperlink opens the row modally for edit when the permission service answers 1 and for
 * view when it answers 0. The new button opens for add, and the import start page copies the
 * list's settings. Permission calls are answered by a handler registered with Remote, which
 * records each argument array.
 */
package kd.hr.hspm.business.util.infoclassify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.list.ListView;
import kd.bos.stub.Remote;
import kd.sdk.hr.hspm.common.dto.InfoClassifyEntityKeyDTO;

public class InfoClassifyOpenWindowUtilTest {

    /**
     * The handler is registered inside the test, so it is removed here to keep it from answering
     * permission checks in later tests.
     */
    @After
    public void tearDown() {
        Remote.unregister("bos", "PermissionService", "checkPermission");
    }

    @Test
    public void recordOpensForEditWithTheModifyPermissionAndForViewWithoutAndImportStartsFromTheList() {
        InfoClassifyEntityKeyDTO dto = InfoClassifyEntityKeyDTO.getEntityKeyEnumByFormKey("hspm_percontact");
        List<Object[]> asked = new ArrayList<>();
        // A one-element array lets the test change the lambda's answer between calls, since the
        // lambda can only capture an effectively final variable.
        int[] answer = {1};
        Remote.register("bos", "PermissionService", "checkPermission", args -> {
            asked.add(args);
            return answer[0];
        });
        BaseShowParameter edit = InfoClassifyOpenWindowUtil.openWindowForListHyperLink(42L, dto, "联系方式");
        assertEquals(OperationStatus.EDIT, edit.getStatus());
        assertEquals(BillOperationStatus.EDIT, edit.getBillStatus());
        assertEquals(42L, edit.getPkId());
        assertEquals(ShowType.Modal, edit.getOpenStyle().getShowType());
        // The first recorded call carries 0L, the app hspm, the DTO's query key and a fixed id
        // string.
        assertArrayEquals(new Object[] {0L, "hspm", dto.getQueryKey(), "4715a0df000000ac"}, asked.get(0));

        answer[0] = 0;
        BaseShowParameter view = InfoClassifyOpenWindowUtil.openWindowForListHyperLink(42L, dto, "联系方式");
        assertEquals(OperationStatus.VIEW, view.getStatus());
        assertEquals(BillOperationStatus.VIEW, view.getBillStatus());
        assertEquals(OperationStatus.ADDNEW, InfoClassifyOpenWindowUtil.openWindowForListBtnNew(dto, "新增").getStatus());

        // The import start page takes the list's apps, form and permission item.
        ListView list = new ListView().setEntityTypeId("hspm_percontact");
        list.getFormShowParameter().setAppId("hspm");
        list.getFormShowParameter().setCheckRightAppId("hssc");
        list.getFormShowParameter().setFormName("联系方式");
        list.getFormShowParameter().setPermissionItemId("0=KX5+QFBBA3");
        FormShowParameter start = InfoClassifyOpenWindowUtil.openWindowForHisNonLineImportStartPage(list, "plugin");
        assertEquals("bos_importstart", start.getFormId());
        // CheckRightAppId takes the list's check-right app hssc, not its app id hspm.
        assertEquals("hssc", start.getCustomParam("CheckRightAppId"));
        assertEquals("hspm_percontact", start.getCustomParam("RealPermissionEntityId"));
        assertEquals("0=KX5+QFBBA3", start.getCustomParam("PermissionItemId"));
        assertEquals("plugin", start.getCustomParam("ImportPlugin"));
    }
}
