/*
 * Carries one field of a change record detail to extensions. The before and after data objects and
 * the field key are fixed. The two display texts start from the constructor and can be replaced
 * through the setters, which is how MobileBillDetailExtUtil's plugins rewrite what is shown.
 */
package kd.sdk.hr.hspm.common.ext.file;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 变动记录明细的一个字段：变更前后的数据与显示值，扩展可改写显示值
 */
public class EmployeeChangeRecordFieldDTO {

    /**
     * Both data objects are held by reference, so anything an extension changes on them reaches
     * the caller's objects.
     */
    private final DynamicObject before;

    private final DynamicObject after;

    private String beforeValue;

    private String afterValue;

    private final String field;

    public EmployeeChangeRecordFieldDTO(DynamicObject before, DynamicObject after, String beforeValue,
            String afterValue, String field) {
        this.before = before;
        this.after = after;
        this.beforeValue = beforeValue;
        this.afterValue = afterValue;
        this.field = field;
    }

    public DynamicObject getBefore() {
        return before;
    }

    public DynamicObject getAfter() {
        return after;
    }

    public String getField() {
        return field;
    }

    public String getBeforeValue() {
        return beforeValue;
    }

    public void setBeforeValue(String beforeValue) {
        this.beforeValue = beforeValue;
    }

    public String getAfterValue() {
        return afterValue;
    }

    public void setAfterValue(String afterValue) {
        this.afterValue = afterValue;
    }
}
