/*
 * Tests whether a property key exists, either in the full metadata of an entity looked up by name
 * or in the type of a given data object. The two answers can differ for an object loaded with only
 * some fields.
 */
package kd.sdk.hr.hspm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 实体属性判断
 */
public class PropertyHelper {

    /**
     * 实体元数据是否含有该属性
     */
    public static boolean existProperty(String entityName, String prop) {
        return MetadataServiceHelper.getDataEntityType(entityName).getProperties().containsKey(prop);
    }

    /**
     * 数据对象的类型是否含有该属性（按查询字段加载的对象只含查询的属性）
     */
    public static boolean existProperty(DynamicObject dynamicObject, String prop) {
        return dynamicObject.getDynamicObjectType().getProperties().containsKey(prop);
    }
}
