/*
 * Builds comma-separated property lists for entity queries and copies map entries into dynamic
 * objects. getDynamicPropString keeps an entity's top-level properties except system names, names
 * ending in "_id" and multilanguagetext. When no caller ignore set is given it caches the result
 * per entity in a static concurrent map. getAllDbPropString instead keeps every property not
 * marked db-ignore and caches nothing. setLocalProp writes one entry into an instance, turning
 * language maps into LocaleString values. Metadata failures in both list builders are logged and
 * rethrown as KDBizException.
 */
package kd.hr.hspm.business.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

@Deprecated
public class DynamicTransformUtil {

    private static final Log LOGGER = LogFactory.getLog(DynamicTransformUtil.class);
    /**
     * 实体查询所需字段
     */
    private static final Map<String, String> entitySelectPropMap = new ConcurrentHashMap<>(16);

    /**
     * Property names left out of every list built by getDynamicPropString.
     */
    private static final List<String> ignoreSysList = Arrays.asList(
            "multilanguagetext", "creator", "createtime", "modifier", "modifytime", "modifiertime",
            "description", "datastatus", "sourcevid", "iscurrentversion", "ismodify", "firstbsed",
            "changebsed", "brfd");

    /**
     * 根据实体名获取要查询的字段字符串
     *
     * @param entityName 实体名
     * @return 字段字符串
     */
    public static String getDynamicPropString(String entityName) {
        return getDynamicPropString(entityName, null);
    }

    /**
     * 根据实体名获取要查询的字段字符串
     *
     * @param entityName，实体名
     * @return 字段字符串
     */
    public static String getDynamicPropString(String entityName, Set<String> ignoreKey) {
        // A non-empty caller set is extended in place with the system field names. Only lists
        // built without a caller set are cached, as those are the same on every call.
        boolean cacheable = null == ignoreKey || ignoreKey.isEmpty();
        Set<String> ignore = getIgnoreSet(ignoreKey);
        String propString = cacheable ? entitySelectPropMap.get(entityName) : null;
        // An empty cached string counts as a miss and the list is built again.
        if (!HRStringUtils.isEmpty(propString)) {
            return propString;
        }
        try {
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityName);
            // When no metadata is found, nothing is cached and the method falls through to return
            // "id".
            if (null != dataEntityType) {
                DataEntityPropertyCollection properties = dataEntityType.getProperties();
                List<String> propList = new ArrayList<>(properties.size());
                for (IDataEntityProperty property : dataEntityType.getProperties()) {
                    if (checkFields(property.getName(), ignore)) {
                        propList.add(property.getName());
                    }
                }
                propString = String.join(",", propList);
                if (cacheable) {
                    entitySelectPropMap.put(entityName, propString);
                }
            }
        } catch (Exception ex) {
            // The original exception is only logged; callers receive a generic localized
            // KDBizException.
            LOGGER.error("getDynamicPropString entitName:{} error:{}", entityName, ex);
            throw new KDBizException(ResManager.loadKDString("获取属性失败。",
                    "DynamicTransformUtil_1", "hr-hspm-business", new Object[0]));
        }
        return propString == null ? "id" : propString;
    }

    /**
     * 获取基础资料dy 的名称值
     *
     * @param baseDataDy dy
     * @return 名称
     */
    private static Object getBaseDataValue(DynamicObject baseDataDy) {
        // Returns the name property when the type has one, unwrapping a locale string to its
        // current-language value. Otherwise it returns the id.
        return baseDataDy.getDataEntityType().getProperties().get("name") == null ? baseDataDy.get("id") :
                baseDataDy.get("name") instanceof ILocaleString ? baseDataDy.getLocaleString("name").getLocaleValue() : baseDataDy.get("name");
    }

    private static Set<String> getIgnoreSet(Set<String> ignoreKey) {
        if (null != ignoreKey && !ignoreKey.isEmpty()) {
            // The caller's set is changed in place, so after the call it also contains the system
            // names.
            ignoreKey.addAll(ignoreSysList);
        } else {
            ignoreKey = new HashSet<>(ignoreSysList);
        }
        return ignoreKey;
    }

    private static boolean checkFields(String propName, Set<String> ignoreSet) {
        return !ignoreSet.contains(propName)
                && !propName.endsWith("_id")
                && !"multilanguagetext".equals(propName);
    }


    /**
     * 国际化名称字典转换为字段值
     *
     * @param dataEntityType 实体type
     * @param baseInstance   转换dy
     * @param keyValue       中英文名称
     */
    public static void setLocalProp(MainEntityType dataEntityType, DynamicObject baseInstance, Map.Entry<String, Object> keyValue) {
        // Keys with no matching property are skipped without error.
        IDataEntityProperty property = dataEntityType.findProperty(keyValue.getKey());
        if (property != null) {
            Object value = keyValue.getValue();
            if (value instanceof Map) {
                // Each map entry becomes a language item of the LocaleString.
                Map<String, String> langMap = (Map<String, String>) value;
                LocaleString localeString = LocaleString.fromMap(langMap);
                baseInstance.set(keyValue.getKey(), localeString);
            } else {
                baseInstance.set(keyValue.getKey(), keyValue.getValue());
            }
            if (property instanceof BasedataProp) {
                // Basedata properties also receive the raw value under "<key>_id", for example
                // "position" also sets "position_id".
                baseInstance.set(String.join("_", keyValue.getKey(), "id"), keyValue.getValue());
            }
        }
    }

    /**
     * 根据实体名获取字段字符串
     *
     * @param entityName 实体名
     * @return 字段字符串
     */
    public static String getAllDbPropString(String entityName) {
        try {
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityName);
            if (null == dataEntityType) {
                return "id";
            }
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            List<String> propList = new ArrayList<>(properties.size());
            for (IDataEntityProperty property : dataEntityType.getProperties()) {
                // Unlike getDynamicPropString, "_id" names and system fields are kept here; only
                // db-ignored properties and multilanguagetext are dropped.
                if (!property.isDbIgnore() && !"multilanguagetext".equals(property.getName())) {
                    propList.add(property.getName());
                }
            }
            return String.join(",", propList);
        } catch (Exception ex) {
            LOGGER.error("getDynamicPropString entitName:{} error:{}", entityName, ex);
            throw new KDBizException(ResManager.loadKDString("获取属性失败。",
                    "DynamicTransformUtil_1", "hr-hspm-business", new Object[0]));
        }
    }
}
