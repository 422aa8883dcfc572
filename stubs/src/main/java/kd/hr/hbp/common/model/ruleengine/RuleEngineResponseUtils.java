// Stand-in for the host platform: reads a rule-engine answer ({responseCode, data: SceneResult}).
package kd.hr.hbp.common.model.ruleengine;

import java.util.Map;

public class RuleEngineResponseUtils {

    public static SceneResult transferToSceneResult(Map<String, Object> responseMap) {
        Object data = responseMap == null ? null : responseMap.get("data");
        return data instanceof SceneResult ? (SceneResult) data : new SceneResult();
    }
}
