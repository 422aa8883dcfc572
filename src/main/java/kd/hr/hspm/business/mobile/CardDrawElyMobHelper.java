/*
 * Builds mobile form layout metadata for a list of record cards: flex panels, labels, a vector
 * icon and an image, filled from row maps whose values are already strings. fieldSort first
 * reorders the CardDrawDTO's title, bracket, tag and content field lists by their position in the
 * configured groups. createTitleRowAp then fills one title row from those lists, with getContent
 * and createContentField joining timeline start and end fields as "start ~ end". The DTO's
 * usedFieldSet is shared state: each method adds field names to it and skips a name already
 * present, so the order of calls on one DTO decides which part of the card shows a field. Every
 * control key is built from getDataId, which can write an "id" entry back into the caller's row
 * map.
 */
package kd.hr.hspm.business.mobile;

import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRImageAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.control.HRVectorAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.common.constants.mobile.dto.CardDrawDTO;
import kd.hr.hspm.common.constants.PersonModelClassificationEnum;
import kd.hr.hspm.business.util.ParamAnalysisUtil;
import kd.hr.hspm.business.util.PersonModelUtil;

/**
 * @Description:单据绘制
 */
@Deprecated
public class CardDrawElyMobHelper {

    /**
     * Used only in handleEndDate, to log a date parse failure.
     */
    private final static Log LOGGER = LogFactory.getLog(CardDrawElyMobHelper.class);

    // 视同为id字段的后缀
    private static final String ID_SUFIXX = ".id";


    /**
     * @description: 根据配置将字段按顺序排序
     * @param: [cardDrawDTO, groups]
     * @return: void
     */
    public static void fieldSort(CardDrawDTO cardDrawDTO, List<Map<String, Object>> groups) {
        // Running position over every configured field in every group, so that later groups always
        // rank after earlier ones.
        int index = 0;
        //缓存字段和序号的对应关系用于字段对比
        Map<String, Integer> fieldIndexMap = new HashMap<>(8);
        // Example: groups [[a.x, a.y], [b.z]] give the map {a.x=0, a.y=1, b.z=2}.
        for (Map<String, Object> group : groups) {
            // A group with a null or empty field list adds nothing and does not advance the index.
            List<Map<String, Object>> allField = ParamAnalysisUtil.getFields(group);
            if (CollectionUtils.isEmpty(allField)) {
                continue;
            }
            for (Map<String, Object> e : allField) {
                // Keys have the form "pnumber.number" from getFullFieldName, so the field entries
                // in the DTO lists must use the same form to be found.
                fieldIndexMap.put(getFullFieldName(e), index++);
            }
        }
        // One comparator is shared by all four sorts because they all rank by the same map.
        ComparatorImpl comparator = new ComparatorImpl(fieldIndexMap);
        // Each list is sorted in place, so later drawing reads the DTO fields in configured order.
        // Collections.sort is stable, so fields with equal rank keep their original relative
        // order.
        Collections.sort(cardDrawDTO.getTitleField().getFields(), comparator);
        Collections.sort(cardDrawDTO.getBracketField().getFields(), comparator);
        Collections.sort(cardDrawDTO.getTagField().getFields(), comparator);
        Collections.sort(cardDrawDTO.getContentField().getFields(), comparator);
    }

    /**
     * Raw Comparator, because the DTO lists hold either LabelAp templates or plain field-name
     * objects.
     */
    private static class ComparatorImpl implements Comparator {

        Map<String, Integer> fieldIndexMap;

        public ComparatorImpl(Map<String, Integer> fieldIndexMap) {
            this.fieldIndexMap = fieldIndexMap;
        }

        @Override
        public int compare(Object o1, Object o2) {
            String key1 = getField(o1);
            // A field missing from the map ranks as 0, the same as the first configured field. So
            // for map {a.x=0, b.z=2}, the list [b.z, q, a.x] becomes [q, a.x, b.z]: q and a.x tie
            // at 0 and the stable sort keeps q first.
            String key2 = getField(o2);
            // 未配置序号的字段按照0处理
            return fieldIndexMap.getOrDefault(key1, 0) - fieldIndexMap.getOrDefault(key2, 0);
        }
    }

