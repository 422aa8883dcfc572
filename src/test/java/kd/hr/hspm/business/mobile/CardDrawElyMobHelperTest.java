/*
 * Tests how CardDrawElyMobHelper builds mobile card controls from three inputs: a CardDrawDTO of
 * title, bracket, tag and content field lists, a map of field metadata, and one data row keyed by
 * entity.field. fieldSort reorders the DTO lists by the configured group order. createTitleRowAp
 * draws the title row and records the fields it uses in dto.usedFieldSet. Time lines join a start
 * field and an end field into one period text. handleEndDate turns an end date into the text
 * stored in the data row.
 */
package kd.hr.hspm.business.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hspm.common.constants.mobile.dto.CardDrawDTO;

public class CardDrawElyMobHelperTest {

    /**
     * pnumber is the entity and number the field; displayname is the caption, here the same as the
     * field name.
     */
    private static Map<String, Object> field(String pnumber, String number) {
        Map<String, Object> field = new HashMap<>();
        field.put("pnumber", pnumber);
        field.put("number", number);
        field.put("displayname", number);
        return field;
    }

    /**
     * Lists each child as key=name, the shape the title assertions compare.
     */
    private static List<String> names(FlexPanelAp panel) {
        List<String> names = new ArrayList<>();
        for (ControlAp item : panel.getItems()) {
            names.add(item.getKey() + "=" + item.getName());
        }
        return names;
    }

    @Test
    public void mobileCardsFollowTheConfiguredOrderAndDrawEachFieldOnce() {
        String e = "hrpi_empjobrel";
        // A title entry may be a ready LabelAp instead of a field key. The label is keyed by the
        // field key, and its colour is set so the drawn copy can be checked for it.
        LabelAp configured = CardDrawElyMobHelper.createDefaultTitleLabel(e + ".name");
        configured.setForeColor("#ff0000");
        CardDrawDTO dto = new CardDrawDTO();
        dto.getTitleField().getFields().addAll(Arrays.asList(e + ".startdate", configured));
        dto.getBracketField().getFields().add(e + ".org");
        dto.getTagField().getFields().add(e + ".tag");
        dto.getContentField().getFields().addAll(Arrays.asList(e + ".enddate", e + ".memo"));
        // Configured order: name, startdate, enddate; the unconfigured memo counts as 0.
        Map<String, Object> group = new HashMap<>();
        group.put("fields", Arrays.asList(field(e, "name"), field(e, "startdate"), field(e, "enddate")));
        // The second, empty group map adds nothing. The label is ranked by its key, so it moves
        // ahead of startdate, and the unconfigured memo moves ahead of enddate.
        CardDrawElyMobHelper.fieldSort(dto, Arrays.asList(group, new HashMap<>()));
        assertEquals(Arrays.asList(configured, e + ".startdate"), dto.getTitleField().getFields());
        assertEquals(Arrays.asList(e + ".memo", e + ".enddate"), dto.getContentField().getFields());

        Map<String, Map<String, Object>> fieldMap = new HashMap<>();
        for (String name : Arrays.asList("name", "startdate", "enddate", "org", "tag", "memo")) {
            fieldMap.put(e + "." + name, field(e, name));
        }
        Tuple<String, String> timeLine = new Tuple<>(e + ".startdate", e + ".enddate");
        Map<String, Tuple<String, String>> timeLines = new HashMap<>();
        timeLines.put(e + ".startdate", timeLine);
        timeLines.put(e + ".enddate", timeLine);
        Map<String, String> data = new LinkedHashMap<>();
        data.put(e + ".id", "1001");
        data.put(e + ".name", "Tom");
        data.put(e + ".startdate", "2020-01-01");
        // The end date is 864000000 ms, or ten days, ahead. For the end field of this
        // hrpi_empjobrel time line, the card then reads 至今 in place of a date.
        data.put(e + ".enddate", CardDrawElyMobHelper.handleEndDate(e + ".enddate", new Date(System.currentTimeMillis() + 864000000L),
            Collections.singletonList(timeLine)));
        data.put(e + ".org", "HQ");
        data.put(e + ".tag", "Main");

        // Every key is built from the row id taken from the entity's id column, here 1001.
        FlexPanelAp title = CardDrawElyMobHelper.createTitleRowAp(fieldMap, dto, timeLines, data);
        assertEquals("title1001", title.getKey());
        // Order is title fields (name, then startdate joined with enddate into one period), then
        // the bracket with its opening and closing labels, then the tag. Title labels after the
        // first get a "| " prefix.
        assertEquals(Arrays.asList("1001tf0=Tom", "1001tf1=| 2020-01-01 ~ 至今", "1001bkl0=(", "1001bk0=HQ", "1001bkr0=)",
            "1001tg0=Main"), names(title));
        // The configured label is copied: its style carries over and the configuration keeps its key.
        assertEquals("#ff0000", title.getItems().get(0).getForeColor());
        // The second title label also gets a 4px left margin.
        assertEquals("4px", title.getItems().get(1).getStyle().getMargin().getLeft());
        assertEquals(e + ".name", configured.getKey());
        // The end date went with the start date; the memo is left for the content.
        assertEquals(new java.util.HashSet<>(Arrays.asList(e + ".name", e + ".startdate", e + ".enddate", e + ".org", e + ".tag")),
            dto.usedFieldSet);

        data.put(e + ".memo", "note");
        // The content row is keyed by id, "cr" and the field key. Its label reads the caption, a
        // full-width colon, two spaces and the value.
        FlexPanelAp content = CardDrawElyMobHelper.createContentField(fieldMap.get(e + ".memo"), e + ".memo", dto, timeLines, data, true);
        assertEquals("1001crhrpi_empjobrel.memo", content.getKey());
        assertEquals("memo：  note", content.getItems().get(0).getName().toString());
        // The end date field draws the whole period, the same text as in the title.
        FlexPanelAp period = CardDrawElyMobHelper.createContentField(fieldMap.get(e + ".enddate"), e + ".enddate", dto, timeLines, data, false);
        assertEquals("2020-01-01 ~ 至今", period.getItems().get(0).getName().toString());

        // The delete control's key carries the entity and the row id, and clicking it runs the
        // do_del operation.
        FlexPanelAp delete = CardDrawElyMobHelper.createDeleteOpFlextAp(data);
        assertEquals("delflext1001", delete.getKey());
        assertEquals("del:hrpi_empjobrel:1001", delete.getItems().get(0).getKey());
        assertEquals("do_del", delete.getItems().get(0).getOperationKey());
        assertEquals("click1001", CardDrawElyMobHelper.createVectorAp(data).getKey());

        // The empty-card placeholder is a panel with a fixed image and a 暂无数据 label.
        Map<String, Object> noData = CardDrawElyMobHelper.createNotDataFlext("empty").createControl();
        List<?> items = (List<?>) noData.get("items");
        assertEquals("/images/pc/emotion/fxjd_no_data.png", ((Map<?, ?>) items.get(0)).get("imageKey"));
        assertEquals("暂无数据", ((Map<?, ?>) items.get(1)).get("name").toString());
    }

