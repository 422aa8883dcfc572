/*
 * Builds change records for historized entity data by comparing each version of a record with its
 * previous version. getChangeRecord reads up to 1000 rows per entity, newest id first, with every
 * field selected. compareData groups those rows by version number, pairs each row with the row of
 * the same boid one version earlier, and lists the differing fields as ChangeDto entries with
 * display strings. Version 1 is paired with an empty object instead. FILTER_FIELD lists fields
 * that are never compared. Each result is a map carrying the changes, time, entity, version, boid
 * and modifier name. With onlyCheck, work stops at the first change found and the results are not
 * sorted.
 */
package kd.hr.hspm.business.changerecord;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.util.PersonModelUtil;
import kd.hr.hspm.business.helper.ValueConvertHelper;
import kd.sdk.hr.hspm.common.dto.ChangeDto;
import kd.hr.hspm.common.constants.FieldTypeEnum;
import kd.sdk.hr.hspm.common.ext.file.EmployeeChangeRecordFieldDTO;
import kd.hr.hspm.common.constants.utils.CommonUtil;
import kd.sdk.hr.hspm.common.utils.PropertyHelper;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.employee.MobileBillDetailExtUtil;

/**
 * @Description 变动记录帮助类
 */
public class ChangeRecordHelper {
    private static final Log LOGGER = LogFactory.getLog(ChangeRecordHelper.class);

    /**
     * A property is skipped when its name appears in this set, whatever entity it belongs to.
     */
    private static Set<String> FILTER_FIELD = new HashSet<>();

    // 最大查询数
    private static final Integer MAX_QUERY_COUNT = 1000;

    static {
        FILTER_FIELD.add("attachmentpanelap_std");
        FILTER_FIELD.add("id");
        FILTER_FIELD.add("boid");
        FILTER_FIELD.add("iscurrentversion");
        FILTER_FIELD.add("datastatus");
        FILTER_FIELD.add("ismodify");
        FILTER_FIELD.add("sourcevid");
        FILTER_FIELD.add("firstbsed");
        FILTER_FIELD.add("changebsed");
        //原有字段
        FILTER_FIELD.add("bred");
        FILTER_FIELD.add("brled");
        FILTER_FIELD.add("brfd");

        FILTER_FIELD.add("hisversion");
        FILTER_FIELD.add("bsed");
        FILTER_FIELD.add("bsled");
        FILTER_FIELD.add("changedescription");
        FILTER_FIELD.add("creator");
        FILTER_FIELD.add("createtime");
        FILTER_FIELD.add("modifier");
        FILTER_FIELD.add("modifytime");
        FILTER_FIELD.add("initdatasource");
        FILTER_FIELD.add("initstatus");
        FILTER_FIELD.add("initbatch");
        // 经历
        FILTER_FIELD.add("pereduexp");
        // 人员
        FILTER_FIELD.add("person");
        // 任职经历
        FILTER_FIELD.add("depemp");
        FILTER_FIELD.add("employee");
        FILTER_FIELD.add("cmpemp");
    }

