/*
 * Checks the builders that CardDrawElyHelper offers for cards. Each builder returns control
 * metadata, and its createControl map carries the key, size, style and label settings asserted
 * here. setMarginLeft changes the style of an existing label.
 */
package kd.hr.hspm.business.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.LabelAp;

public class CardDrawElyHelperTest {

    /**
     * The control's "style" entry cast to Style; it is null for a control drawn without a style.
     */
    private static Style style(Map<String, Object> control) {
        return (Style) control.get("style");
    }

    @Test
    public void rejectedCardsAreBuiltWithTheirKeysAndStyles() {
        // A full-width container that lays out its children in a column.
        Map<String, Object> container = CardDrawElyHelper.createContainer("content").createControl();
        assertEquals("content", container.get("key"));
        assertEquals("column", container.get("direction"));
        assertEquals("100%", container.get("width").toString());

        // A later, fixed group is inset and pushed down; the first, collapsible one is neither.
        Map<String, Object> group = CardDrawElyHelper.createGroupFlex("edu", false, 1).createControl();
        assertEquals("20px", style(group).getPadding().getLeft());
        assertEquals("20px", style(group).getMargin().getTop());
        Map<String, Object> firstGroup = CardDrawElyHelper.createGroupFlex("work", true, 0).createControl();
        assertEquals(true, firstGroup.get("collapsible"));
        assertNull(firstGroup.get("style"));

        // The add button's key is "addop-" followed by the given key.
        Map<String, Object> add = CardDrawElyHelper.createNewAddButton("edu").createControl();
        assertEquals("addop-edu", add.get("key"));
        assertEquals("新增", add.get("name").toString());
        assertEquals("1px_solid_themeColor", style(add).getBorder().getLeft());

        // Cards are a fixed 340px wide and clickable.
        Map<String, Object> card = CardDrawElyHelper.createCardContentAp("card1").createControl();
        assertEquals("340px", card.get("width").toString());
        assertEquals(true, card.get("clickable"));
        // The row flex gets a 12px left margin whatever width it is given.
        assertEquals("12px", style(CardDrawElyHelper.createRowFlexAp("row1", "300px").createControl()).getMargin().getLeft());

        Map<String, Object> title = CardDrawElyHelper.createTitleLabel("t1", "教育经历").createControl();
        assertEquals("教育经历", title.get("name").toString());
        assertEquals("bold", title.get("fontWeight"));

        // Edit, abandon and delete labels each carry their own fixed text.
        assertEquals("修改", CardDrawElyHelper.createEditOpLabel("edit1").getName().toString());
        assertEquals("放弃", CardDrawElyHelper.createAbandonOpLabel("ab1").getName().toString());
        LabelAp delete = CardDrawElyHelper.createDeleteOpLabel("del1");
        assertEquals("删除", delete.getName().toString());
        assertEquals("themeColor", delete.getForeColor());
        // Only the left margin is replaced; the top margin the label had stays.
        delete.getStyle().getMargin().setTop("3px");
        CardDrawElyHelper.setMarginLeft(delete, 8);
        Margin margin = delete.getStyle().getMargin();
        assertEquals("8px", margin.getLeft());
        assertEquals("3px", margin.getTop());

        Map<String, String> row = new HashMap<>();
        row.put("hrpi_pereduexp.id", "1001");
        // The operation flex's key is "opflex" followed by the row's "hrpi_pereduexp.id" value.
        assertEquals("opflex1001", CardDrawElyHelper.createOpFlex(row).getKey());
        assertEquals("space-between", CardDrawElyHelper.createOpLineFlex(row).createControl().get("justifyContent"));
        assertEquals("#666666", CardDrawElyHelper.createFieldLabel("f1", "学校").getForeColor());

        // The not-pass icon uses its key as its id and is not clickable.
        Map<String, Object> notPass = CardDrawElyHelper.createNotPassVectorAp("fail1").createControl();
        assertEquals("fail1", notPass.get("id"));
        assertEquals("kdfont kdfont-tishi4", notPass.get("fontClass"));
        assertFalse((Boolean) notPass.get("clickable"));
    }
}
