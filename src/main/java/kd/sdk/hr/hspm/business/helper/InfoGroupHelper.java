package kd.sdk.hr.hspm.business.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 信息组辅助类
 */
public class InfoGroupHelper {

    /**
     * The entities built on the single-row template: one current row per person (or employee, or
     * file), kept as versions; every other info set holds many rows per person.
     */
    private static final Set<String> SINGLE_ROW_TPL = new HashSet<>(Arrays.asList("hrpi_person",
        "hrpi_pernontsprop", "hrpi_pertsprop", "hrpi_perregion", "hrpi_percontact", "hrpi_perserlen",
        "hrpi_employee", "hspm_ermanfile"));

    /**
     * 是否单行模板信息集
     */
    public static boolean isSingleRowTpl(String entityName) {
        return SINGLE_ROW_TPL.contains(entityName);
    }
}
