// Stand-in for the host platform: a rule-engine scene's answer, one result per policy.
package kd.hr.hbp.common.model.ruleengine;

import java.util.ArrayList;
import java.util.List;

public class SceneResult {

    private List<PolicyResult> policyResults = new ArrayList<>();

    public List<PolicyResult> getPolicyResults() {
        return policyResults;
    }

    public void setPolicyResults(List<PolicyResult> policyResults) {
        this.policyResults = policyResults;
    }
}
