package kd.sdk.hr.hspm.common.enums;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * 教育经历证书字段：每种证书类型在教育经历表单上以"字段_证书类型id"平铺，保存到hrpi_pereduexpcert的同名字段
 */
public enum PereduexpcerttypeFieldEnum {
    /**
     * 证书编号
     */
    CERTNUMBER("certnumber"),
    /**
     * 发证日期
     */
    ISSUEDATE("issuedate"),
    /**
     * 发证机构
     */
    ISSUEORG("issueorg");

    private final String field;

    PereduexpcerttypeFieldEnum(String field) {
        this.field = field;
    }

    /**
     * The certificate fields of a certificate type, comma-separated. Every type carries the same
     * fields.
     */
    public static String getSelectProperties(Long certtypeId) {
        return Arrays.stream(values()).map(value -> value.field).collect(Collectors.joining(","));
    }
}