    @Test
    public void timeLinesNeedBothEndsAndFutureEndDatesDependOnTheirRole() {
        Tuple<String, String> timeLine = new Tuple<>("e.start", "e.end");
        Map<String, Tuple<String, String>> timeLines = new HashMap<>();
        timeLines.put("e.start", timeLine);
        Map<String, Map<String, Object>> fieldMap = new HashMap<>();
        fieldMap.put("e.start", field("e", "start"));
        Map<String, String> data = new HashMap<>();
        data.put("id", "7");
        data.put("e.start", "2020-01-01");
        CardDrawDTO dto = new CardDrawDTO();
        dto.getTitleField().getFields().add("e.start");
        // The end field is not configured, so the only title column is skipped and no row is drawn.
        assertNull(CardDrawElyMobHelper.createTitleRowAp(fieldMap, dto, timeLines, data));
        // Content drawing returns null for the same half time line.
        assertNull(CardDrawElyMobHelper.createContentField(fieldMap.get("e.start"), "e.start", new CardDrawDTO(), timeLines, data, true));

        // Ten days ahead, so every call below but the last sees a future date.
        Date future = new Date(System.currentTimeMillis() + 864000000L);
        List<Tuple<String, String>> lines = Collections.singletonList(new Tuple<>("hrpi_empjobrel.start", "hrpi_empjobrel.end"));
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(future);
        // For hrpi_empjobrel, whose time line is listed, a future start date is shown as the date,
        // while a future date on a field outside the time line gets "-".
        assertEquals(day, CardDrawElyMobHelper.handleEndDate("hrpi_empjobrel.start", future, lines));
        assertEquals("-", CardDrawElyMobHelper.handleEndDate("hrpi_empjobrel.other", future, lines));
        // Info sets attached to the person always show the date.
        assertEquals(day, CardDrawElyMobHelper.handleEndDate("hrpi_pereduexp.end", future, lines));
        // A past end date is shown as its yyyy-MM-dd text.
        assertEquals("2020-01-01", CardDrawElyMobHelper.handleEndDate("hrpi_empjobrel.end",
            java.sql.Date.valueOf("2020-01-01"), lines));
    }
}
