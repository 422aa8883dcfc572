package kd.hr.hspm.common.constants.cardvo;

import java.util.Map;

/**
 * What a card label is built from: the field-to-caption map, the row's data and the label's own
 * configuration (its "number").
 */
public class BeforeCreatVo {

    private final Map<String, String> relMap;
    private final Map<String, Object> dataMap;
    private final Map<String, Object> labMap;

    public BeforeCreatVo(Map<String, String> relMap, Map<String, Object> dataMap, Map<String, Object> labMap) {
        this.relMap = relMap;
        this.dataMap = dataMap;
        this.labMap = labMap;
    }

    public Map<String, String> getRelMap() {
        return relMap;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    public Map<String, Object> getLabMap() {
        return labMap;
    }
}
