/*
 * Names the two hrpi entities behind education experience, the experience rows and their
 * certificates, with each constant carrying its entity key.
 */
package kd.sdk.hr.hspm.common.enums;

/**
 * 教育经历人员信息库实体
 */
public enum PereduexpinfoFieldEnum {
    /**
     * 教育经历
     */
    HRPI_PEREDUEXP("hrpi_pereduexp"),
    /**
     * 教育经历证书
     */
    HRPI_PEREDUEXPCERT("hrpi_pereduexpcert");

    private final String formKey;

    PereduexpinfoFieldEnum(String formKey) {
        this.formKey = formKey;
    }

    public String getFormKey() {
        return formKey;
    }
}
