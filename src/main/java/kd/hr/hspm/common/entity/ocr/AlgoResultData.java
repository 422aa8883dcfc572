/*
 * Serializable type for an OCR recognition result, with a fixed serial version.
 */
package kd.hr.hspm.common.entity.ocr;

import java.io.Serializable;

/**
 * @Description OCR服务的识别结果
 */
public class AlgoResultData implements Serializable {

    private static final long serialVersionUID = 1L;
}
