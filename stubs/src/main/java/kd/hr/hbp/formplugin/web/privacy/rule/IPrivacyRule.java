// Stand-in for the host platform: an anonymisation rule, created by class name; answers the value that replaces personal data.
package kd.hr.hbp.formplugin.web.privacy.rule;

public interface IPrivacyRule {

    Object getPrivacyRuleResult(String params, Object value);
}
