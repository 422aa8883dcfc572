/*
 * Compares two versions of one entity property by property and reports, for each compared
 * property, whether it changed, with display texts of the old and new value when it did. The
 * caller chooses which property names to skip, for example the list
 * ReviseEntityNameHelperEnum.getCompareExcludeFieldList returns.
 */
package kd.sdk.hr.hspm.business.revise.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.hr.hspm.business.revise.helper.PersonReviseHelper;
import kd.hr.hspm.common.constants.utils.CommonUtil;

/**
 * 两个版本的逐字段比较
 */
public class DynamicConvertUtils {

    private final List<String> excludeFields;

    public DynamicConvertUtils(List<String> excludeFields) {
        this.excludeFields = excludeFields;
    }

    /**
     * 比较新版本与旧版本的每个字段（排除字段和"_id"字段除外）；不同的字段带旧值(before)和新值(after)的显示文本
     *
     * @param after  新版本
     * @param before 旧版本
     */
    public List<CompareResult> compareAndGetAllDiffCol(DynamicObject after, DynamicObject before) {
        List<CompareResult> results = new ArrayList<>();
        // Properties are taken from the new version's type, and the old version is read by the
        // same keys, so both versions need to share the entity type.
        for (IDataEntityProperty prop : after.getDataEntityType().getProperties()) {
            String propKey = prop.getName();
            // Keys ending in "_id" are always skipped, so of "adminorg" and "adminorg_id" only
            // "adminorg" is compared.
            if (excludeFields.contains(propKey) || propKey.endsWith("_id")) {
                continue;
            }
            if (CommonUtil.customObjectEquals(after.get(propKey), before.get(propKey), "yyyy-MM-dd")) {
                // Unchanged properties are still listed, with null texts, so the result holds one
                // entry per compared property in metadata order.
                results.add(new CompareResult(propKey, true, null, null));
            } else {
                // The before text is passed ahead of the after text, matching the constructor's
                // parameter order.
                results.add(new CompareResult(propKey, false, PersonReviseHelper.getDisplayValueByProp(before, prop),
                        PersonReviseHelper.getDisplayValueByProp(after, prop)));
            }
        }
        return results;
    }

    public static class CompareResult {

        private final String propKey;
        private final boolean same;
        private final String beforeValue;
        private final String afterValue;

        public CompareResult(String propKey, boolean same, String beforeValue, String afterValue) {
            this.propKey = propKey;
            this.same = same;
            this.beforeValue = beforeValue;
            this.afterValue = afterValue;
        }

        public String getPropKey() {
            return propKey;
        }

        public boolean isSame() {
            return same;
        }

        public String getBeforeValue() {
            return beforeValue;
        }

        public String getAfterValue() {
            return afterValue;
        }
    }
}
