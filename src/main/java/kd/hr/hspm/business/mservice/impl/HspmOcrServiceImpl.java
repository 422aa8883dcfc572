/*
 * Implements OCR and face detection by forwarding each call to the IOcrService of the bos app
 * through DispatchServiceHelper.invokeBOSService and casting the reply to AlgoResultData.
 */
package kd.hr.hspm.business.mservice.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hspm.business.mservice.IHspmOcrService;
import kd.hr.hspm.common.entity.ocr.AlgoResultData;

/**
 * @Description OCR服务实现
 */
public class HspmOcrServiceImpl implements IHspmOcrService {

    private static final Log LOG = LogFactory.getLog(HspmOcrServiceImpl.class);

    @Override
    public AlgoResultData distinguishOcrImage(String image, String side, String idCardType) {
        try {
            // Arguments are passed by position in the order image, side, idCardType.
            return (AlgoResultData) DispatchServiceHelper.invokeBOSService(
                "bos", "IOcrService", "distinguishOcrImage", new Object[] {image, side, idCardType});
        } catch (Exception e) {
            // Any exception is logged and turned into a null result, so callers get null instead
            // of an error and must check for it.
            LOG.error("invoke IOcrService.distinguishOcrImage failed!", e);
            return null;
        }
    }

    @Override
    public AlgoResultData detectFaceImage(String imgData) {
        try {
            return (AlgoResultData) DispatchServiceHelper.invokeBOSService(
                "bos", "IOcrService", "detectFaceImage", new Object[] {imgData});
        } catch (Exception e) {
            // Failure is handled the same way, by logging the exception and returning null.
            LOG.error("invoke IOcrService.detectFaceImage failed!", e);
            return null;
        }
    }
}
