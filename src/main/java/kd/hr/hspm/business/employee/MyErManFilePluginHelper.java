/*
 * Highlights the clicked entry in a side list described by the form's "tabentryparam" custom
 * parameter, and restores the entry clicked before it. The page cache key "lastlab" carries the
 * last clicked targetkey between requests. For each entry whose state changes, setColorForClick
 * rebuilds a label and its wrapping row panel and pushes both to the view through
 * updateControlMetadata. When ApprovalHelper.isNotPasss reports true for that entry, the row also
 * gets a small red dot.
 */
package kd.hr.hspm.business.employee;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.approval.ApprovalHelper;

public class MyErManFilePluginHelper {
    /**
     * This is the page cache key under which the targetkey of the last clicked entry is stored.
     */
    private static final String LAST_LAB = "lastlab";

    /**
     * tabentryparam must be a JSON list of maps carrying "targetkey" and "groupname". currNumber
     * must not be null, because it is dereferenced in the loop.
     */
    public static void setSelectStyle(String currNumber, IFormView view) {
        String tabParam = (String)view.getFormShowParameter().getCustomParam("tabentryparam");
        List<Map<String, Object>> associList = SerializationUtils.fromJsonString(tabParam, List.class);
        String oldClickNumber = view.getPageCache().get(LAST_LAB);
        //点击相同不做处理
        if (HRStringUtils.isNotEmpty(oldClickNumber) && oldClickNumber.equals(currNumber)) {
            // This check compares case-sensitively, while the loop below ignores case. A repeat
            // click that differs only in case is therefore restyled again.
            return;          //点击相同的来源不重复处理
        }
        //找到当前点击的以及上次点击的item
        Map<String, Object> currentMap = null;
        Map<String, Object> oldMap = null;
        // A single pass finds both the new and the old entry. If several entries match, the last
        // one wins.
        for (Map<String, Object> tabMap : associList) {
            String regNumber = (String)tabMap.get("targetkey");
            if (currNumber.equalsIgnoreCase(regNumber)) {     //当前点击的map
                currentMap = tabMap;
            } else {            //上次点击的map，需恢复原样式
                if (HRStringUtils.isNotEmpty(oldClickNumber) && oldClickNumber.equalsIgnoreCase(regNumber)) {
                    oldMap = tabMap;
                }
            }
        }
        // The cache is updated even when currNumber matches no entry. In that case only the old
        // entry gets restored.
        view.getPageCache().put(LAST_LAB, currNumber);
        if(currentMap!=null){//点击的label变色
            String regNumber = (String)currentMap.get("targetkey");
            String groupName = (String)currentMap.get("groupname");
            // The flag "1" applies the highlighted style, and "0" restores the plain one.
            setColorForClick(regNumber, groupName, "1", view);
        }
        if (oldMap != null){//复原
            String regNumber = (String)oldMap.get("targetkey");
            String groupName = (String)oldMap.get("groupname");
            setColorForClick(regNumber, groupName, "0", view);
        }
    }


    /**
     * 设置当前点击label颜色
     * @param regNumber
     * @param groupName
     * @param click "0"--非点击 "1"---点击
     */
    private static void setColorForClick(String regNumber, String groupName,String click,IFormView view){
        //label添加到panel中进行操作
        LabelAp lblRelatePageAp = new HRLabelAp.Builder(regNumber).setId(regNumber).setName(groupName).setFontSize(14)
                .setClickable(true).setMarginTop("10px").build();
        //设置初始边距样式
        setInitOrClickStyle(lblRelatePageAp, "20px");
        // The selected label uses the theme colour, and any other state falls back to dark grey.
        if("1".equals(click)){//点击事件 label变色
            lblRelatePageAp.setForeColor("themeColor");
        }else{
            lblRelatePageAp.setForeColor("#333333");
        }
        // The label is first pushed on its own with 20px padding. It is then pushed again below as
        // a child of the row panel.
        view.updateControlMetadata(lblRelatePageAp.getKey(),lblRelatePageAp.createControl());



        // The panel key is "itempanelap" followed by the targetkey. The row is fixed at 40px high
        // with children aligned to the start.
        FlexPanelAp relateLabelPanelAp = new HRFlexPanelAp.Builder("itempanelap" + regNumber).setWrap(false).setDirection("row").setJustifyContent("flex-start").setAlignItems("flex-start").setHeight("40px").build();
        if("1".equals(click)){//点击事件  渐变背景
            // The selected row gets a tinted theme background and a 2px theme-coloured left
            // border, spanning the full width.
            relateLabelPanelAp.setBackColor("themeColor|10");  //设置渐变过渡背景
            Style style = new Style();
            Border border = new Border();
            String borderStyle = "2px_solid_themeColor";
            border.setLeft(borderStyle);
            style.setBorder(border);
            //设置左边框边距
            setInitOrClickStyle(lblRelatePageAp, "18px");
            relateLabelPanelAp.setStyle(style);
            relateLabelPanelAp.setWidth(new LocaleString("100%"));
        }else{
            relateLabelPanelAp.setBackColor("#ffffff");
        }
        //内部的label件塞入panel
        relateLabelPanelAp.getItems().add(lblRelatePageAp);
        //按需判断是否还需要显示驳回标识
        if(ApprovalHelper.isNotPasss(view, regNumber, groupName)){

            // The dot's key is the label key plus "notPass". It is a 6x6 red box with a 4px radius
            // that never shrinks.
            LabelAp notPassLab = new HRLabelAp.Builder(lblRelatePageAp.getKey() +
                            "notPass")
                            .setId(lblRelatePageAp.getKey() + "notPass")
                            .setName(".")
                            .setFontSize(14)
                    .setClickable(true)
                    .setForeColor("#FB2323")
                    .setBackColor("#FB2323")
                    .setRadius("4px")
                    .setMarginLeft("6px")
                    .setMarginRight("10px")
                    .setMarginTop("18px").setWidth(new LocaleString("6px"))
                    .setHeight(new LocaleString("6px"))
                    .setShrink(0).build();
            relateLabelPanelAp.getItems().add(notPassLab);

        }
        // The row is replaced together with its children, the label and the optional dot.
        view.updateControlMetadata(relateLabelPanelAp.getKey(), relateLabelPanelAp.createControl());

    }

    /**
     * This replaces the label's entire style, discarding any earlier padding or margin. It always
     * sets a 10px top margin.
     */
    private static void setInitOrClickStyle(LabelAp lblRelatePageAp, String left) {
        //设置左边框边距
        Style style1 = new Style();
        Padding padding = new Padding();
        padding.setLeft(left);
        style1.setPadding(padding);
        Margin margin = new Margin();
        margin.setTop("10px");
        style1.setMargin(margin);
        lblRelatePageAp.setStyle(style1);

    }

}
