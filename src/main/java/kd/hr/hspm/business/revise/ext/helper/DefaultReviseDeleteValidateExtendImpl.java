/*
 * Default delete-validation extension for person revision: it logs that it was entered and returns
 * an empty message, so it adds no validation text.
 */
package kd.hr.hspm.business.revise.ext.helper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.hr.hspm.formplugin.revise.IPersonReviseExtend;

public class DefaultReviseDeleteValidateExtendImpl implements IPersonReviseExtend {


    private static final Log LOGGER = LogFactory.getLog(DefaultReviseDeleteValidateExtendImpl.class);

    @Override
    public String getValidateDelete() {
        LOGGER.info("enter DefaultReviseDeleteValidateExtendImpl");
        // ReviseExtHelper appends only non-empty messages, so this result adds nothing.
        return "";
    }
}
