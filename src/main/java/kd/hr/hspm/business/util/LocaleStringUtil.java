/*
 * Tells whether any non-empty value in the language map equals, ignoring case, the old locale
 * string's item for the same language key; a null on either side gives false.
 */
package kd.hr.hspm.business.util;

import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * LocaleString工具类
 */
public class LocaleStringUtil {

    public static boolean existEquals(Map<String, String> items, ILocaleString oldNames) {
        if (items == null || oldNames == null) {
            return false;
        }
        for (Map.Entry<String, String> item : items.entrySet()) {
            // 匹配
            String newValue = item.getValue();
            if (HRStringUtils.isNotEmpty(newValue)
                    && newValue.equalsIgnoreCase(oldNames.getItem(item.getKey()))) {
                return true;
            }
        }
        return false;
    }

}
