/*
 * Helpers for reviewing change records. They pick the records to process together for one
 * reference id, classify a record's fieldtype as text or attachment, and turn an audit flag into a
 * localized result label.
 */
package kd.hr.hspm.business.util;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hspm.common.constants.FieldTypeEnum;

/**
 * 信息组审批工具类
 */
@Deprecated
public class InfoGroupApprovalUtil {
    /**
     * 查询变动数据
     *
     * @param dynamicObjects 变动数据对象
     * @param dataRefId      参照主键
     * @return 变动数据对象
     */
    public static List<DynamicObject> findDynamicObjects(DynamicObjectCollection dynamicObjects, long dataRefId) {
        // The record whose id equals dataRefId is looked up; if none matches, KDBizException is
        // raised.
        Optional<DynamicObject> opt = dynamicObjects.stream().filter(val -> val.getLong("id") == dataRefId)
                .findAny();
        if (!opt.isPresent()) {
            throw new KDBizException("data exception");
        }
        DynamicObject dy = opt.get();
        boolean isText = isText(dy);
        // A new text record is processed with every text record sharing its dataid, itself
        // included. For example, a new record with dataid 5 returns all text rows with dataid 5.
        // Existing records and picture or attachment records are returned alone.
        if ((dy.getBoolean("isnew")) && isText) {
            Long dataId = dy.getLong("dataid");
            return dynamicObjects.stream()
                    .filter(val -> dataId.equals(val.getLong("dataid")))
                    .filter(val -> isText(val))
                    .collect(Collectors.toList());
        } else {
            return Collections.singletonList(dy);
        }
    }

    public static boolean isText(DynamicObject dynamicObject) {
        String fieldType = dynamicObject.getString("fieldtype");
        FieldTypeEnum fieldTypeEnum = FieldTypeEnum.geCodeByFieldType(fieldType);
        // Anything that is neither a picture nor an attachment counts as text, including types the
        // enum lookup does not map to either.
        return !(fieldTypeEnum == FieldTypeEnum.PICTURE || fieldTypeEnum == FieldTypeEnum.ATTACHMENT);
    }

    public static boolean isAttach(DynamicObject dynamicObject) {
        String fieldType = dynamicObject.getString("fieldtype");
        FieldTypeEnum fieldTypeEnum = FieldTypeEnum.geCodeByFieldType(fieldType);
        return fieldTypeEnum == FieldTypeEnum.ATTACHMENT;
    }

    public static String getAuditResult(Boolean status) {
        // A true flag yields the "不通过" label; false and null both yield "通过".
        if (Boolean.TRUE.equals(status)) {
            return ResManager.loadKDString("不通过", "InfoGroupApprovalUtil_1",
                    "hr-hspm-business", new Object[0]);
        } else {
            return ResManager.loadKDString("通过", "InfoGroupApprovalUtil_0",
                    "hr-hspm-business", new Object[0]);
        }
    }
}
