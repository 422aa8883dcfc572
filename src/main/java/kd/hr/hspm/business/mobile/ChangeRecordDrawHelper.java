/*
 * Builds the mobile layout metadata for one change record card: a title bar with the effective
 * date and the modifier, and a content block that shows each changed field twice, once in a before
 * panel and once in an after panel. Callers nest the panels that the public builders return.
 * createCardContentContainer calls getChangeShowFlex once for each panel, then calls createRowData
 * once per ChangeDto in each panel, passing a shared counter so both panels get matching row
 * numbers. Every element key is the caller's key joined to fixed suffixes, so distinct caller keys
 * keep controls apart. Picture values are also pushed to the client through the form view.
 */
package kd.hr.hspm.business.mobile;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.hr.hspm.common.dto.ChangeDto;
import kd.hr.hspm.common.constants.FieldTypeEnum;

/**
 * Holds only constants and static builders, so no state is kept between calls.
 */
public class ChangeRecordDrawHelper {

    /**
     * These suffixes are appended to caller keys; BEFORE and AFTER separate the two panels, so the
     * same field produces different keys in each.
     */
    private static final String BEFORE = "before";
    private static final String AFTER = "after";
    private static final String TITLE = "title";
    private static final String CHANGLABEL_ROW = "changlabelrow";
    private static final String CHANGLABEL = "changlabel";
    private static final String ROW = "row";
    private static final String CONTENT = "content";
    private static final Log LOGGER = LogFactory.getLog(ChangeRecordDrawHelper.class);

    /**
     * The outer column grows and shrinks to fill the space around it, unlike the card containers
     * below, which keep grow 0.
     */
    public static FlexPanelAp createContainer(String contentFlexKey) {
        return new HRFlexPanelAp.Builder(contentFlexKey)
                .setName(contentFlexKey)
                .setShrink(1)
                .setGrow(1)
                .setWidth("100%")
                .setWrap(false)
                .setDirection("column")
                .build();
    }

    /**
     * Column for a single card; grow 0 keeps it at its content size, while shrink 1 lets it give
     * way when space runs short.
     */
    public static FlexPanelAp createCardContainer(String key) {
        return new HRFlexPanelAp.Builder(key)
                .setName(key)
                .setGrow(0)
                .setShrink(1)
                .setWidth("100%")
                .setWrap(false)
                .setDirection("column")
                .build();
    }

    /**
     * Reads modifytime as a Date and modifier as a String from changeMap and adds two labels, date
     * first and modifier second. Wrap is on so the second label can move to a new line inside the
     * fixed 44px bar.
     */
    public static FlexPanelAp createTitleContainer(String key, Map<String, Object> changeMap) {
        FlexPanelAp titleContainer = new HRFlexPanelAp.Builder(key)
                .setName(key)
                .setGrow(0)
                .setShrink(1)
                .setDirection("row")
                .setWrap(true)
                .setHeight("44px")
                .setWidth("100%")
                .build();
        Date modifytime = (Date) changeMap.get("modifytime");
        // With no modifytime, the label shows the prefix text followed by an empty date.
        String modifytimeStr = modifytime != null ? HRDateTimeUtils.formatDate(modifytime) : "";
        String modifyTimeContent = MessageFormat.format(ResManager.loadKDString("变更生效日期：{0}", "ChangeRecordDrawHelper_2", "hr-hspm-business"), modifytimeStr);
        // Label keys append a suffix to the container key; for example, key "card1title" gives
        // "card1titlemodifytime".
        titleContainer.getItems().add(createTitleLabel(key + "modifytime", modifyTimeContent, true));
        String modifier = (String) changeMap.get("modifier");
        String modifierContent = MessageFormat.format(ResManager.loadKDString("变更人：{0}", "ChangeRecordDrawHelper_3", "hr-hspm-business"), modifier);
        titleContainer.getItems().add(createTitleLabel(key + "modifier", modifierContent, false));
        return titleContainer;
    }

