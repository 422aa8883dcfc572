/*
 * Static factory methods that build layout metadata for a card-style group display: full-width
 * containers, group panels, fixed-width card panels, rows, title, field and operation labels, an
 * add button and a red rejection icon. Each method fills an HR builder with fixed layout and
 * colour values and returns the built control. Callers nest the results into one another. Every
 * key argument becomes the control key, and usually its name too, so keys must stay unique within
 * one form. The operation panels derive their key from CardDrawElyMobHelper.getDataId on the
 * card's data map.
 */
package kd.hr.hspm.business.employee;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.hr.hbp.common.control.HRButtonAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.control.HRVectorAp;
import kd.hr.hspm.business.mobile.CardDrawElyMobHelper;

/**
 * 人力云PC端驳回重填卡片工具类
 *
 */
@Deprecated
public class CardDrawElyHelper {

    private static final Log LOGGER = LogFactory.getLog(CardDrawElyHelper.class);

    /**
     * 生成FlexPanel作为容器
     *
     * @param contentFlexKey
     * @return
     */
    public static FlexPanelAp createContainer(String contentFlexKey) {
        // The key doubles as the display name. The panel grows and shrinks to fill its parent,
        // stacks children vertically and spans the full width.
        FlexPanelAp flexPanelAp = new HRFlexPanelAp.Builder(contentFlexKey)
                .setName(contentFlexKey)
                .setGrow(1)
                .setShrink(1)
                .setDirection("column")
                .setWidth("100%").build();
        return flexPanelAp;
    }

    /**
     * 生成卡片分组面板
     *
     * @param groupName    分组面板控件标识
     * @param collapsible  是否可折叠
     * @param groupNumber  分组标题最前边的数据序号，从0开始
     * @return
     */
    public static FlexPanelAp createGroupFlex(String groupName, boolean collapsible, int groupNumber) {
        HRFlexPanelAp.Builder builder = new HRFlexPanelAp.Builder(groupName)
                .setName(groupName)
                .setGrow(1)
                .setShrink(1)
                .setDirection("column")
                .setWidth("100%")
                .setCollapsible(collapsible);
        // Only non-collapsible groups get the 20px left padding. Collapsible ones keep the
        // builder's default padding.
        if (!collapsible) {
            builder.setPaddingLeft("20px");
        }
        // Group numbers start at 0, so the first group sits flush with no top margin. For example,
        // groupNumber 0 gives no margin and 1 gives 20px. Negative numbers also get no margin.
        if(groupNumber > 0) {
            builder.setMarginTop("20px");
        }

        return builder.build();
    }

    /**
     * 生成FlexPanel容卡片新增按钮
     *
     * @param menuKey 存放分组面板的名称
     * @return
     */
    public static ButtonAp createNewAddButton(String menuKey){
        // The key is derived from the menu key, so menuKey "edu" gives "addop-edu". Two calls with
        // the same menuKey therefore produce buttons with the same key.
        String addOrKey = "addop-" + menuKey;
        // The caption comes from resource key CardDrawElyHelper_0, with the Chinese text as
        // fallback. The button draws its text and a 1px border on all four sides in the theme
        // colour.
        ButtonAp buttonAp = new HRButtonAp.Builder(addOrKey)
                .setName(ResManager.loadKDString("新增","CardDrawElyHelper_0","hr-hspm-business",new Object[0]))
                .setMarginTop("12px")
                .setMarginLeft("0px")
                .setForeColor("themeColor")
                .setBorderTop("1px_solid_themeColor")
                .setBorderBottom("1px_solid_themeColor")
                .setBorderLeft("1px_solid_themeColor")
                .setBorderRight("1px_solid_themeColor").build();
        return buttonAp;
    }
    /**
     * 生成一个卡片分组列表面板
     *
     * @param menuKey 存放分组面板的名称
     * @return
     */
    public static FlexPanelAp createCardContainer(String menuKey) {

        // Grow and shrink are 0, so the list panel keeps its own size. Only its width is fixed to
        // 100%, with 20px right padding.
        FlexPanelAp ykyGroupAp = new HRFlexPanelAp.Builder(menuKey)
                .setName(menuKey)
                .setGrow(0)
                .setShrink(0)
                .setWidth("100%")
                .setPaddingRight("20px")
                .build();
        return ykyGroupAp;
    }

