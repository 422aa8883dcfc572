/*
 * Turns a history-model response into a {success, message, data} map, so that an import and a
 * batch version change both reach callers in one shape.
 */
package kd.hr.hspm.common.constants.result;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.business.domain.model.newhismodel.BatchVersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.ImportRespData;

/**
 * Turns history-model answers into the result maps the person services hand back:
 * {success, message, data}.
 */
public class HisResponseParse {

    /** data: the ids of the imported rows. */
    public static Map<String, Object> parseImportRespData(HisResponse<ImportRespData> response) {
        // A null response becomes a failure with a fixed message instead of a
        // NullPointerException.
        if (response == null) {
            return getFail("no response.");
        }
        ImportRespData data = response.getData();
        // The success flag and error message come from the response; data stays null when the
        // response carries none.
        return build(response.isSuccess(), response.getErrorMessage(), data == null ? null : data.getIds());
    }

    /** data: the ids of the new versions, per entity. */
    public static Map<String, Object> parseBatchVersionChangeRespData(
        HisResponse<BatchVersionChangeRespData> response) {
        if (response == null) {
            return getFail("no response.");
        }
        BatchVersionChangeRespData data = response.getData();
        // Data is the map of new version ids per entity.
        return build(response.isSuccess(), response.getErrorMessage(), data == null ? null : data.getIdsByEntity());
    }

    public static Map<String, Object> getFail(String message) {
        return build(false, message, null);
    }

    private static Map<String, Object> build(boolean success, String message, Object data) {
        // The initial capacity of 4 holds the three keys without a resize.
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", success);
        result.put("message", message);
        result.put("data", data);
        return result;
    }
}
