package kd.hr.hspm.business.mservice;

import kd.hr.hspm.business.ServiceFactory;
import kd.hr.hspm.common.entity.ocr.AlgoResultData;

/**
 * @Description OCR服务接口
 */
public interface IHspmOcrService {
    /**
     * Resolves the implementation through ServiceFactory; use this instead of instantiating an
     * implementation class.
     */
    static IHspmOcrService getInstance() {
        return ServiceFactory.getService(IHspmOcrService.class);
    }

    /**
     * 身份证识别
     * @param image 身份证图片
     * @param side 要识别身份证的正反面
     * @param idCardType 要识别的身份证类型
     * @return AlgoResultData
     */
    AlgoResultData distinguishOcrImage(String image, String side, String idCardType);
    /**
     * 上传图片检测人脸
     * @param imgData 图片数据
     * @return AlgoResultData
     */
    AlgoResultData detectFaceImage(String imgData);
}
