/*
 * Picks the most recently modified object from a list and builds comma-separated property lists
 * for queries. A property is kept when it exists on a main entity type and, optionally, is absent
 * from a comparison type and not excluded. Names ending in "_id" or "text" are always dropped.
 */
package kd.hr.hspm.business.util.infoclassify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

@Deprecated
public class DynamicPropUtil {


    /**
     * 取最大修改时间的一个dy
     */
    public static DynamicObject getByMaxModifytime(List<DynamicObject> dynamicObjectList) {
        // When dayAfter is false, the first argument is treated as smaller, so the comparator
        // never reports a tie. An empty list makes get() throw NoSuchElementException.
        return dynamicObjectList.stream().max((dy1, dy2) -> {
            Date dy1Time = dy1.getDate("modifytime");
            Date dy2Time = dy2.getDate("modifytime");
            if (HRDateTimeUtils.dayAfter(dy1Time, dy2Time)) {
                return 1;
            } else {
                return -1;
            }
        }).get();
    }


    /**
     * Returns a fixed comma list of history time field names; callers can use it as the extra or
     * exclude argument below.
     */
    public static String hisTimeProperties() {
        return "bsed,bsled,firstbsed,changebsed,bred,brled,brfd";
    }


    public static String getSelectProperties(DataEntityPropertyCollection mainProperties,
                                             DataEntityPropertyCollection compareProperties,
                                             DataEntityPropertyCollection properties, String extraSelectProperties) {
        // Passes an empty exclude string, which means nothing is excluded.
        return getSelectProperties(mainProperties, compareProperties, properties, extraSelectProperties, "");
    }

    /**
     * 选取在mainProperties中存在、在compareProperties中不存在且未被排除的属性
     */
    public static String getSelectProperties(DataEntityPropertyCollection mainProperties, DataEntityPropertyCollection compareProperties
            , DataEntityPropertyCollection properties, String extraSelectProperties, String excludeProperties) {
        List<String> excludePropertiesList = new ArrayList<>();
        if (HRStringUtils.isNotEmpty(excludeProperties)) {
            // Names are compared after lower-casing, so exclude entries must be lower-case and
            // have no spaces around the commas to match.
            excludePropertiesList.addAll(Arrays.asList(excludeProperties.split(",")));
        }
        List<String> selectPropertiesList = new ArrayList<>();

        for (IDataEntityProperty prop : properties) {
            String propStr = prop.getName().toLowerCase(Locale.ROOT);
            // Suffix checks run on the lower-cased name. For example, "Org_ID" becomes "org_id"
            // and is skipped.
            if (propStr.endsWith("_id") || propStr.endsWith("text")) {
                continue;
            }
            if (!mainProperties.containsKey(propStr) || compareProperties.containsKey(propStr)
                    || excludePropertiesList.contains(propStr)) {
                continue;
            }
            selectPropertiesList.add(propStr);
        }
        if (HRStringUtils.isNotEmpty(extraSelectProperties)) {
            // Extra names are appended as given, after the filtered ones, with no filtering or
            // duplicate check. For example, kept {name} plus extra "bsed,name" gives
            // "name,bsed,name".
            selectPropertiesList.addAll(Arrays.asList(extraSelectProperties.split(",")));
        }
        return String.join(",", selectPropertiesList);
    }

    /**
     * Same filtering without a comparison type, exclusions or extras. Every non-suffixed property
     * present on mainProperties is kept, in the order of properties.
     */
    public static String getSelectProperties(DataEntityPropertyCollection mainProperties, DataEntityPropertyCollection properties) {
        List<String> selectPropertiesList = new ArrayList<>();

        for (IDataEntityProperty prop : properties) {
            String propStr = prop.getName().toLowerCase(Locale.ROOT);
            if (propStr.endsWith("_id") || propStr.endsWith("text")) {
                continue;
            }
            if (!mainProperties.containsKey(propStr)) {
                continue;
            }
            selectPropertiesList.add(propStr);
        }
        return String.join(",", selectPropertiesList);
    }

}