    /**
     * Gives the sort key of a DTO field entry: a LabelAp's key, or otherwise the object's string
     * form.
     */
    private static String getField(Object field) {
        if (field instanceof LabelAp) {
            return ((LabelAp) field).getKey();
        }
        // A null entry yields a single space, which is never a map key, so it ranks as 0.
        return field != null ? field.toString() : " ";
    }

    /**
     * @description: 创建列表最外层容器
     * @param: [contentFlextKey]
     * @return: kd.bos.metadata.form.container.FlexPanelAp
     */
    public static FlexPanelAp createContainer(String contentFlextKey) {
        // Outer list container: a full-width column that stretches its children, grows to fill
        // space and never shrinks.
        return new HRFlexPanelAp.Builder(contentFlextKey)
                .setName(contentFlextKey)
                .setGrow(1)
                .setShrink(0)
                .setDirection("column")
                .setJustifyContent("flex-start")
                .setAlignItems("stretch")
                .setMarginTop("1px")
                .setWidth("100%")
                .setBackColor("initial")
                .build();
    }

    /**
     * @description: 创建进入泡泡向量控件
     * @param: [data]
     * @return: kd.bos.metadata.form.control.VectorAp
     */
    public static VectorAp createVectorAp(Map<String, String> data) {
        // Reads "id" straight from the row map instead of calling getDataId. The key is therefore
        // "clicknull" unless "id" is present or an earlier getDataId call wrote it back.
        String key = "click" + data.get("id");
        return new HRVectorAp.Builder(key)
                .setId(key)
                .setName(key)
                .setGrow(0)
                .setShrink(0)
                .setForeColor("#cccccc")
                .setfontClass("kdfont kdfont-jinru")
                .setClickable(false)
                .build();
    }

    /**
     * @description: 创建列表项最外层容器(包含进入泡泡和单据)
     * @param: [data, margin]
     * @return: kd.bos.metadata.form.container.FlexPanelAp
     */
    public static FlexPanelAp createCardAp(Map<String, String> data, boolean margin) {
        // One card per row, keyed by row id, for example "card1001" for id 1001.
        String key = "card" + getDataId(data);
        HRFlexPanelAp.Builder builder = new HRFlexPanelAp.Builder(key)
                .setName(key)
                .setGrow(0)
                .setWrap(true)
                .setWidth("100%")
                .setDirection("row")
                .setJustifyContent("space-between")
                .setAlignItems("center");
        // The margin flag adds 12px of space above the card.
        if(margin){
            builder.setMarginTop("12px");
        }
        return builder.build();
    }


    /**
     * @description: 创建单据内容容器（包含标题、包含内容）
     * @param: [data]
     * @return: kd.bos.metadata.form.container.FlexPanelAp
     */
    public static FlexPanelAp createContenFlextAp(Map<String, String> data) {
        // White, padded row panel that is clickable. It holds the card's title and content side by
        // side and does not wrap.
        String key = "cflext" + getDataId(data);
        return new HRFlexPanelAp.Builder(key)
                .setName(key)
                .setWidth("100%")
                .setBackColor("#ffffff")
                .setWrap(false)
                .setDirection("row")
                .setJustifyContent("space-between")
                .setAlignItems("stretch")
                .setPaddingTop("12px")
                .setPaddingLeft("12px")
                .setPaddingRight("12px")
                .setPaddingBottom("12px")
                .setClickable(true)
                .build();
    }