    /**
     * Creates a small grey 12px label with fixed left, top and bottom margins of 12, 18 and 8px;
     * id and key get the same value.
     */
    private static LabelAp createTitleLabel(String key, String content, boolean first) {
        LabelAp titleLabelAp = new LabelAp();
        titleLabelAp.setId(key);
        titleLabelAp.setKey(key);
        titleLabelAp.setShrink(1);
        titleLabelAp.setGrow(0);
        titleLabelAp.setFontSize(12);
        titleLabelAp.setForeColor("#666666");
        titleLabelAp.setLineHeight("18px");
        titleLabelAp.setName(new LocaleString(content));

        // 样式
        Style style = new Style();
        Margin margin = new Margin();
        margin.setLeft("12px");
        margin.setTop("18px");
        margin.setBottom("8px");
        style.setMargin(margin);
        titleLabelAp.setStyle(style);

        return titleLabelAp;

    }

    /**
     * Expects changeMap to hold a List of ChangeDto under "value"; the list is iterated directly,
     * so it must be present. Each entry produces one row in the before panel and one in the after
     * panel, and both panels are added after the loop, before first. The counter starts at 1 and
     * is shared, so the third entry gets row number 3 in both panels.
     */
    public static FlexPanelAp createCardContentContainer(String key, Map<String, Object> changeMap, IFormView formView) {
        FlexPanelAp flex = new HRFlexPanelAp.Builder(key)
                .setName(key)
                .setGrow(0)
                .setShrink(1)
                .setWrap(false)
                .setDirection("column")
                .setWidth("100%")
                .setPaddingLeft("12px")
                .setPaddingRight("12px")
                .build();


        //变更前部分容器
        String keyBefore = key + BEFORE;
        FlexPanelAp beforeFlex = getChangeShowFlex(keyBefore, true);

        String keyAfter = key + AFTER;
        FlexPanelAp afterFlex = getChangeShowFlex(keyAfter, false);

        List<ChangeDto> changeList = (List<ChangeDto>) changeMap.get("value");
        long num = 1L;
        for (ChangeDto changeDto : changeList) {
            beforeFlex.getItems().add(createRowData(true, changeDto, keyBefore, num, formView));
            afterFlex.getItems().add(createRowData(false, changeDto, keyAfter, num, formView));
            num++;
        }

        flex.getItems().add(beforeFlex);
        flex.getItems().add(afterFlex);

        return flex;
    }

    /**
     * Builds one panel that holds only a coloured heading tag; the caller appends the rows. Only
     * the after panel gets a 12px top margin, so it sits apart from the before panel above it.
     */
    private static FlexPanelAp getChangeShowFlex(String preKey, boolean isBefore) {
        String key = preKey + TITLE;
        String LableName = isBefore ? ResManager.loadKDString("变更前", "ChangeRecordDrawHelper_0", "hr-hspm-business") : ResManager.loadKDString("变更后", "ChangeRecordDrawHelper_1", "hr-hspm-business");
        HRFlexPanelAp.Builder builder = new HRFlexPanelAp.Builder(key)
                .setName(key)
                .setGrow(0)
                .setShrink(0)
                .setWrap(false)
                .setDirection("column")
                .setAlignItems("stretch")
                .setWidth("100%")
                .setRadius("8px")
                .setBackColor("#ffffff");
        if (!isBefore) {
            builder.setMarginTop("12px");
        }
        FlexPanelAp changeShowFlex = builder.build();

        FlexPanelAp rowFlex = new HRFlexPanelAp.Builder(key + CHANGLABEL_ROW)
                .setGrow(1)
                .setShrink(1)
                .setWrap(false)
                .setDirection("row")
                .setAlignItems("stretch")
                .setMarginBottom("12px")
                .build();
        // Before uses teal and after uses blue, and each border uses the same colour as the
        // background, so the tag reads as one solid block.
        String backColor = isBefore ? "#47C3D1" : "#276FF5";
        String border = isBefore ? "1px_solid_#47C3D1" : "1px_solid_#276FF5";
        LabelAp content = new HRLabelAp.Builder(CHANGLABEL)
                .setShrink(1)
                .setGrow(0)
                .setFontSize(12)
                .setAutoTextWrap(true)
                .setBorderLeft(border)
                .setBorderTop(border)
                .setBorderRight(border)
                .setBorderBottom(border)
                .setBackColor(backColor)
                .setForeColor("#ffffff")
                .setPaddingLeft("12px")
                .setPaddingRight("12px")
                .setPaddingTop("2px")
                .setPaddingBottom("2px")
                .setName(LableName)
                .setHeight(new LocaleString("22px"))
                .build();
        rowFlex.getItems().add(content);
        changeShowFlex.getItems().add(rowFlex);
        return changeShowFlex;
    }

