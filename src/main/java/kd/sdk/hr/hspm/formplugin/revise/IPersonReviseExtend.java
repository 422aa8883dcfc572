/*
 * Implemented by extensions; declares only getValidateDelete, which takes no arguments.
 */
package kd.sdk.hr.hspm.formplugin.revise;

/**
 * 修订详情页扩展：删除前校验，返回提示信息，无提示时为空串
 */
public interface IPersonReviseExtend {

    String getValidateDelete();
}