    /**
     * @description: 创建单据操作容器（包含删除操作标签）
     * @param: [data]
     * @return: kd.bos.metadata.form.container.FlexPanelAp
     */
    public static FlexPanelAp createDeleteOpFlextAp(Map<String, String> data) {
        // The key carries the table name and the row id, for example "del:pm:1001" when the row
        // has "pm.id"=1001 and "id"=1001. A click handler can read both back by splitting on ':'.
        String delKey = "del:" + getMainTabNameId(data) + ":" + getDataId(data);
        LabelAp delLabelAp = new HRLabelAp.Builder(delKey)
                .setId(delKey)
                .setShrink(0)
                .setGrow(0)
                .setFontSize(12)
                .setForeColor("themeColor")
                .setClickable(true)
                .setName(ResManager.loadKDString("删除", "CardDrawHelper_0", "hr-hspm-business"))
                .setPaddingTop("6px")
                .setPaddingBottom("6px")
                .setPaddingLeft("24px")
                .setPaddingRight("24px")
                .setBorderTop("0.5px_solid_themeColor")
                .setBorderBottom("0.5px_solid_themeColor")
                .setBorderLeft("0.5px_solid_themeColor")
                .setBorderRight("0.5px_solid_themeColor")
                .setMarginTop("10px")
                .setMarginBottom("10px")
                .setRadius("4px")
                .setOperationKey("do_del")
                .build();
        // Line height is set outside the builder chain, after build().
        delLabelAp.setLineHeight("16px");
        // The panel keeps its own "delflext" key, separate from the label's "del:..." key, so each
        // control id stays unique within the card.
        String key = "delflext" + getDataId(data);
        FlexPanelAp flexPanelAp = new HRFlexPanelAp.Builder(key)
                .setName(key)
                .setWidth("100%")
                .setShrink(1)
                .setGrow(1)
                .setBackColor("#ffffff")
                .setDirection("row")
                .setJustifyContent("flex-end")
                .setAlignItems("center")
                .setMarginTop("1px")
                .setPaddingRight("12px")
                .setOverflow("hidden")
                .build();
        // The panel's only child is the delete label, aligned to the right end by flex-end.
        flexPanelAp.getItems().add(delLabelAp);
        return flexPanelAp;
    }

    /**
     * @description: 创建单据内容容器（包含内容）
     * @param: [data]
     * @return: kd.bos.metadata.form.container.FlexPanelAp
     */
    public static FlexPanelAp createCardContentAp(Map<String, String> data) {
        // Vertical stack that takes the title row and each content row in turn.
        String key = "cardcontent" + getDataId(data);
        return new HRFlexPanelAp.Builder(key)
                .setName(key)
                .setWrap(false)
                .setWidth("100%")
                .setDirection("column")
                .setAlignItems("stretch")
                .build();
    }

    /**
     * @description: 默认标题样式
     * @param: [key]
     * @return: kd.bos.metadata.form.control.LabelAp
     */
    public static LabelAp createDefaultTitleLabel(String key) {
        // Fallback title label, used when a configured title field is not a LabelAp; the key is
        // the field name.
        LabelAp titleLabelAp = new LabelAp();
        titleLabelAp.setId(key);
        titleLabelAp.setKey(key);
        titleLabelAp.setShrink(1);
        titleLabelAp.setGrow(0);
        titleLabelAp.setFontSize(16);
        titleLabelAp.setForeColor("#212121");
        return titleLabelAp;
    }

    /**
     * 设置标题控件的左外边距
     *
     * @param titleLabelAp 标题控件
     */
    private static void setLefMargin(LabelAp titleLabelAp) {
        // Creates Style and Margin only when missing, so other style settings already on a copied
        // label are kept.
        if (titleLabelAp.getStyle() == null) {
            titleLabelAp.setStyle(new Style());
        }
        if (titleLabelAp.getStyle().getMargin() == null) {
            titleLabelAp.getStyle().setMargin(new Margin());
        }
        // Only the left margin is set, to 4px, which spaces the "| " separator off the column
        // before it.
        titleLabelAp.getStyle().getMargin().setLeft("4px");
    }

    /**
     * @description: 默认标签样式
     * @param: [key]
     * @return: kd.bos.metadata.form.control.LabelAp
     */
    public static LabelAp createDefaultTagLabel(String key) {
        // Fallback pill-shaped tag: a thin border on all four sides, 10px radius, 16px left
        // margin, 8px side padding, centred vertically in the row.
        LabelAp tagLabel = new LabelAp();
        tagLabel.setId(key);
        tagLabel.setKey(key);
        tagLabel.setShrink(0);
        // A new Style is always created here, since this label is freshly built.
        tagLabel.setStyle(new Style());
        tagLabel.getStyle().setBorder(new Border());
        tagLabel.getStyle().getBorder().setTop("0.5px_solid_#A1F5E8");
        tagLabel.getStyle().getBorder().setLeft("0.5px_solid_#A1F5E8");
        tagLabel.getStyle().getBorder().setRight("0.5px_solid_#A1F5E8");
        tagLabel.getStyle().getBorder().setBottom("0.5px_solid_#A1F5E8");
        tagLabel.setForeColor("#3DCCC0");
        tagLabel.setRadius("10px");
        tagLabel.getStyle().setMargin(new Margin());
        tagLabel.getStyle().getMargin().setLeft("16px");
        tagLabel.getStyle().setPadding(new Padding());
        tagLabel.getStyle().getPadding().setLeft("8px");
        tagLabel.getStyle().getPadding().setRight("8px");
        tagLabel.setAlignSelf("center");
        tagLabel.setLineHeight("20px");
        return tagLabel;
    }


