/*
 * Converts field values stored as strings to and from their typed forms, driven by a field type
 * code. showString turns a raw string into display text: combo values become their caption,
 * epoch-millisecond strings become formatted dates, booleans become localized yes/no text, and
 * base-data ids become the record's name or number, looked up through HRBaseServiceHelper.
 * setValue goes the other way: it parses the string and writes the typed value onto a
 * DynamicObject property. Both paths resolve the type through FieldTypeEnum, and showString
 * returns the input unchanged when no conversion applies.
 */
package kd.hr.hspm.business.helper;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.common.constants.FieldTypeEnum;
import kd.hr.hspm.common.constants.utils.ComboItemUtil;
import kd.sdk.hr.hspm.common.utils.PropertyHelper;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 格式化某些字段
 */
@Deprecated
public class ValueConvertHelper {

    /**
     * Records failed base-data lookups and unknown field types.
     */
    private static final Log LOGGER = LogFactory.getLog(ValueConvertHelper.class);

    /**
     * Only number and name are loaded, because those are the only fields read from a looked-up
     * record.
     */
    private static final String BASE_PROPS = "number,name";

    /**
     * Empty input is returned as is, before any parsing. fieldType is resolved by its code, and an
     * unknown code or an unlisted type yields the input unchanged. extraInfo matters only for
     * base-data types, where it names the entity to query.
     */
    public static String showString(String entityName, String fieldName, String fieldType, String extraInfo, String value) {
        if (HRStringUtils.isEmpty(value)) {
            return value;
        }
        FieldTypeEnum fieldTypeEnum = FieldTypeEnum.geCodeByFieldType(fieldType);
        if (fieldTypeEnum != null) {
            switch (fieldTypeEnum) {
                case COMBO:
                case BILL_STATUS:
                    return handleCombo(entityName, fieldName, value);
                case DATE:
                case CREATE_DATE:
                case MODIFY_DATE:
                    return handleDate(value);
                case DATE_TIME:
                    // The value must be an epoch-millisecond number. Non-numeric text throws
                    // NumberFormatException, which is not caught in this method.
                    return HRDateTimeUtils.format(new Timestamp(Long.parseLong(value)), "yyyy-MM-dd HH:mm:ss");
                case BOOLEAN:
                    return handleBoolean(value);
                case BASE_DATA:
                case USER:
                case MODIFIER:
                case CREATER:
                case MAIN_ORG:
                case ORGPROP:
                case ADDRESSPROP:
                case CITY:
                case QueryProp:
                case Currency:
                    return handleBaseData(value, extraInfo);
                default:
                    break;
            }
        }
        return value;
    }

    /**
     * 返回日期的字符串形式
     *
     * @param value
     * @return
     */
    private static String handleDate(String value) {
        // The value is read as epoch milliseconds, and the pattern drops the time part.
        Date date = new Timestamp(Long.parseLong(value));
        return HRDateTimeUtils.format(date, "yyyy-MM-dd");
    }

    /**
     * 下拉更换为字符串
     *
     * @param entityName
     * @param fieldName
     * @param value
     * @return
     */
    public static String handleCombo(String entityName, String fieldName, String value) {
        // The raw value is compared exactly with each item's stored value, and the first match
        // returns its caption in the current locale. No items or no match returns the raw value.
        List<ComboItem> items = ComboItemUtil.getComboItem(entityName, fieldName);
        if (!CollectionUtils.isEmpty(items)) {
            for (ComboItem comboItem : items) {
                if (value.equals(comboItem.getValue())) {
                    return comboItem.getCaption().getLocaleValue();
                }
            }
        }
        return value;
    }

    /**
     * 返回布尔的值
     *
     * @param value
     * @return
     */
    public static String handleBoolean(String value) {
        // Boolean.parseBoolean is true only for "true", ignoring case, so any other text,
        // including "1", yields the "no" text.
        return Boolean.parseBoolean(value) ? ResManager.loadKDString("是", "FieldShowHelper_0",
                "hr-hspm-business", new Object[0]) : ResManager.loadKDString("否", "FieldShowHelper_1",
                "hr-hspm-business", new Object[0]);
    }

    /**
     * 返回基础资料的值
     *
     * @param value
     * @param extraInfo
     * @return
     */
    private static String handleBaseData(String value, String extraInfo) {
        // extraInfo is the base-data entity name. Without it the id cannot be resolved, so it is
        // shown as is.
        if (HRStringUtils.isNotEmpty(extraInfo)) {
            try {
                HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(extraInfo);
                // The value must be a numeric id. A parse or query failure is caught below and the
                // raw id is returned.
                DynamicObject dynamicObject = baseServiceHelper.queryOne(BASE_PROPS, Long.valueOf(value));
                if (HRObjectUtils.isEmpty(dynamicObject)) {
                    return value;
                }
                // Name is preferred over number, and the raw id is returned when neither property
                // exists.
                if (PropertyHelper.existProperty(dynamicObject, "name")) {
                    return dynamicObject.getString("name");
                } else if (PropertyHelper.existProperty(dynamicObject, "number")) {
                    return dynamicObject.getString("number");
                } else {
                    return value;
                }
            } catch (Exception exception) {
                // The error is logged with a localized message and the raw id is returned, so
                // display text is still produced.
                LOGGER.error(ResManager.loadKDString("基础资料数据异常。", "FieldShowHelper_2",
                        "hr-hspm-business", new Object[0]), exception);
                return value;
            }
        } else {
            return value;
        }

    }

