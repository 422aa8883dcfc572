/*
 * Reads the "hspmisocr" common application parameter for the current request's organization and
 * reports it as a boolean, logging the org id and the raw value.
 */
package kd.hr.hspm.business.util;

import java.text.MessageFormat;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hpfs.business.utils.AppParamUtil;
import kd.hr.hpfs.common.enums.AppParamEnum;

/**
 * HPFS参数工具类
 */
public class HpfsParamUtil {
    private static final Log LOGGER = LogFactory.getLog(HpfsParamUtil.class);

    /**
     * 是否开启OCR识别
     *
     * @return Boolean
     */
    public static boolean isOpenOcr() {
        long orgId = RequestContext.get().getOrgId();
        LOGGER.info(MessageFormat.format("isOpenOcr orgId:{0}", orgId));
        Object result = AppParamUtil.getAppParam(AppParamEnum.COMMON, orgId, "hspmisocr");
        LOGGER.info(MessageFormat.format("isOpenOcr result:{0}", result));
        // Only a Boolean true gives true; null, a string "true" or any other value gives false.
        return Boolean.TRUE.equals(result);
    }
}
