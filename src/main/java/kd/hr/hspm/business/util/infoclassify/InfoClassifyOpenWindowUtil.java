/*
 * Builds show parameters for the forms a list page opens: a modal new-record form, a modal record
 * opened from a hyperlink, and the modal import start page. The new and hyperlink forms use the
 * DTO's form key. The hyperlink case uses its query key to decide whether the record opens for
 * editing or for viewing only.
 */
package kd.hr.hspm.business.util.infoclassify;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.list.ListView;
import kd.hr.hspm.business.util.PermUtil;
import kd.sdk.hr.hspm.common.dto.InfoClassifyEntityKeyDTO;

@Deprecated
public class InfoClassifyOpenWindowUtil {

    /**
     * 创建新表单时打开的界面
     *
     * @param caption 模态窗口标题
     */
    public static FormShowParameter openWindowForListBtnNew(InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO, String caption) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(infoClassifyEntityKeyDTO.getFormKey());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(caption);
        // The new form always opens in ADDNEW status with no primary key, so it starts empty.
        showParameter.setStatus(OperationStatus.ADDNEW);
        return showParameter;
    }

    /**
     * 在页面中打开超链接对应的记录，无修改权限时以查看状态打开
     *
     * @param caption 模态窗口标题
     */
    public static BaseShowParameter openWindowForListHyperLink(Long pkId, InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO, String caption) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(infoClassifyEntityKeyDTO.getFormKey());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setPkId(pkId);
        showParameter.setCaption(caption);
        // When PermUtil.hasPerm returns false for the query key and this fixed permission item,
        // both the form and bill status are VIEW; otherwise both are EDIT.
        if (!PermUtil.hasPerm(infoClassifyEntityKeyDTO.getQueryKey(), "4715a0df000000ac")) {
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setBillStatus(BillOperationStatus.VIEW);
        } else {
            showParameter.setStatus(OperationStatus.EDIT);
            showParameter.setBillStatus(BillOperationStatus.EDIT);
        }
        return showParameter;
    }


    /**
     * 打开导入数据页面
     */
    public static FormShowParameter openWindowForHisNonLineImportStartPage(
            ListView view, String importPlugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_importstart");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The import page takes its app, permission-check app, entity and permission item from the
        // calling list's own show parameter.
        parameter.setCustomParam("ServiceAppId", view.getFormShowParameter().getAppId());
        parameter.setCustomParam("CheckRightAppId", view.getFormShowParameter().getCheckRightAppId());
        parameter.setCustomParam("BillFormId", view.getEntityTypeId());

        // BillFormId and RealPermissionEntityId both take the list's entity type id, so the import
        // targets and checks rights on the same entity.
        parameter.setCustomParam("RealPermissionEntityId", view.getEntityTypeId());
        parameter.setCustomParam("ListName", view.getFormShowParameter().getFormName());
        parameter.setCustomParam("PermissionItemId", view.getFormShowParameter().getPermissionItemId());
        parameter.setCustomParam("ImportPlugin", importPlugin);
        return parameter;
    }
}