    /**
     * @description: 构建标题字段行
     * @param: [fieldMap, cardDrawDTO, timeLineFieldMap, data]
     * @return: kd.bos.metadata.form.container.FlexPanelAp
     */
    public static FlexPanelAp createTitleRowAp(Map<String, Map<String, Object>> fieldMap, CardDrawDTO cardDrawDTO, Map<String, Tuple<String, String>> timeLineFieldMap, Map<String, String> data) {
        // Both lists were sorted by fieldSort if it was called first, so columns appear in
        // configured order.
        List<Object> titleFields = cardDrawDTO.getTitleField().getFields();
        List<Object> tagFields = cardDrawDTO.getTagField().getFields();
        // With neither titles nor tags configured no row is built, and null tells the caller to
        // leave the title out.
        if ((CollectionUtils.isEmpty(titleFields) && CollectionUtils.isEmpty(tagFields))) {
            return null;
        }
        // Can be null when the row has no "id" and no ".id" key, in which case keys read
        // "titlenull", "nulltf0" and so on.
        String dataId = getDataId(data);
        String key = "title" + dataId;
        FlexPanelAp titleRowAp = new HRFlexPanelAp.Builder(key)
                .setWrap(false)
                .setHeight("24px")
                .build();
        // Only the first title column that actually shows text goes without the "| " prefix.
        // Skipped fields do not count.
        boolean firstColumn = true;
        // 构建标题字段
        for (int i = 0; i < titleFields.size(); i++) {
            Object field = titleFields.get(i);
            if (field == null) {
                continue;
            }
            // The JSON round trip makes a new LabelAp, so the setName, setId and setKey calls
            // below change the copy and not the template held in the DTO.
            LabelAp titleLabelAp = field instanceof LabelAp
                    ? JSON.parseObject(JSON.toJSONString(field), LabelAp.class)
                    : createDefaultTitleLabel(field.toString());
            String fieldName = titleLabelAp.getKey();
            // containsKey is checked first, so a field missing from fieldMap is not marked used.
            // Once present, the add marks it used even if its content is empty below, which keeps
            // it out of brackets, tags and content.
            if (!fieldMap.containsKey(fieldName) || !cardDrawDTO.usedFieldSet.add(fieldName)) {
                // 字段都没有，或者在已使用的字段包含当前字段，其他地方已经使用过，那此处需要过滤
                continue;
            }
            // 获取内容
            String contentText = getContent(fieldMap, fieldName, cardDrawDTO, timeLineFieldMap, data);
            // An empty result, including null from getContent when a timeline partner is missing,
            // drops the column.
            if (HRStringUtils.isEmpty(contentText)) {
                continue;
            }
            // Example: the contents "Manager" and "2020-01-01 ~ 2022-06-30" become "Manager" and
            // "| 2020-01-01 ~ 2022-06-30", and the second column also gets a 4px left margin.
            if (firstColumn) {
                firstColumn = false;
            } else {
                contentText = "| " + contentText;
                setLefMargin(titleLabelAp);
            }
            //这里控件复用了，重新赋值一下
            titleLabelAp.setName(new LocaleString(contentText));
            // The id keeps the field name, while the key below is made unique per row and per
            // position.
            titleLabelAp.setId(titleLabelAp.getKey());
            // Example: dataId "1001" and i=2 give the key "1001tf2". i is the index in the
            // configured list, so skipped fields leave gaps.
            titleLabelAp.setKey(dataId + "tf" + i);
            titleRowAp.getItems().add(titleLabelAp);
        }
        // 构建标题括号字段
        if (!CollectionUtils.isEmpty(titleRowAp.getItems())) {
            // 存在前置字段在构建括号字段
            drawBraketField(titleRowAp, cardDrawDTO, fieldMap, data);
        }
        // 设置标签
        for (int i = 0; i < tagFields.size(); i++) {
            Object field = tagFields.get(i);
            if (field == null) {
                continue;
            }
            // Copied the same way as title labels, so the DTO template stays unchanged.
            LabelAp tagLabelAp = field instanceof LabelAp
                    ? JSON.parseObject(JSON.toJSONString(field), LabelAp.class)
                    : createDefaultTagLabel(field.toString());
            String fieldName = tagLabelAp.getKey();
            // Unlike the title check, the add runs first here, so a tag field is marked used even
            // when fieldMap lacks it or its value is empty.
            if (!cardDrawDTO.usedFieldSet.add(fieldName) || !fieldMap.containsKey(fieldName) || HRStringUtils.isEmpty(data.get(fieldName))) {
                continue;
            }
            // Tags show the raw row value and never go through getContent, so timeline joining
            // does not apply to them.
            String textContent = data.get(fieldName);
            tagLabelAp.setName(new LocaleString(textContent));
            tagLabelAp.setId(tagLabelAp.getKey());
            // Example: dataId "1001" and i=0 give "1001tg0".
            tagLabelAp.setKey(dataId + "tg" + i);
            titleRowAp.getItems().add(tagLabelAp);
        }
        // All title and tag fields may have been skipped, and then null is returned just as for an
        // unconfigured row.
        if (!CollectionUtils.isEmpty(titleRowAp.getItems())) {
            return titleRowAp;
        }
        return null;
    }

