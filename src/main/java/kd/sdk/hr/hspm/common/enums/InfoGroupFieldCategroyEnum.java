package kd.sdk.hr.hspm.common.enums;

/**
 * 信息组字段类别：配置页面每个区域的信息组分录下，每个类别一个字段子分录。
 * The code is the suffix of the category's field keys on the page (and is contained in the key of
 * its sub entry); the value is the "fieldtype" stored with each configured field.
 */
public enum InfoGroupFieldCategroyEnum {
    /**
     * 普通字段：字段标识不带后缀
     */
    FIELD("", "1"),
    /**
     * 附件字段
     */
    ATTACH("attach", "2"),
    /**
     * 图片字段
     */
    IMG("img", "3");

    private final String code;
    private final String value;

    InfoGroupFieldCategroyEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    /**
     * The category whose code the sub entry's name contains; a name that holds no category code
     * belongs to the plain fields.
     */
    public static InfoGroupFieldCategroyEnum getByFuzzyCode(String subEntryName) {
        for (InfoGroupFieldCategroyEnum category : values()) {
            if (!category.code.isEmpty() && subEntryName != null && subEntryName.contains(category.code)) {
                return category;
            }
        }
        return FIELD;
    }
}
