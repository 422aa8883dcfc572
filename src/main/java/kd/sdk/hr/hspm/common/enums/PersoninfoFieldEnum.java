/*
 * Names the entities that make up basic personal information: five hrpi entities and the
 * hspm_ermanfile file, with each constant carrying its entity key. All six also appear in
 * InfoGroupHelper's single-row template set.
 */
package kd.sdk.hr.hspm.common.enums;

/**
 * 基本信息涉及的人员信息库及档案实体
 */
public enum PersoninfoFieldEnum {
    /**
     * 预受雇非任职经历属性
     */
    HRPI_PERNONTSPROP("hrpi_pernontsprop"),
    /**
     * 任职经历属性
     */
    HRPI_PERTSPROP("hrpi_pertsprop"),
    /**
     * 人员地区信息
     */
    HRPI_PERREGION("hrpi_perregion"),
    /**
     * 人员
     */
    HRPI_PERSON("hrpi_person"),
    /**
     * 人员档案
     */
    HSPM_ERMANFILE("hspm_ermanfile"),
    /**
     * 人员服务年限
     */
    HRPI_PERSERLEN("hrpi_perserlen");

    private final String formKey;

    PersoninfoFieldEnum(String formKey) {
        this.formKey = formKey;
    }

    public String getFormKey() {
        return formKey;
    }
}
