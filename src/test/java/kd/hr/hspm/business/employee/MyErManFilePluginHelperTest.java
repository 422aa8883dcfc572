/*
 * Checks setSelectStyle, which highlights a clicked tab and redraws its item panel. The panel gets
 * an extra "<key>notPass" item for a group that the saved approval bill's row marks with status
 * true. The test passes the tab list as the tabentryparam custom parameter and puts the bill id
 * under submitVerson in the page cache. The helper records the last clicked tab in lastlab and
 * reads edited rows from a "<group name>-entrycache" entry.
 */
package kd.hr.hspm.business.employee;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.stub.Store;
import kd.bos.stub.StubView;

public class MyErManFilePluginHelperTest {

    @After
    public void tearDown() {
        Store.clear();
    }

    /**
     * Keys of the items in a panel's drawn metadata, in order.
     */
    private static List<String> itemKeys(StubView view, String panel) {
        List<String> keys = new java.util.ArrayList<>();
        for (Object item : (List<?>) view.getControlMetadata(panel).get("items")) {
            keys.add((String) ((Map<?, ?>) item).get("key"));
        }
        return keys;
    }

    @Test
    public void clickedTabIsHighlightedAndRejectedGroupsKeepTheirDotUntilEdited() {
        // The bill's only entry row ties group 1001 to its group name with status true.
        DynamicObject bill = create("hspm_infoapproval", "billstatus", "G");
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("firstgroupnum", "1001");
        row.set("firstgroup", "联系信息");
        row.set("status", true);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("tabentryparam",
            "[{targetkey:'1001',groupname:'联系信息'},{targetkey:'1002',groupname:'教育经历'}]");
        StubView view = new StubView().setFormShowParameter(parameter);
        // The page cache holds the saved bill's id as a string.
        view.getPageCache().put("submitVerson", String.valueOf(id(Store.save(bill))));

        MyErManFilePluginHelper.setSelectStyle("1001", view);
        assertEquals("themeColor", view.getControlMetadata("1001").get("foreColor"));
        assertEquals("themeColor|10", view.getControlMetadata("itempanelap1001").get("backColor"));
        // The marker item follows the tab's own item.
        assertEquals(java.util.Arrays.asList("1001", "1001notPass"), itemKeys(view, "itempanelap1001"));
        assertEquals("1001", view.getPageCache().get("lastlab"));

        // The next tab takes the highlight; the first is restored and keeps its dot.
        MyErManFilePluginHelper.setSelectStyle("1002", view);
        assertEquals("themeColor|10", view.getControlMetadata("itempanelap1002").get("backColor"));
        // Group 1002 has no bill row, so it gets no marker.
        assertEquals(java.util.Collections.singletonList("1002"), itemKeys(view, "itempanelap1002"));
        assertEquals("#333333", view.getControlMetadata("1001").get("foreColor"));
        assertEquals("#ffffff", view.getControlMetadata("itempanelap1001").get("backColor"));
        assertEquals(java.util.Arrays.asList("1001", "1001notPass"), itemKeys(view, "itempanelap1001"));

        // Clicking the same tab again changes nothing.
        Map<String, Object> drawn = view.getControlMetadata("itempanelap1002");
        MyErManFilePluginHelper.setSelectStyle("1002", view);
        // The same tab as lastlab leaves the panel metadata untouched, down to the same map
        // instance.
        assertSame(drawn, view.getControlMetadata("itempanelap1002"));

        // Once the rejected field was edited, its cached row has no status and the dot goes.
        view.getPageCache().put("联系信息-entrycache", "[{groupnumber:'1001',fieldname:'phone',status:null}]");
        MyErManFilePluginHelper.setSelectStyle("1001", view);
        // A cached row with a null status for the group removes the marker.
        assertEquals(java.util.Collections.singletonList("1001"), itemKeys(view, "itempanelap1001"));
    }
}
