/*
 * Compares an edited object with its stored version over a configured property list, and trims
 * string and multi-language values in place. The property list comes from DynamicTransformUtil,
 * keyed by the entity's extend name. Properties missing from the stored object's type are ignored,
 * and values are compared through CommonUtil.customObjectEquals with a day-level date pattern.
 */
package kd.hr.hspm.business.util.infoclassify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.common.constants.utils.CommonUtil;
import kd.hr.hspm.business.util.DynamicTransformUtil;

@Deprecated
public class DynamicPropValidateUtil {

    /**
     * 检查新版数据和已经存在数据库的老版数据是否发生变化
     */
    public static boolean checkChanged(DynamicObject dataEntity, DynamicObject dbDy) {
        String dynamicPropString = DynamicTransformUtil.getDynamicPropString(dataEntity.getDataEntityType().getExtendName());
        // "description" is added only for this boolean check; checkChangedPropMap does not compare
        // it.
        dynamicPropString = String.join(",", dynamicPropString, "description");
        return checkChanged(dataEntity, dbDy, dynamicPropString);
    }

    public static boolean checkChanged(DynamicObject dataEntity, DynamicObject dbDy, String dynamicPropString) {
        DataEntityPropertyCollection dbDyProperties = dbDy.getDynamicObjectType().getProperties();
        String[] props = HRStringUtils.split(dynamicPropString, ",");
        // Returns on the first differing property, so later properties are not compared.
        for (String prop : props) {
            try {
                if (dbDyProperties.containsKey(prop)) {
                    if (!CommonUtil.customObjectEquals(dataEntity.get(prop), dbDy.get(prop), "yyyy-MM-dd")) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // Any failure in lookup or comparison becomes a business exception naming only the
                // property.
                throw new KDBizException(String.format(Locale.ROOT,"compare error. %s", prop));
            }
        }
        return false;
    }

    /**
     * 去掉字符串左右空格
     */
    public static void trim(DynamicObject dataEntity) {
        DataEntityPropertyCollection properties = dataEntity.getDynamicObjectType().getProperties();
        for (IDataEntityProperty property : properties) {
            Object value = dataEntity.get(property);
            if (value == null) {
                continue;
            }
            if (value instanceof String) {
                // Strings are replaced by their trimmed copy; other non-null types apart from
                // OrmLocaleValue are left unchanged.
                dataEntity.set(property, value.toString().trim());
                continue;
            }
            if (value instanceof OrmLocaleValue) {
                OrmLocaleValue ormLocaleValue = (OrmLocaleValue) value;
                // Each language's text is trimmed, with null entries kept, and the same
                // OrmLocaleValue is written back to the property.
                for (Map.Entry<String, String> entry : ormLocaleValue.entrySet()) {
                    if (entry.getValue() != null) {
                        String trimVal = entry.getValue().trim();
                        ormLocaleValue.put(entry.getKey(), trimVal);
                    }
                }
                dataEntity.set(property, ormLocaleValue);
            }
        }
    }

    /**
     * 检查新版数据相对数据库数据变化的属性，key "hasChangedProps" 为值不同的属性名（比较方式同checkChanged）
     */
    public static Map<String, List<String>> checkChangedPropMap(DynamicObject dataEntity, DynamicObject dbDy) {
        String dynamicPropString = DynamicTransformUtil.getDynamicPropString(dataEntity.getDataEntityType().getExtendName());
        DataEntityPropertyCollection dbDyProperties = dbDy.getDynamicObjectType().getProperties();
        List<String> hasChangedProps = new ArrayList<>(10);
        // Unlike checkChanged, this does not stop at the first difference. It collects every
        // differing property, without "description", in list order.
        for (String prop : HRStringUtils.split(dynamicPropString, ",")) {
            if (dbDyProperties.containsKey(prop)
                    && !CommonUtil.customObjectEquals(dataEntity.get(prop), dbDy.get(prop), "yyyy-MM-dd")) {
                hasChangedProps.add(prop);
            }
        }
        // The result always holds exactly one key, "hasChangedProps", whose list may be empty.
        Map<String, List<String>> changedPropMap = new HashMap<>(1);
        changedPropMap.put("hasChangedProps", hasChangedProps);
        return changedPropMap;
    }
}