    /**
     * fieldType may be either a numeric code or a simple code, and NumberUtils.isCreatable decides
     * which lookup is used. An unknown type raises KDBizException before the object is touched. A
     * missing property is skipped silently, and an empty value clears the field to null.
     */
    public static void setValue(DynamicObject updateDy, String fieldName, String fieldType,
                                String value) {
        FieldTypeEnum fte;
        if (NumberUtils.isCreatable(fieldType)) {
            fte = FieldTypeEnum.geCodeByFieldType(fieldType);
        } else {
            fte = FieldTypeEnum.getFieldTypeBySimpleCode(fieldType);
        }
        if (fte == null) {
            LOGGER.error(MessageFormat.format("cant not found the fieldtype[{0}]", fieldType));
            throw new KDBizException(ResManager.loadKDString("找不到该数据类型。", "ValueConvertHelper_0", "hr-hspm-business", new Object[0]));
        }

        // This check runs after type validation, so an unknown type is reported even when the
        // field does not exist.
        if (!PropertyHelper.existProperty(updateDy, fieldName)) {
            return;
        }
        if (HRStringUtils.isEmpty(value)) {
            updateDy.set(fieldName, null);
            return;
        }
        // Any conversion error, such as a non-numeric id or date, is rethrown as KDBizException
        // naming the field.
        try {
            switch (fte) {
                case COMBO:
                    updateDy.set(fieldName, value);
                    break;
                case DATE:
                    // DATE expects epoch milliseconds, the same form handleDate reads.
                    updateDy.set(fieldName, new Timestamp(Long.parseLong(value)));
                    break;
                case BOOLEAN:
                    updateDy.set(fieldName, Boolean.parseBoolean(value));
                    break;
                case BASE_DATA:
                case CREATER:
                case MODIFIER:
                case MAIN_ORG:
                case ORGPROP:
                case USER:
                case ADDRESSPROP:
                case Currency:
                case QueryProp:
                case CITY:
                    // The target entity comes from the property's own metadata, not from the
                    // caller. A found record is set as the full object; otherwise the raw id is
                    // set.
                    BasedataProp prop = (BasedataProp) updateDy.getDynamicObjectType().getProperties().get(fieldName);
                    HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(prop.getBaseEntityId());
                    DynamicObject data = hrBaseServiceHelper.queryOne(BASE_PROPS, Long.valueOf(value));
                    if (HRObjectUtils.isEmpty(data)) {
                        updateDy.set(fieldName, Long.valueOf(value));
                    } else {
                        updateDy.set(fieldName, data);
                    }
                    break;
                case MULILANG_TEXT:
                    // The existing locale value object is updated for the current locale and then
                    // set back, so values in other languages stay on it.
                    OrmLocaleValue ormLocaleValue = (OrmLocaleValue) updateDy.get(fieldName);
                    ormLocaleValue.setLocaleValue(value);
                    updateDy.set(fieldName, ormLocaleValue);
                    break;
                case TEXT:
                    updateDy.set(fieldName, value);
                    break;
                case LONG:
                    updateDy.set(fieldName, Long.parseLong(value));
                    break;
                case INTEGER:
                case BIG_INT:
                    updateDy.set(fieldName, Integer.parseInt(value));
                default:
                    return;
            }
        } catch (Exception exception) {
            throw new KDBizException(MessageFormat.format(ResManager.loadKDString("数据转换失败 fieldName:{0}", "ValueConvertHelper_1", "hr-hspm-business", new Object[0]), fieldName));
        }

    }

    /**
     * 多选基础资料：各行所选资料的名称以","连接，无数据返回"-"
     */
    public static String handleMulBaseData(List<DynamicObject> mulDys) {
        // Returns "-" for a null or empty list.
        if (CollectionUtils.isEmpty(mulDys)) {
            return "-";
        }
        // Each row's name is read through its fbasedataid reference; for example, rows named A and
        // B give "A,B".
        return mulDys.stream().map(dy -> dy.getString("fbasedataid.name")).collect(Collectors.joining(","));
    }

    /**
     * 行政区划：按id显示其名称，取不到时显示原值
     */
    public static String handleAdminDivisionField(String adminDivisionId) {
        // Delegates to the base-data lookup with the entity fixed to bd_admindivision.
        return handleBaseData(adminDivisionId, "bd_admindivision");
    }
}
