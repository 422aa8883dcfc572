/*
 * Static helpers for mobile pages. Some build layout metadata such as flex panels, labels and
 * vector icons from the given style values; others act on a live form view by opening forms or
 * bills and setting label text or image URLs. The metadata builders skip null style arguments and
 * leave those properties unset. The show helpers attach custom parameters only when the map is
 * non-empty.
 */
package kd.hr.hspm.business.mobile.sign;

import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 服务页面相关工具方法
 */
public class ServicePageUtil {

    /**
     * The style is attached even when margin, padding and border are all null, so the panel always
     * ends up with a Style object; a null width or height leaves that size unset.
     */
    public static FlexPanelAp customFlexPane(String apKey, Margin margin, Padding padding, Border border, String width, String height) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(apKey);

        Style style = new Style();
        if (margin != null) style.setMargin(margin); // 外边框
        if (padding != null) style.setPadding(padding); // 内边框
        if (border != null) style.setBorder(border); // 边框

        if (width != null) flexPanelAp.setWidth(new LocaleString(width));
        if (height != null) flexPanelAp.setHeight(new LocaleString(height));

        flexPanelAp.setStyle(style);

        return flexPanelAp;
    }

    /**
     * The name is set as given and the style is left at its default, so margins and grow or shrink
     * have to be set by the caller.
     */
    public static LabelAp customLabel(String apKey, LocaleString name, int fontSize, String fontColor) {
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(apKey);
        labelAp.setName(name);
        labelAp.setFontSize(fontSize); // 字号
        labelAp.setForeColor(fontColor); // 字体颜色

        return labelAp;
    }

    /**
     * An empty direction, justify or align string leaves that property at its current value, but
     * wrap is always written, so callers must pass the wrap they want.
     */
    public static void setFlexDirection(FlexPanelAp flexPanelAp, String flexDirection, boolean flexWrap, String justifyContent, String alignItems) {
        if (HRStringUtils.isNotEmpty(flexDirection)) flexPanelAp.setDirection(flexDirection); // 主轴方向 row横向 column竖向
        flexPanelAp.setWrap(flexWrap); // 标识子项是否换行
        if (HRStringUtils.isNotEmpty(justifyContent)) flexPanelAp.setJustifyContent(justifyContent);// 子项在主轴方向上的对齐方式
        // space_around：为任何一侧其余的均匀分布空间
        // space_between：将其余空间平均分配到内部行之间,每行的任何一边均为空空间
        // flex_start:从弹性容器开头开始的行, 其余空间位于末尾
        // flex_end：从弹性容器的末端开始的行，剩余空间在开头
        // center：沿行的中心的行，剩余的空间在两侧平均分配
        // start：行与弹性容器开头的边缘对齐，其余的空间位于末尾
        // end：行与弹性容器末端的边缘对齐，其余空间位于开头
        // left：行与弹性容器左边缘的边缘对齐，其余的空间位于右侧.
        // right：行与弹性容器的右边缘对齐，剩余空间在左侧
        if (HRStringUtils.isNotEmpty(alignItems)) flexPanelAp.setAlignItems(alignItems);// 子项在侧轴方向上的对齐方式
        // flex_start：对齐到弹性容器的开头
        // flex_end:将物品与弹性容器的末端对齐
        // center：沿行的中心对齐项
        // baseline：文本基线对齐
        // stretch：拉伸
    }


    /**
     * Both values are written unconditionally, so passing 0 turns off growing or shrinking rather
     * than keeping the current setting.
     */
    public static void setFlexGrowAndShrink(FlexPanelAp flexPanelAp, int grow, int shrink) {
        flexPanelAp.setGrow(grow); // 扩展比例（剩余空间，按比例分）：非负整数，此属性表示如果有剩余空间，弹性项将按比例放扩大，如果设置为0，则不扩大
        flexPanelAp.setShrink(shrink); // 收缩比例（空间不足，按比例分）：非负整数，此属性表示如果空间不足，弹性项将按比例缩小，设置为0不进行收缩
    }

    /**
     * Opens formId inside the container whose key is targetKey on the given view, rather than as a
     * separate page.
     */
    public static void showMobFormInContainer(IFormView view, String formId,String targetKey,Map<String, Object> params) {
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        if (params!= null && !params.isEmpty()) showParameter.setCustomParams(params);
        view.showForm(showParameter);
    }

    /**
     * Builds a fixed 14px icon centred on the cross axis, clickable and without hover styling; a
     * null colour or font class leaves that property unset.
     */
    public static VectorAp customStatusVectorAp(String apKey, String foreColor, String fontClass) {
        VectorAp statusIconAp = new VectorAp();
        statusIconAp.setKey(apKey);
        statusIconAp.setGrow(0);
        statusIconAp.setShrink(1);
        statusIconAp.setFontSize(14);
        if (foreColor != null) statusIconAp.setForeColor(foreColor);
        if (fontClass != null) statusIconAp.setfontClass(fontClass);
        statusIconAp.setAlignSelf("center");
        statusIconAp.setNeedHoverClass(false);
        statusIconAp.setClickable(true);

        return statusIconAp;
    }

    /**
     * Does nothing when the view has no control under key.
     */
    public static void setLblText(IFormView view,String key, String text){
        Label label = view.getControl(key);
        if(label != null){
            label.setText(text);
        }
    }

    /**
     * An empty URL returns early and keeps the current image; otherwise the control under key is
     * cast to Image and given the URL.
     */
    public static void setAvatar(IFormView formView, String key, String imageUrl) {
        if(HRObjectUtils.isEmpty(imageUrl)){
            return;
        }
        Image image = (Image)formView.getControl(key);
        image.setUrl(imageUrl);
    }

    /**
     * Works like showMobileForm but uses a bill show parameter, so formId names a bill form; the
     * caller chooses the show type.
     */
    public static void showMobileBill(IFormView view, String formId, ShowType type,Map<String, Object> params){
        MobileBillShowParameter showParameter = new MobileBillShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(type);
        if (params!= null && !params.isEmpty()) showParameter.setCustomParams(params);
        view.showForm(showParameter);
    }

    public static void showMobileForm(IFormView view, String formId, ShowType type,Map<String,Object> params){
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(type);
        if (params!= null && !params.isEmpty()) showParameter.setCustomParams(params);
        view.showForm(showParameter);
    }
}