    /**
     * Builds one row: a title label with the field name, followed by the value taken from the
     * before or after side of the DTO.
     */
    private static FlexPanelAp createRowData(boolean isBefore, ChangeDto changeDto, String key, long num, IFormView formView) {

        // Keys join the prefix, field name and counter. For example, prefix "card1before", field
        // "dept" and num 2 give the row key and name "card1beforedeptrow2" and the title key
        // "card1beforedept2".
        FlexPanelAp rowFlex = new HRFlexPanelAp.Builder(key + changeDto.getFieldName() + ROW + num)
                .setName(key + changeDto.getFieldName() + ROW + num)
                .setGrow(1)
                .setShrink(1)
                .setWrap(false)
                .setDirection("row")
                .setAlignItems("stretch")
                .setMarginBottom("12px")
                .setPaddingLeft("12px")
                .setPaddingRight("12px")
                .build();
        // Shrink 0 and a fixed 80px width keep the field names lined up in one column across rows.
        LabelAp titleLab = new LabelAp();
        titleLab.setId(key + changeDto.getFieldName() + num);
        titleLab.setKey(key + changeDto.getFieldName() + num);
        titleLab.setShrink(0);
        titleLab.setGrow(0);
        titleLab.setWidth(new LocaleString("80px"));
        titleLab.setFontSize(14);

        titleLab.setForeColor("#666666");
        titleLab.setFontWeight("400");
        titleLab.setName(new LocaleString(changeDto.getFieldName()));
        titleLab.setAutoTextWrap(true);

        rowFlex.getItems().add(titleLab);

        //内容
        String value = isBefore ? changeDto.getBeforeValue() : changeDto.getAfterValue();
        // Picture fields render as a picture field instead of a label; every other field type
        // falls through to the text label.
        if (changeDto.getFieldType() == FieldTypeEnum.PICTURE) {
            FieldAp fieldAp = new FieldAp();
            String fieldKey = key + changeDto.getFieldKey() + CONTENT + num;
            fieldAp.setId(fieldKey);
            fieldAp.setKey(key + changeDto.getFieldKey() + CONTENT + num);
            fieldAp.setName(new LocaleString(value));
            // Locking the field in every listed state keeps the picture read-only in view, edit,
            // new, submit and audit.
            fieldAp.setLock("view,edit,new,submit,audit");
            fieldAp.setShrink(1);
            fieldAp.setGrow(0);

            Style style = new Style();
            Margin margin = new Margin();
            margin.setLeft("16px");
            style.setMargin(margin);
            fieldAp.setStyle(style);
            fieldAp.setAutoTextWrap(true);

            PictureField pictureField = new PictureField();
            LOGGER.info("createRowData.pictureField.key={},value={}", key + changeDto.getFieldName() + CONTENT + num, value);
            pictureField.setKey(key + changeDto.getFieldKey() + CONTENT + num);
            pictureField.setName(new LocaleString(value));
            fieldAp.setField(pictureField);
            // The value is also sent to the client for fieldKey under property "v". This needs a
            // form view that provides IClientViewProxy, and formView is used only on picture rows.
            IClientViewProxy proxy = formView.getService(IClientViewProxy.class);
            proxy.setFieldProperty(fieldKey, "v", value);
            rowFlex.getItems().add(fieldAp);

        } else {
            // The text value label has a 16px gap to the left of it, and shrink 1 with auto wrap
            // lets long values break across lines instead of widening the row.
            LabelAp contentLab = new LabelAp();
            contentLab.setId(key + changeDto.getFieldKey() + CONTENT + num);
            contentLab.setKey(key + changeDto.getFieldKey() + CONTENT + num);
            contentLab.setShrink(1);
            contentLab.setGrow(0);
            contentLab.setFontSize(14);
            contentLab.setForeColor("#212121");
            Style style = new Style();
            Margin margin = new Margin();
            margin.setLeft("16px");
            style.setMargin(margin);
            contentLab.setStyle(style);

            contentLab.setName(new LocaleString(value));
            contentLab.setAutoTextWrap(true);
            rowFlex.getItems().add(contentLab);
        }

        return rowFlex;
    }


}
