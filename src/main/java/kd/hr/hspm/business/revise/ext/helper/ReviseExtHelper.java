/*
 * Builds the delete-validation message for person revision by calling extension plugins registered
 * under the PersonReviseDetailEdit getValidateDelete extension point, with
 * DefaultReviseDeleteValidateExtendImpl as the default.
 */
package kd.hr.hspm.business.revise.ext.helper;

import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.formplugin.revise.IPersonReviseExtend;

public class ReviseExtHelper {

    private static final Log LOGGER = LogFactory.getLog(ReviseExtHelper.class);

    public static String getExtReviseImpl() {
        StringBuilder sb = new StringBuilder();
        PluginProxy<IPersonReviseExtend> extendPluginProxy = PluginProxy.create(new DefaultReviseDeleteValidateExtendImpl(),
                IPersonReviseExtend.class, "kd.hr.hspm.formplugin.web.revise.PersonReviseDetailEdit.getValidateDelete");
        // Each invoked plugin's non-empty message is appended to the shared builder, and the
        // lambda's own return value is discarded, so the builder alone carries the result.
        extendPluginProxy.callReplaceIfPresent(it -> {
            LOGGER.info(String.format("proxy plugin: %s", it.getClass()));
            LOGGER.info("before callReplace getValidateDelete");
            String deleteValidateResultMsg = it.getValidateDelete();
            if (HRStringUtils.isNotEmpty(deleteValidateResultMsg)) {
                sb.append(deleteValidateResultMsg);
            }
            LOGGER.info("after callReplace getValidateDelete");
            return sb.toString();
        });
        // Yields an empty string when the callback never runs or every message it gets is empty.
        return sb.toString();
    }
}
