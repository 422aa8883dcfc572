/*
 * Keeps a registry from info class form keys to their hrpi source entity, filled once by the
 * static block. Sixteen hspm_<stem> forms map to hrpi_<stem>, and hspm_pereduexpinfo maps to
 * hrpi_pereduexp. A lookup by form key returns the shared instance, and the query key appends
 * "query" to the form key.
 */
package kd.sdk.hr.hspm.common.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * 信息分类实体标识：表单（业务）实体及其人员信息库来源实体
 */
public class InfoClassifyEntityKeyDTO {

    /**
     * An initial capacity of 32 holds the seventeen entries without resizing at the default load
     * factor, whose threshold is 24.
     */
    private static final Map<String, InfoClassifyEntityKeyDTO> BY_FORM_KEY = new HashMap<>(32);

    static {
        // Each info class hspm_<x> keeps its versions in hrpi_<x>; education keeps them in hrpi_pereduexp.
        for (String stem : new String[] {"peraddress", "percontact", "percre", "emptrainfile", "emrgcontact",
            "familymemb", "fertilityinfo", "languageskills", "perhobby", "perocpqual", "perpractqual", "perprotitle",
            "perrprecord", "preworkexp", "rsmpatinv", "rsmproskl"}) {
            register("hspm_" + stem, "hrpi_" + stem);
        }
        register("hspm_pereduexpinfo", "hrpi_pereduexp");
    }

    private final String formKey;
    private final String sourceKey;

    private InfoClassifyEntityKeyDTO(String formKey, String sourceKey) {
        this.formKey = formKey;
        this.sourceKey = sourceKey;
    }

    private static void register(String formKey, String sourceKey) {
        BY_FORM_KEY.put(formKey, new InfoClassifyEntityKeyDTO(formKey, sourceKey));
    }

    /**
     * 根据表单标识获取实体标识，未知表单返回null
     */
    public static InfoClassifyEntityKeyDTO getEntityKeyEnumByFormKey(String formKey) {
        return BY_FORM_KEY.get(formKey);
    }

    public String getFormKey() {
        return formKey;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    /**
     * 查询（列表）实体标识：权限按它校验
     */
    public String getQueryKey() {
        // For example, hspm_percontact gives hspm_percontactquery.
        return formKey + "query";
    }
}
