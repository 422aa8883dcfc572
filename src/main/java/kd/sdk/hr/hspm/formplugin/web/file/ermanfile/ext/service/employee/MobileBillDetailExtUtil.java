/*
 * Offers one extension point, named by EXT_POINT, through which plugins may rewrite the display
 * texts held in an EmployeeChangeRecordFieldDTO. The call returns nothing, so any change travels
 * only through the DTO's setters.
 */
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.employee;

import kd.bos.extplugin.PluginProxy;
import kd.sdk.hr.hspm.common.ext.file.EmployeeChangeRecordFieldDTO;

/**
 * 变动记录明细的扩展点：扩展可改写字段变更前后的显示值，无扩展时不做任何改动
 */
public class MobileBillDetailExtUtil {

    public static final String EXT_POINT =
            "kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.employee.MobileBillDetailExtUtil.modifyChangeRecordDetail";

    public static void modifyChangeRecordDetail(EmployeeChangeRecordFieldDTO fieldDTO) {
        PluginProxy<IChangeRecordDetailExtend> proxy = PluginProxy.create(new IChangeRecordDetailExtend() {
        }, IChangeRecordDetailExtend.class, EXT_POINT);
        // The lambda returns null only because callReplaceIfPresent takes a function; its result
        // carries nothing.
        proxy.callReplaceIfPresent(plugin -> {
            plugin.modifyChangeRecordDetail(fieldDTO);
            return null;
        });
    }

    /**
     * 扩展接口：默认不改动
     */
    public interface IChangeRecordDetailExtend {

        default void modifyChangeRecordDetail(EmployeeChangeRecordFieldDTO fieldDTO) {
        }
    }
}