    /**
     * @description: 绘制括号字段
     * @param: [titleRowAp, cardDrawDTO, fieldMap, data]
     * @return: void
     */
    private static void drawBraketField(FlexPanelAp titleRowAp, CardDrawDTO cardDrawDTO, Map<String, Map<String, Object>> fieldMap, Map<String, String> data) {
        // For each shown bracket field, adds three labels in order: "(", the value, ")".
        List<Object> bracketFields = cardDrawDTO.getBracketField().getFields();
        for (int i = 0; i < bracketFields.size(); i++) {
            Object field = bracketFields.get(i);
            if (field == null) {
                continue;
            }
            LabelAp tagLabelAp = field instanceof LabelAp
                    ? JSON.parseObject(JSON.toJSONString(field), LabelAp.class)
                    : createDefaultBraketLabel(field.toString());
            String fieldName = tagLabelAp.getKey();
            // As with tags, the field is marked used before its presence and value are checked.
            if (!cardDrawDTO.usedFieldSet.add(fieldName) || !fieldMap.containsKey(fieldName) || HRStringUtils.isEmpty(data.get(fieldName))) {
                continue;
            }
            // Computed once per field and reused for both bracket keys.
            String dataId = getDataId(data);
            // Example: dataId "1001" and i=1 give "1001bkl1", "1001bk1" and "1001bkr1" for the
            // left bracket, value and right bracket.
            LabelAp leftBraket = createDefaultBraketLabel(dataId + "bkl" + i);
            // A new Style replaces any default, so the bracket gets exactly 10px before it and 2px
            // before the value.
            leftBraket.setStyle(new Style());
            leftBraket.getStyle().setMargin(new Margin());
            leftBraket.getStyle().getMargin().setLeft("10px");
            leftBraket.getStyle().getMargin().setRight("2px");
            leftBraket.setName(new LocaleString("("));
            titleRowAp.getItems().add(leftBraket);
            String textContent = data.get(fieldName);
            tagLabelAp.setName(new LocaleString(textContent));
            tagLabelAp.setId(tagLabelAp.getKey());
            tagLabelAp.setKey(getDataId(data) + "bk" + i);
            titleRowAp.getItems().add(tagLabelAp);
            // The right bracket sits 2px after the value, with no right margin.
            LabelAp rightBraket = createDefaultBraketLabel(dataId + "bkr" + i);
            rightBraket.setStyle(new Style());
            rightBraket.getStyle().setMargin(new Margin());
            rightBraket.getStyle().getMargin().setLeft("2px");
            rightBraket.setName(new LocaleString(")"));
            titleRowAp.getItems().add(rightBraket);
        }
    }