    /**
     * 生成一个卡片内容面板，有边框，可点击，有背景色
     *
     * @param cardContentName 卡片唯一标示
     * @return
     */
    public static FlexPanelAp createCardContentAp(String cardContentName) {

        // Each card is a fixed 340px wide, clickable vertical stack. The top and right margins
        // keep the spacing between neighbouring cards.
        FlexPanelAp cardContentAp = new HRFlexPanelAp.Builder(cardContentName)
                .setName(cardContentName)
                .setGrow(0)
                .setShrink(0)
                .setWidth("340px")
                .setMarginTop("12px")
                .setMarginRight("16px")
                .setPaddingTop("12px")
                .setPaddingBottom("12px")
                .setBackColor("#F5F5F5")
                .setDirection("column")
                .setClickable(true)
                .build();
        return cardContentAp;
    }

    /**
     * 生成一个Panel List 一个Item
     *
     * @param cardKey 行面板标识
     * @param maxWidth 一行最大支持展示宽度
     * @return
     */
    public static FlexPanelAp createRowFlexAp(String cardKey, String maxWidth) {

        // Wrapping is off, so items that exceed maxWidth stay on one line instead of breaking.
        // maxWidth is passed through as a size string such as "100%" or "300px".
        FlexPanelAp rowFlexAp = new HRFlexPanelAp.Builder(cardKey)
                .setName(cardKey)
                .setWrap(false)
                .setWidth(maxWidth)
                .setMarginLeft("12px")
                .setAlignItems("center")
                .build();
        return rowFlexAp;
    }

    /**
     * 生成一个分组面板的title
     *
     * @param titleLabel 标题标示
     * @param titleName  文本描述
     * @return
     */
    public static LabelAp createTitleLabel(String titleLabel, String titleName) {
        LabelAp titleAp =  new HRLabelAp.Builder(titleLabel)
                .setName(titleName)
                .setGrow(0)
                .setShrink(1)
                .setFontSize(14)
                .setForeColor("#212121")
                .setClickable(true)
                .setAlignSelf("center").build();
        // Bold weight is set on the built label itself, after the builder has returned it.
        titleAp.setFontWeight("bold");
        return titleAp;
    }

    /**
     * 生成一个分组面板的操作按钮
     *
     * @param opLabel    操作按钮标识
     * @param opName     操作按钮文本描述
     * @return
     */
    public static LabelAp createOpLabel(String opLabel, String opName) {
        // The edit, abandon and delete labels all share this look. The 16px left margin separates
        // adjacent operation labels.
        return  new HRLabelAp.Builder(opLabel)
                .setName(opName)
                .setGrow(0)
                .setShrink(1)
                .setFontSize(12)
                .setForeColor("themeColor")
                .setMarginLeft("16px")
                .setClickable(true).build();
    }

    /**
     * 生成一个分组面板的修改按钮
     *
     * @param modifyLabel 编辑按钮标识
     * @return
     */
    public static LabelAp createEditOpLabel(String modifyLabel) {
        // Each operation uses its own resource key (_2 edit, _4 abandon, _3 delete) with the
        // Chinese text as fallback.
        return createOpLabel(modifyLabel, ResManager.loadKDString("修改", "CardDrawElyHelper_2", "hr-hspm-business", new Object[0]));
    }

    /**
     * 生成一个分组面板的放弃按钮
     *
     * @param opLabel 放弃按钮标识
     * @return
     */
    public static LabelAp createAbandonOpLabel(String opLabel) {
        return createOpLabel(opLabel, ResManager.loadKDString("放弃", "CardDrawElyHelper_4", "hr-hspm-business", new Object[0]));
    }

