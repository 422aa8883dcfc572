/*
 * Wraps the map returned by an hrpi save service as success, message and data, and unpacks the
 * saved ids from data. The sync flag and the person id list are filled by neither factory; callers
 * set them through the setters. The second factory builds a result that carries no data.
 */
package kd.sdk.hr.hspm.common.result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 人员信息库(hrpi)服务调用结果：{success, message, data}，data为保存的id（按实体分组或列表）
 */
public class HrpiServiceOperateResult {

    private boolean success;
    private String message;
    private Object data;
    private boolean syncFlag;
    private List<Long> syncPersonIdList;

    public static HrpiServiceOperateResult build(Map<String, Object> resultMap) {
        HrpiServiceOperateResult result = new HrpiServiceOperateResult();
        if (resultMap != null) {
            // Only a Boolean TRUE under "success" counts: a missing key, null, or the string
            // "true" all give false. A null map gives a failed result with a null message and null
            // data.
            result.success = Boolean.TRUE.equals(resultMap.get("success"));
            result.message = (String) resultMap.get("message");
            result.data = resultMap.get("data");
        }
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The ids in data: a list as it is, or the lists of every entity of a map, one after another.
     */
    public List<Long> getDataMapForIds() {
        List<Long> ids = new ArrayList<>();
        // For example, data {"hrpi_percontact": [1, 2], "hrpi_perregion": [3]} gives [1, 2, 3] in
        // the map's iteration order, and a list [4] gives [4]. Null data or a value that is not a
        // collection adds nothing. Each id element must be a Number.
        Collection<?> values = data instanceof Map ? ((Map<?, ?>) data).values() : Collections.singletonList(data);
        for (Object value : values) {
            if (value instanceof Collection) {
                for (Object id : (Collection<?>) value) {
                    ids.add(((Number) id).longValue());
                }
            }
        }
        return ids;
    }

    public boolean isSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(boolean syncFlag) {
        this.syncFlag = syncFlag;
    }

    public List<Long> getSyncPersonIdList() {
        return syncPersonIdList;
    }

    public void setSyncPersonIdList(List<Long> syncPersonIdList) {
        this.syncPersonIdList = syncPersonIdList;
    }

    /** A result without data, such as a failed check before any service call. */
    public static HrpiServiceOperateResult build(Boolean success, String message) {
        HrpiServiceOperateResult result = new HrpiServiceOperateResult();
        result.success = Boolean.TRUE.equals(success);
        result.message = message;
        return result;
    }
}