    /**
     * 默认括号字段样式
     *
     * @return 括号字段控件
     */
    public static LabelAp createDefaultBraketLabel(String key) {
        // Bracket text uses the same 16px dark style as the default title, so brackets match the
        // title font.
        LabelAp braketLabel = new LabelAp();
        braketLabel.setId(key);
        braketLabel.setKey(key);
        braketLabel.setShrink(0);
        braketLabel.setGrow(0);
        braketLabel.setFontSize(16);
        braketLabel.setForeColor("#212121");
        return braketLabel;
    }

    /**
     * @description: 获取内容，为时间轴添加文本
     * @param: [fieldMap, fieldName, cardDrawDTO, timeLineFieldMap, data]
     * @return: java.lang.String
     */
    private static String getContent(Map<String, Map<String, Object>> fieldMap, String fieldName, CardDrawDTO cardDrawDTO,
                                     Map<String, Tuple<String, String>> timeLineFieldMap, Map<String, String> data) {
        // The timeline map is keyed by both the start and the end field name, each pointing to the
        // same (start, end) tuple.
        Tuple<String, String> timeLineTuple = timeLineFieldMap.get(fieldName);
        // Fields that are not in a timeline pair return their raw row value, which may be null.
        if (timeLineTuple != null) {
            // 时间轴
            if (fieldName.equals(timeLineTuple.item1)) {
                // For a start field the end must be present and non-empty, or null drops the whole
                // column.
                if (!fieldMap.containsKey(timeLineTuple.item2) || HRStringUtils.isEmpty(data.get(timeLineTuple.item2))) {
                    return null;
                }
                // Marks the end field used so that it is not drawn again as a separate title, tag
                // or content.
                cardDrawDTO.usedFieldSet.add(timeLineTuple.item2);
                // Example: start "2020-01-01" and end "2022-06-30" give "2020-01-01 ~ 2022-06-30".
                // The start value itself is not checked for empty.
                return data.get(timeLineTuple.item1) + " ~ " + data.get(timeLineTuple.item2);

            } else {
                // Any other field in the tuple is treated as the end. It needs a non-empty start,
                // and the text is still ordered start then end.
                if (!fieldMap.containsKey(timeLineTuple.item1) || HRStringUtils.isEmpty(data.get(timeLineTuple.item1))) {
                    return null;
                }
                cardDrawDTO.usedFieldSet.add(timeLineTuple.item1);
                return data.get(timeLineTuple.item1) + " ~ " + data.get(timeLineTuple.item2);
            }
        } else {
            return data.get(fieldName);
        }
    }

    /**
     * @description: 生成内容容器，包含标题时也需要带标题重写控件名称
     * @param: [field, conField, cardDrawDTO, timeLineFieldMap, data, hasContentTitle]
     * @return: kd.bos.metadata.form.container.FlexPanelAp
     */
    public static FlexPanelAp createContentField(Map<String, Object> field, Object conField, CardDrawDTO cardDrawDTO, Map<String, Tuple<String, String>> timeLineFieldMap,
                                                 Map<String, String> data, boolean hasContentTitle) {
        // Copied the same way as in the title row, so the DTO template stays unchanged.
        LabelAp labelAp = conField instanceof LabelAp
                ? JSON.parseObject(JSON.toJSONString(conField), LabelAp.class)
                : createDefaultContentLabel(conField.toString());
        String fieldName = labelAp.getKey();
        // The id is the field name. The label's key is left as the field name, and only the row
        // panel gets a row-specific key.
        labelAp.setId(fieldName);
        // May be null, and string concatenation below would then show it as "null".
        String contentText = data.get(fieldName);
        Tuple<String, String> timeLineTuple = timeLineFieldMap.get(fieldName);
        // 时间轴处理
        if (timeLineTuple != null) {
            if (fieldName.equals(timeLineTuple.item1)) {
                // The partner is marked used before the empty check, so it stays consumed even
                // when this row returns null.
                cardDrawDTO.usedFieldSet.add(timeLineTuple.item2);
                // 截止时间为空返回空
                if (HRStringUtils.isEmpty(data.get(timeLineTuple.item2))) {
                    return null;
                }
                // Example: "2019-03-01" with end "2021-05-31" gives "2019-03-01 ~ 2021-05-31".
                // Unlike getContent, fieldMap is not consulted for the partner.
                contentText = contentText + " ~ " + data.get(timeLineTuple.item2);
            } else {
                cardDrawDTO.usedFieldSet.add(timeLineTuple.item1);
                if (HRStringUtils.isEmpty(data.get(timeLineTuple.item1))) {
                    return null;
                }
                // The end field keeps its own value on the right, with the start value from the
                // row placed before it.
                contentText = data.get(timeLineTuple.item1) + " ~ " + contentText;
            }
        }
        // 有标题
        if (hasContentTitle && field.get("displayname") != null) {
            // The configured display name goes in front with a full-width colon and two spaces,
            // for example "Company：  value".
            contentText = field.get("displayname") + "：  " + contentText;
        }
        labelAp.setName(new LocaleString(contentText));
        String dataId = getDataId(data);
        // Example: dataId "1001" and field "pm.name" give the row key "1001crpm.name".
        String key = dataId + "cr" + fieldName;
        FlexPanelAp contentRowAp = new HRFlexPanelAp.Builder(key)
                .setName(key)
                .setHeight("20px")
                .setMarginTop("8px")
                .build();
        contentRowAp.getItems().add(labelAp);
        return contentRowAp;
    }

