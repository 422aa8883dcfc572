package kd.hr.hspm.common.constants;

/**
 * The kinds of field an info change can touch. Each kind has a numeric type code (stored as the
 * "fieldtype" of change and approval rows), the simple name of its property class and the class's
 * full name.
 */
public enum FieldTypeEnum {
    INTEGER("1", "IntegerProp"),
    DECIMAL("2", "DecimalProp"),
    BILL_STATUS("3", "BillStatusProp"),
    COMBO("4", "ComboProp"),
    DATE("5", "DateProp"),
    CREATE_DATE("6", "CreateDateProp"),
    MODIFY_DATE("7", "ModifyDateProp"),
    DATE_TIME("8", "DateTimeProp"),
    BOOLEAN("9", "BooleanProp"),
    BASE_DATA("10", "BasedataProp"),
    CREATER("11", "CreaterProp"),
    MODIFIER("12", "ModifierProp"),
    USER("13", "UserProp"),
    CITY("14", "CityProp"),
    MAIN_ORG("15", "MainOrgProp"),
    Currency("16", "CurrencyProp"),
    ORGPROP("17", "OrgProp"),
    QueryProp("18", "QueryProp"),
    ADDRESSPROP("19", "AddressProp"),
    HISMODELBASEDATAPROP("20", "HisModelBasedataProp"),
    MULBASEDATAPROP("21", "MulBasedataProp"),
    ADMIN_DIVISION("22", "AdminDivisionProp"),
    MULILANG_TEXT("23", "MuliLangTextProp"),
    TEXT("24", "TextProp"),
    LONG("25", "LongProp"),
    BIG_INT("26", "BigIntProp"),
    PICTURE("27", "PictureProp"),
    ATTACHMENT("28", "AttachmentProp");

    private static final String PROPERTY_PACKAGE = "kd.bos.entity.property.";

    private final String type;
    private final String simpleCode;

    FieldTypeEnum(String type, String simpleCode) {
        this.type = type;
        this.simpleCode = simpleCode;
    }

    public String getType() {
        return type;
    }

    public String getSimpleCode() {
        return simpleCode;
    }

    public String getCode() {
        return PROPERTY_PACKAGE + simpleCode;
    }

    /** The kind with this numeric type code, or null. */
    public static FieldTypeEnum geCodeByFieldType(String type) {
        for (FieldTypeEnum value : values()) {
            if (value.type.equals(type)) {
                return value;
            }
        }
        return null;
    }

    /** The kind whose property class has this full name, or null. */
    public static FieldTypeEnum getFieldTypeByCode(String className) {
        for (FieldTypeEnum value : values()) {
            if (value.getCode().equals(className)) {
                return value;
            }
        }
        return null;
    }

    /** The kind whose property class has this simple name, or null. */
    public static FieldTypeEnum getFieldTypeBySimpleCode(String simpleCode) {
        for (FieldTypeEnum value : values()) {
            if (value.simpleCode.equals(simpleCode)) {
                return value;
            }
        }
        return null;
    }
}