    /**
     * Returns an empty list when entityNames is null or empty. values is used only to build each
     * entity's query filter. With onlySelf, only rows whose modifier, or creator when there is no
     * bsed field, is the current user are kept. With onlyCheck, the result holds at most the first
     * change record found.
     */
    public static List<Map<String, Object>> getChangeRecord(List<String> entityNames, Map<String, Object> values,
            boolean onlySelf, boolean onlyCheck) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (!CollectionUtils.isEmpty(entityNames)) {
            for (String entityName : entityNames) {
                // A null filter means there is nothing to query for this entity, so it is skipped.
                QFilter qFilter = getQFilter(entityName, values);
                // 信息为空则直接跳过
                if (qFilter == null) {
                    continue;
                }

                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
                // 查询出所有的数据，并按照id降序排
                DynamicObject[] dyArray = serviceHelper.query(getSelectProperties(entityName), new QFilter[] {qFilter},
                        "id desc", MAX_QUERY_COUNT);
                // A null or empty query result skips the entity.
                if (!ArrayUtils.isNotEmpty(dyArray)) {
                    continue;
                }
                List<Map<String, Object>> compareDataList = compareData(serviceHelper, dyArray, onlySelf, onlyCheck);
                if (CollectionUtils.isEmpty(compareDataList)) {
                    continue;
                }
                list.addAll(compareDataList);
                // 仅判断是否生成变化记录，直接返回数据
                if (onlyCheck) {
                    // In check mode, the first entity that yields a record ends the loop.
                    break;
                }
            }
            // 如果是仅判断数据是否生成变化记录则不需要再次排序，直接返回数据
            if (!onlyCheck) {
                // Records from different entities are sorted together only in full mode.
                changeRecordSort(list);
            }
            return list;
        }
        return list;
    }

    private static void changeRecordSort(List<Map<String, Object>> list) {
        if (!CollectionUtils.isEmpty(list)) {
            // Two records of the same entity and boid are ordered by their hisversion strings in
            // descending order. All other pairs are ordered by modifytime, newest first. If either
            // date is null, the comparator returns 1.
            Collections.sort(list, (Map<String, Object> o1, Map<String, Object> o2) -> {

                String entityName = (String)o1.get("entityName");
                Long boId = (Long)o1.get("boid");
                if (entityName != null && entityName.equals(o2.get("entityName")) && boId != null
                        && boId.equals(o2.get("boid"))) {
                    String hisVersion1 = (String)o1.get("hisversion");
                    String hisVersion2 = (String)o2.get("hisversion");
                    return hisVersion2.compareTo(hisVersion1);
                }

                // modifytime here holds the createtime value that compareData stored in the record
                // map.
                Date date1 = (Date)o1.get("modifytime");
                Date date2 = (Date)o2.get("modifytime");
                if (date1 == null || date2 == null) {
                    return 1;
                }
                return date2.compareTo(date1);
            });
        }
    }

    /**
     * 获取实体的所有字段
     * 
     * @param entityName
     * @return
     */
    private static String getSelectProperties(String entityName) {
        // Every field key from the entity's metadata is joined with commas, so the query reads all
        // fields the later comparison needs.
        Map<String, IDataEntityProperty> fields =
            MetadataServiceHelper.getDataEntityType(entityName).getAllFields();
        StringBuilder stringBuilder = new StringBuilder();
        for (String property : fields.keySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(property);
        }
        return stringBuilder.toString();
    }

    private static QFilter getQFilter(String entityName, Map<String, Object> values) {
        QFilter qFilter = PersonModelUtil.getQFilter(entityName, values);
        if (qFilter != null) {
            // Only rows whose ismodify equals "0" are read.
            qFilter.and("ismodify", "=", "0");
        }
        return qFilter;
    }

    private static List<Map<String, Object>> compareData(HRBaseServiceHelper serviceHelper, DynamicObject[] dyArray, boolean onlySelf, boolean onlyCheck) {
        List<Map<String, Object>> list = new ArrayList<>();
        // 当前操作人
        long currUserId = RequestContext.get().getCurrUserId();
        // 将数据按变动版本号分类
        Map<Integer, List<DynamicObject>> dataMap = Stream.of(dyArray)
                .filter(dy -> HRStringUtils.isNotEmpty(dy.getString("hisversion")))
                .collect(Collectors.groupingBy(dy -> {
                    // The version key drops the first character of hisversion and parses the rest,
                    // so a value such as "V3" groups under 3. A remainder that is not a number
                    // throws NumberFormatException.
                    String hisVersion = dy.getString("hisversion");
                    return Integer.valueOf(hisVersion.substring(1));
                }));

        // 有效起始日期字段存在性
        Boolean isEffectiveProp = null;

        // Rows without a hisversion are excluded both from the grouping above and from this loop.
        for (DynamicObject dynamicObject : dyArray) {
            if (HRStringUtils.isEmpty(dynamicObject.getString("hisversion"))) {
                continue;
            }
            // 确定"修改人"字段
            if (isEffectiveProp == null) {
                // 获取当前对象的DynamicObjectType
                DynamicObjectType dyType = dynamicObject.getDynamicObjectType();
                // Presence of bsed is checked once, on the first versioned row, and is reused for
                // every later row of the array.
                isEffectiveProp = dyType.getProperties().containsKey("bsed");
            }

            // 修改人ID
            long modifier = 0L;
            // 考虑该字段不存在的情况！
            // 用于获取“修改人”值
            DynamicObject user;
            // With a bsed field the modifier identifies the user, otherwise the creator does. A
            // missing user gives id 0.
            if (isEffectiveProp) {
                user = dynamicObject.getDynamicObject("modifier");
                modifier = user != null ? user.getLong("id") : 0L;
            }
            else {
                // 若不存在该字段则使用创建人进行判断
                user = dynamicObject.getDynamicObject("creator");
                modifier = user != null ? user.getLong("id") : 0L;
            }
            // 仅获取当前操作人的数据
            if (onlySelf && currUserId != modifier) {
                // In onlySelf mode, rows by other users are skipped. A row with no user has id 0
                // and is also skipped, unless the current user id is 0.
                continue;
            }
            // A null or empty change list means there is nothing to record for this row.
            List<ChangeDto> changeList = compareData(serviceHelper, dataMap, dynamicObject, onlyCheck);
            if (CollectionUtils.isEmpty(changeList)) {
                continue;
            }
            Map<String, Object> data = new HashMap<>(4);
            data.put("value", changeList);
            // Although the key is modifytime, it holds the row's createtime, and the sort compares
            // this value.
            data.put("modifytime", dynamicObject.getDate("createtime"));
            data.put("entityName", dynamicObject.getDynamicObjectType().getName());
            data.put("hisversion", dynamicObject.getString("hisversion"));
            data.put("boid", dynamicObject.getLong("boid"));

            String name = null;
            // The localized name is preferred. When it is empty, the plain name field is used.
            // With no name at all, a single space is stored.
            if (user != null && user.getLocaleString("name") != null) {
                // 获取用户名称
                name = user.getLocaleString("name").getLocaleValue();
                // 多语言值为空时直接取名称字段
                if (HRStringUtils.isEmpty(name)) {
                    name = user.getString("name");
                }

            }
            data.put("modifier", name != null ? name : " ");
            list.add(data);
            // Check mode returns as soon as one row produces changes.
            if (onlyCheck) {
                // 仅判断是否生成变化记录，直接返回数据
                return list;
            }
        }
        return list;
    }

    private static List<ChangeDto> compareData(HRBaseServiceHelper serviceHelper, Map<Integer, List<DynamicObject>> dataMap,
            DynamicObject dynamicObject, boolean onlyCheck) {
        // Selects what the given row is compared against: an empty object for version 1, otherwise
        // the row with the same boid from the previous version.
        String hisVersion = dynamicObject.getString("hisversion");
        // 获取变动操作的版本号
        Integer version = Integer.valueOf(hisVersion.substring(1));
        // 为1标识为新增，不需要与上一个版本比较
        if (version == 1) {
            // Comparing against a freshly generated empty object lists every field the new row has
            // filled. isNew set to true blanks the "before" text of boolean fields.
            return compareData(serviceHelper.generateEmptyDynamicObject(), dynamicObject, onlyCheck, true);
        }
        // 获取上一个版本的数据集合，然后按照boid与当前数据进行比较
        List<DynamicObject> objectList = dataMap.getOrDefault(version - 1, Collections.emptyList());
        // getLong returns primitive longs here, so == compares the boid values themselves.
        Optional<DynamicObject> first = objectList.stream()
                .filter(dy -> dynamicObject.getLong("boid") == dy.getLong("boid")).findFirst();
        if (first.isPresent()) {
            DynamicObject dyBefore = first.get();
            return compareData(dyBefore, dynamicObject, onlyCheck, false);
        }
        // When no row of the previous version shares this boid, null is returned, for example when
        // that version was not among the queried rows. The caller then adds no record.
        return null;
    }

    /**
     * Walks every field of the "after" entity's metadata and records those whose normalized values
     * differ. Before any ChangeDto is finalized, the extension hook may rewrite the display
     * strings. In check mode, the first difference on the generic path ends the walk.
     */
    private static List<ChangeDto> compareData(DynamicObject before, DynamicObject after, boolean onlyCheck,
            boolean isNew) {
        List<ChangeDto> list = new ArrayList<>();
        String entityName = after.getDynamicObjectType().getName();
        // 以当前数据为基准，对比上一个版本相同字段的值
        Map<String, IDataEntityProperty> fields =
            MetadataServiceHelper.getDataEntityType(entityName).getAllFields();
        for (Map.Entry<String, IDataEntityProperty> field : fields.entrySet()) {
            IDataEntityProperty property = field.getValue();
            String fieldName = property.getName();
            if (FILTER_FIELD.contains(fieldName)) {
                continue;
            }
            // 字段类型
            FieldTypeEnum fieldType = FieldTypeEnum.getFieldTypeByCode(property.getClass().getName());
            if (Objects.isNull(fieldType)) {
                LOGGER.warn(MessageFormat.format("not exist the fieldTypeEnum{0}", property.getClass().getName()));
                continue;
            }
            Object beforeValue = before.get(fieldName);
            Object afterValue = after.get(fieldName);
            // Fields empty in both versions are skipped. If only one side is null, normalization
            // below turns it into "".
            if (beforeValue == null && afterValue == null) {
                continue;
            }
            // 统一处理字段的值
            beforeValue = handleFieldValue(fieldType, beforeValue);
            afterValue = handleFieldValue(fieldType, afterValue);

            // Multi-basedata collections are compared with customObjectEquals. On this path the
            // field is added without calling the extension hook and without the check-mode break,
            // and the loop always continues. If the comparison throws, the error is logged and the
            // field falls through to the generic equals test below.
            if (beforeValue instanceof MulBasedataDynamicObjectCollection
                    && afterValue instanceof MulBasedataDynamicObjectCollection) {
                try {
                    if (!CommonUtil.customObjectEquals(afterValue, beforeValue, null)) {
                        // 添加比较数据
                        addCompareData(list, entityName, property, fieldName, fieldType, beforeValue, afterValue, isNew);
                    }
                    continue;
                }
                catch (Exception ex) {
                    LOGGER.error("compareDataException", ex);
                }
            }

            // A field is skipped when the two values are equal in both directions.
            if ((beforeValue == null || beforeValue.equals(afterValue))
                    && (afterValue == null || afterValue.equals(beforeValue))) {
                continue;
            }

            // 添加比较数据
            addCompareData(list, entityName, property, fieldName, fieldType, beforeValue, afterValue, isNew);

            // 构建DTO用于变化明细变更
            EmployeeChangeRecordFieldDTO fieldDTO = new EmployeeChangeRecordFieldDTO(before, after,
                    showString(entityName, fieldName, fieldType, beforeValue, isNew),
                    showString(entityName, fieldName, fieldType, afterValue, false), fieldName);
            // The hook receives both rows and both display strings and may change the strings.
            // Every ChangeDto with this field key then takes the possibly modified values.
            MobileBillDetailExtUtil.modifyChangeRecordDetail(fieldDTO);

            for (ChangeDto changeDto : list) {
                if (changeDto.getFieldKey().equals(fieldDTO.getField())) {
                    changeDto.setBeforeValue(fieldDTO.getBeforeValue());
                    changeDto.setAfterValue(fieldDTO.getAfterValue());
                }
            }

            if (onlyCheck) {
                // 仅判断是否生成变化记录，直接返回数据
                break;
            }
        }
        return list;
    }

    private static void addCompareData(List<ChangeDto> list, String entityName, IDataEntityProperty property, String fieldName,
            FieldTypeEnum fieldType, Object beforeValue, Object afterValue, boolean isNew) {
        // The label is the property's localized display name, or the field name when there is no
        // display name.
        String name = property.getDisplayName() != null ? property.getDisplayName().getLocaleValue() : fieldName;
        String fieldKey = property.getName();
        ChangeDto changeDto = new ChangeDto(name, fieldType, fieldKey);
        // Only the "before" text depends on isNew. The "after" text is always built with isNew set
        // to false.
        changeDto.setBeforeValue(showString(entityName, fieldName, fieldType, beforeValue, isNew));
        changeDto.setAfterValue(showString(entityName, fieldName, fieldType, afterValue, false));
        list.add(changeDto);
    }

    /**
     * Normalizes a value before comparison. Null becomes "", combo values are trimmed, and
     * decimals are rounded half-up to one place. Localized values become their current-language
     * text, or "" when that is null. Because of the rounding, 1.01 and 1.04 both become 1.0 and
     * count as unchanged, while 2.45 becomes 2.5.
     */
    private static Object handleFieldValue(FieldTypeEnum fieldType, Object value) {
        if (value == null) {
            value = "";
        }
        else if (fieldType == FieldTypeEnum.COMBO) {
            value = value.toString().trim();
        }
        else if (fieldType == FieldTypeEnum.DECIMAL && value instanceof BigDecimal) {
            value = ((BigDecimal)value).setScale(1, BigDecimal.ROUND_HALF_UP);
        }
        else if (value instanceof OrmLocaleValue) {
            OrmLocaleValue ormLocaleValue = (OrmLocaleValue)value;
            value = ormLocaleValue.getLocaleValue() != null ? ormLocaleValue.getLocaleValue() : "";
        }
        return value;
    }

    /**
     * 对于不同类型的字段取值得到字符串
     * 
     * @param entityName 实体名
     * @param fieldName 字段名
     * @param fieldType 字段类型
     * @param value 字段值
     * @return str
     */
    private static String showString(String entityName, String fieldName, FieldTypeEnum fieldType, Object value,
            boolean isNew) {
        // Null values, and values whose string form is empty, show as an empty string. This
        // includes the "" produced by normalization.
        if (value == null || HRStringUtils.isEmpty(value.toString())) {
            return "";
        }
        switch (fieldType) {
            case INTEGER:
                // An integer zero shows as blank.
                return value.equals(0) ? "" : value.toString();
            case DECIMAL:
                // The value is cast to BigDecimal and rounded half-up to one decimal place.
                BigDecimal bigDecimal = ((BigDecimal)value).setScale(1, BigDecimal.ROUND_HALF_UP);
                return bigDecimal.toString();
            case BILL_STATUS:
            case COMBO:
                // The stored combo value is passed to ValueConvertHelper together with the entity
                // and field names.
                return ValueConvertHelper.handleCombo(entityName, fieldName, value.toString());
            case DATE:
            case CREATE_DATE:
            case MODIFY_DATE:
                // Only the date part is shown, in the yyyy-MM-dd pattern.
                return HRDateTimeUtils.format((Date)value, "yyyy-MM-dd");
            case DATE_TIME:
                return HRDateTimeUtils.format((Timestamp)value, "yyyy-MM-dd HH:mm:ss");
            case BOOLEAN:
                // For a new record, the boolean "before" text is blank rather than a converted
                // value.
                return isNew ? "" : ValueConvertHelper.handleBoolean(value.toString());
            case BASE_DATA:
            case CREATER:
            case MODIFIER:
            case USER:
            case CITY:
            case MAIN_ORG:
            case Currency:
            case ORGPROP:
            case QueryProp:
            case ADDRESSPROP:
            case HISMODELBASEDATAPROP:

                // A base-data object shows its name when it has a name property, otherwise its
                // number. If it has neither, or is empty, control breaks out to return "".
                DynamicObject dynamicObject = (DynamicObject) value;
                if (!HRObjectUtils.isEmpty(dynamicObject)) {
                    if (PropertyHelper.existProperty(dynamicObject, "name")) {
                        return dynamicObject.getString("name");
                    } else if(PropertyHelper.existProperty(dynamicObject, "number")){
                        return dynamicObject.getString("number");
                    }
                }
                break;
            case MULBASEDATAPROP:
                MulBasedataDynamicObjectCollection mulDys = (MulBasedataDynamicObjectCollection) value;
                // The whole collection is turned into one display string by ValueConvertHelper.
                return ValueConvertHelper.handleMulBaseData(mulDys);
            case ADMIN_DIVISION:
                // The stored value is cast to String and passed to ValueConvertHelper to build the
                // display text.
                return ValueConvertHelper.handleAdminDivisionField((String) value);
            default:
                // Any other field type shows its toString form.
                return value.toString();
        }
        return "";
    }
}
