// Stand-in for the host platform: one matched rule of a rule-engine policy.
package kd.hr.hbp.common.model.ruleengine;

import java.util.Map;

public class RuleResult {

    private Map<String, Object> matchResults;

    public Map<String, Object> getMatchResults() {
        return matchResults;
    }

    public void setMatchResults(Map<String, Object> matchResults) {
        this.matchResults = matchResults;
    }
}