    /**
     * 生成一个分组面板的删除按钮
     *
     * @param deleteLabel 删除按钮的标识
     * @return
     */
    public static LabelAp createDeleteOpLabel(String deleteLabel) {
        return createOpLabel(deleteLabel, ResManager.loadKDString("删除", "CardDrawElyHelper_3", "hr-hspm-business", new Object[0]));
    }
    /**
     * 设置卡片左边距
     *
     * @param marginLeft
     */
    public static void setMarginLeft(LabelAp labelAp, int marginLeft) {
        // Style and Margin are created only when missing. Any style values already on the label
        // are kept, and only the left margin is overwritten.
        if (labelAp.getStyle() == null) {
            labelAp.setStyle(new Style());
        }
        if (labelAp.getStyle().getMargin() == null) {
            labelAp.getStyle().setMargin(new Margin());
        }
        // The integer becomes a pixel string, so 8 gives "8px".
        labelAp.getStyle().getMargin().setLeft(marginLeft + "px");
    }

    /**
     * 创建一个操作按钮的容器
     *
     * @return 容器控件
     */
    public static FlexPanelAp createOpFlex(Map<String, String> oneDimentionMap) {
        // 创建FlexPanelAp，作为卡片的操作按钮的容器
        String opflex = "opflex" + CardDrawElyMobHelper.getDataId(oneDimentionMap);
        // The key is "opflex" followed by the card's data id. Justify flex-end pushes the
        // operation labels to the right end of the panel.
        FlexPanelAp ykyGroupAp = new HRFlexPanelAp.Builder(opflex)
                .setName(opflex)
                .setGrow(1)
                .setShrink(0)
                .setJustifyContent("flex-end")
                .build();
        return ykyGroupAp;
    }


    /**
     * 生成一个卡片字段标识
     *
     * @param fieldLabel 标题标示
     * @param fieldName  文本描述
     * @return
     */
    public static LabelAp createFieldLabel(String fieldLabel, String fieldName) {
        LabelAp labelAp = new HRLabelAp.Builder(fieldLabel)
                .setName(fieldName)
                .setGrow(0)
                .setShrink(1)
                .setFontSize(12)
                .setForeColor("#666666")
                .setClickable(true)
                .build();
        return labelAp;
    }

    /**
     * 生成分组操作并且一个pannel是占据一行
     *
     * @param oneDimentionMap 卡片数据
     * @return
     */
    public static FlexPanelAp createOpLineFlex(Map<String, String> oneDimentionMap) {
        // This yields the same key as createOpFlex for the same data map.
        String opflex = "opflex" + CardDrawElyMobHelper.getDataId(oneDimentionMap);
        // The panel is 98% wide, and space-between spreads its children to both ends.
        HRFlexPanelAp.Builder opLineFlexBuilder = new HRFlexPanelAp.Builder(opflex)
                .setName(opflex)
                .setGrow(1)
                .setShrink(1)
                .setWidth("98%")
                .setAlignItems("center")
                .setJustifyContent("space-between");

        return opLineFlexBuilder.build();
    }

    /**
     * 生成一个卡片待提交数据驳回标识
     *
     * @return
     */
    public static VectorAp createNotPassVectorAp(String failMsg) {

        // failMsg serves as key, id and name at once. The icon uses a red icon-font class, is not
        // clickable and has no hover class.
        VectorAp vectorAp = new HRVectorAp.Builder(failMsg)
                .setId(failMsg)
                .setName(failMsg)
                .setGrow(0)
                .setShrink(0)
                .setForeColor("#fb2323")
                .setfontClass("kdfont kdfont-tishi4")
                .setClickable(false)
                .setMarginLeft("9px")
                .setMarginRight("5px")
                .setNeedHoverClass(false)
                .setFontSize(14)
                .build();
        return vectorAp;
    }


}
