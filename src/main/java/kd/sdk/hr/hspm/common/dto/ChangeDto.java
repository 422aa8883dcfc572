/*
 * Holds one field's change for a change record. The display name, field type and key are fixed at
 * construction, while the before and after display texts start null and are filled afterwards
 * through setters.
 */
package kd.sdk.hr.hspm.common.dto;

import kd.hr.hspm.common.constants.FieldTypeEnum;

/**
 * 变动记录中一个字段的变化：显示名、字段类型、字段标识，变更前后的显示值
 */
public class ChangeDto {

    private final String fieldName;

    private final FieldTypeEnum fieldType;

    private final String fieldKey;

    /**
     * Both texts stay null until set, so a caller that sets only one leaves the other null.
     */
    private String beforeValue;

    private String afterValue;

    public ChangeDto(String fieldName, FieldTypeEnum fieldType, String fieldKey) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
        this.fieldKey = fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public FieldTypeEnum getFieldType() {
        return fieldType;
    }

    public String getFieldKey() {
        return fieldKey;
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
