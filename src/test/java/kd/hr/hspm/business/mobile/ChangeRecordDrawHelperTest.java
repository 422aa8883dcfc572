/*
 * Tests ChangeRecordDrawHelper, which draws a change-record card from a map holding the effective
 * date, the modifier and a list of ChangeDto values. createTitleContainer builds the header
 * labels. createCardContentContainer builds a before panel and an after panel, each with a title
 * row and one row per change. Control keys are built from the card prefix, the side, the field and
 * the change's position.
 */
package kd.hr.hspm.business.mobile;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.stub.StubView;
import kd.hr.hspm.common.constants.FieldTypeEnum;
import kd.sdk.hr.hspm.common.dto.ChangeDto;

public class ChangeRecordDrawHelperTest {

    /**
     * A change with display name, field type and field key, plus old and new values as text.
     */
    private static ChangeDto change(String name, FieldTypeEnum type, String key, String before, String after) {
        ChangeDto dto = new ChangeDto(name, type, key);
        dto.setBeforeValue(before);
        dto.setAfterValue(after);
        return dto;
    }

    private static String name(ControlAp control) {
        return control.getName().toString();
    }

    @Test
    public void changeCardsShowTitleBeforeAndAfterPanelsAndPushPictures() {
        Map<String, Object> changeMap = new HashMap<>();
        changeMap.put("modifytime", java.sql.Date.valueOf("2024-05-01"));
        changeMap.put("modifier", "Ann");
        changeMap.put("value", Arrays.asList(change("姓名", FieldTypeEnum.TEXT, "name", "Tom", "Tim"),
            change("头像", FieldTypeEnum.PICTURE, "headsculpture", "/old.png", "/new.png")));

        // The effective date is formatted as yyyy-MM-dd after its caption, and the modifier
        // follows.
        List<ControlAp> title = ChangeRecordDrawHelper.createTitleContainer("c1", changeMap).getItems();
        assertEquals("变更生效日期：2024-05-01", name(title.get(0)));
        assertEquals("变更人：Ann", name(title.get(1)));
        changeMap.remove("modifytime");
        // Without modifytime the caption stays and the value part is empty.
        assertEquals("变更生效日期：", name(ChangeRecordDrawHelper.createTitleContainer("c1", changeMap).getItems().get(0)));

        StubView view = new StubView();
        List<ControlAp> panels = ChangeRecordDrawHelper.createCardContentContainer("c1", changeMap, view).getItems();
        FlexPanelAp before = (FlexPanelAp) panels.get(0);
        FlexPanelAp after = (FlexPanelAp) panels.get(1);
        assertEquals("c1beforetitle", before.getKey());
        assertEquals("c1aftertitle", after.getKey());
        assertEquals("变更前", name(((FlexPanelAp) before.getItems().get(0)).getItems().get(0)));
        assertEquals("变更后", name(((FlexPanelAp) after.getItems().get(0)).getItems().get(0)));
        // One row per change on each side: the field name, then the value.
        List<ControlAp> textRow = ((FlexPanelAp) before.getItems().get(1)).getItems();
        // Positions count from 1. The label key joins prefix, side, display name and position; the
        // value key uses the field key and "content" instead.
        assertEquals("c1before姓名1", textRow.get(0).getKey());
        assertEquals("姓名", name(textRow.get(0)));
        assertEquals("Tom", name(textRow.get(1)));
        assertEquals("c1beforenamecontent1", textRow.get(1).getKey());
        assertEquals("Tim", name(((FlexPanelAp) after.getItems().get(1)).getItems().get(1)));
        // A picture becomes a read-only field whose value is pushed to the client under the same key.
        ControlAp picture = ((FlexPanelAp) after.getItems().get(2)).getItems().get(1);
        // The picture is the second change, so its keys carry position 2.
        assertEquals("c1afterheadsculpturecontent2", picture.getKey());
        // The lock lists the view, edit, new, submit and audit states, so the picture field is
        // read-only in each of them.
        assertEquals("view,edit,new,submit,audit", picture.createControl().get("lock"));
        // Picture values are not label text; they reach the client as property v of the field with
        // the same key, on both sides.
        assertEquals("/old.png", view.getClientFieldProperty("c1beforeheadsculpturecontent2", "v"));
        assertEquals("/new.png", view.getClientFieldProperty("c1afterheadsculpturecontent2", "v"));
    }
}