    /**
     * @description: 构建默认内容label样式
     * @param: [key]
     * @return: kd.bos.metadata.form.control.LabelAp
     */
    public static LabelAp createDefaultContentLabel(String key) {
        // The name is preset to the key and is overwritten by createContentField with the row
        // text.
        LabelAp labelAp = new LabelAp();
        labelAp.setName(new LocaleString(key));
        labelAp.setKey(key);
        labelAp.setForeColor("#999999");
        labelAp.setFontSize(14);
        return labelAp;
    }

    /**
     * @description: 获取单据id,可其他业务改造替换
     * @param: data 当前数据行的数据
     * @return: java.lang.String
     */
    public static String getDataId(Map<String, String> data) {
        // A non-empty "id" entry in the row wins.
        if (HRStringUtils.isNotEmpty(data.get("id"))) {
            return data.get("id");
        }
        // Otherwise the first key ending in ".id" in the map's iteration order is taken. A row
        // with several such keys can therefore resolve to any of them.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (entry.getKey().endsWith(ID_SUFIXX)) {
                // Writes the value back under "id", changing the caller's map, so that later calls
                // and createVectorAp find it directly.
                data.put("id", entry.getValue());
                return entry.getValue();
            }
        }
        // Returns null when no id can be found.
        return null;
    }

    /**
     * @description: 获取主实体/附表单据id,可其他业务改造替换
     * @param: data 当前数据行的数据
     * @return: java.lang.String
     */
    public static String getMainTabNameId(Map<String, String> data) {
        // Uses the same ".id" search as getDataId but returns the prefix, which is used in the
        // delete key.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (entry.getKey().endsWith(ID_SUFIXX)) {
                // replace drops every ".id" occurrence in the key, so "pm.id" becomes "pm".
                return entry.getKey().replace(ID_SUFIXX, "");
            }
        }
        return null;
    }

    /**
     * @description: 获取配置项全名称 主实体.字段名
     * @param: [field]
     * @return: java.lang.String
     */
    public static String getFullFieldName(Map<String, Object> field) {
        // A null pnumber or number appears as "null" in the result, for example "null.name".
        return field.get("pnumber") + "." + field.get("number");
    }

    /**
     * @description: 处理时间数据，转为yyyy-MM-dd的字符串格式
     * @param: [field, endDate, timeLineList]
     * @return: java.lang.String
     */
    public static String handleEndDate(String field, Date endDate, List<Tuple<String, String>> timeLineList) {
        // The first dot-separated part of the field is taken as the entity number for
        // classification.
        String[] fields = field.split("\\.");
        // This default-format string is the result whenever the future-date rules below do not
        // apply, including for every attached-table field.
        String formatDate = HRDateTimeUtils.format(endDate, "yyyy-MM-dd");
        // The classification decides whether the future-date rules apply; PERATTACHED fields skip
        // them.
        PersonModelClassificationEnum classification = PersonModelUtil.getClassification(fields[0]);
        //如果不是附表
        if (PersonModelClassificationEnum.PERATTACHED != classification) {
            // Formats both dates in the system time zone and appends midnight, so the comparison
            // works on whole days and ignores time of day.
            String endDateStr = HRDateTimeUtils.format(endDate, "yyyy-MM-dd", KDDateUtils.getSysTimeZone()) + " 00:00:00";
            String currentDateStr = HRDateTimeUtils.format(new Date(), "yyyy-MM-dd", KDDateUtils.getSysTimeZone()) + " 00:00:00";
            Date endDateD = null;
            Date curDateD = null;
            // On a parse failure the error is logged and the date variables keep their null
            // values.
            try {
                endDateD = HRDateTimeUtils.parseDate(endDateStr, "yyyy-MM-dd HH:mm:ss");
                curDateD = HRDateTimeUtils.parseDate(currentDateStr, "yyyy-MM-dd HH:mm:ss");
            } catch (ParseException exc) {
                LOGGER.error("handlerDateException", exc);
            }
            // 截止日期超过了现在时间
            if (HRDateTimeUtils.dayAfter(endDateD, curDateD)) {
                // 不为null且等于 field说明作为时间轴的结束字段，设置成至今
                Optional<Tuple<String, String>> opt = timeLineList.stream().filter(val -> {
                    return val.item2 != null && field.equals(val.item2);
                }).findAny();
                // Reached when HRDateTimeUtils.dayAfter(endDateD, curDateD) is true. A field
                // listed as the end of any timeline pair then returns the localized up-to-now text
                // instead of a date.
                if (opt.isPresent()) {
                    return getUpToNowString();
                }
                // Checks whether the field is the start of any timeline pair.
                Optional<Tuple<String, String>> optional = timeLineList.stream().filter(val -> {
                    return val.item1 != null && field.equals(val.item1);
                }).findAny();
                // 不是时间轴开始字段，截止日期比现在日期大，设置成 -
                if (!optional.isPresent()) {
                    // A field outside every pair, whose date passes the dayAfter check, is shown
                    // as "-". A start field falls through and keeps its formatted date.
                    return "-";
                }
            }
        }
        return formatDate;
    }

    /**
     * @description: 返回至今字符
     * @param: []
     * @return: java.lang.String
     */
    public static String getUpToNowString() {
        // Localized from resource key CardDrawHelper_1 in hr-hspm-business, and returned by
        // handleEndDate for open-ended timeline end fields.
        return ResManager.loadKDString("至今", "CardDrawHelper_1", "hr-hspm-business");
    }


    /**
     * @description: 创建暂无数据容器
     * @param: [contentFlextKey]
     * @return: kd.bos.metadata.form.container.FlexPanelAp
     */
    public static FlexPanelAp createNotDataFlext(String contentFlextKey) {
        // Empty-state panel: a white column that centres an image above a message. The large
        // bottom padding raises the pair above the true centre.
        FlexPanelAp flexPanelAp = new HRFlexPanelAp.Builder(contentFlextKey)
                .setName(contentFlextKey)
                .setDirection("column")
                .setJustifyContent("center")
                .setAlignItems("center")
                .setWrap(true)
                .setAlignContent("center")
                .setBackColor("#ffffff")
                .setMarginTop("1px")
                .setPaddingBottom("156px")
                .build();

        // The image and label keys both come from the container key, so several empty-state panels
        // on one form need distinct container keys.
        ImageAp imageAp = new HRImageAp.Builder(contentFlextKey + "_img")
                .setImageKey("/images/pc/emotion/fxjd_no_data.png")
                .setWidth("224px")
                .setHeight("128px")
                .setMarginBottom("16px").build();

        // Localized "no data" text from resource key CardDrawHelper_2, in grey at 14px.
        LabelAp labelAp = new HRLabelAp.Builder(contentFlextKey + "_lab")
                .setName(ResManager.loadKDString("暂无数据", "CardDrawHelper_2", "hr-hspm-business"))
                .setForeColor("#666")
                .setFontSize(14).build();


        // Items are added in order, so the image renders above the label.
        flexPanelAp.getItems().add(imageAp);
        flexPanelAp.getItems().add(labelAp);
        return flexPanelAp;
    }


}
