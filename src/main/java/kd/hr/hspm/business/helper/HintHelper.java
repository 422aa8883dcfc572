/*
 * Returns the fertility info hint text from the public prompt configuration. The prompt service is
 * called only after the configuration record with the fixed id is found and enabled; otherwise the
 * result is null.
 */
package kd.hr.hspm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 生育信息备注文案提示工具类
 */
public class HintHelper {
    /**
     * 文案内容
     */
    private static final String CONTENT_TEXT ="contenttext";
    /**
     * 文案提示配置ID
     */
    private static final long PROMPT_ID =1662457857158861824L;

    /**
     * 公共提示文案小助手
     */
    private static final HRBaseServiceHelper PROMPT_HELPER = new HRBaseServiceHelper("hrcs_prompt");

    /**
     * 获取生育信息的提示文案，配置未启用时返回 null
     */
    public static String getFertilityInfoHint() {
        String text = null;
        DynamicObject propmtDy = PROMPT_HELPER.queryOne("enable", PROMPT_ID);
        if (propmtDy != null && propmtDy.getBoolean("enable")) {
            // The content comes from a dispatched call to the hrcs IHRCSService; a null result
            // also leaves the hint null.
            DynamicObject dynamicObject =(DynamicObject) DispatchServiceHelper.invokeBizService("hrmp","hrcs", "IHRCSService", "getPromptContent",new Object[]{ PROMPT_ID});
            if (dynamicObject !=null) {
                text = dynamicObject.getString(CONTENT_TEXT);
            }
        }
        return text;
    }

}
