/*
 * Drives HeadFieldHelper against a stub view for the profile-header configuration.
 * setDefaultHeadField fills the headentity entry with default fields, and addHeadFields inserts
 * chosen fields. deleteEntryRows and moveEntryRows act on the grid's selected rows and post
 * refusals as tip notifications. The file config (employee false) and the employee config produce
 * different defaults and ordering. Each test starts from the same nine stored header fields and
 * clears the store afterwards.
 */
package kd.hr.hspm.business.infogroup;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.control.EntryGrid;
import kd.bos.stub.Store;
import kd.bos.stub.StubModel;
import kd.bos.stub.StubView;

public class HeadFieldHelperTest {

    private DynamicObject phone;
    private DynamicObject email;

    /**
     * Saves an enabled header field. configurable is derived from the index, so only indexes 11 to
     * 90 count: phone at 40 is configurable, supervisor at 92 is not. Only index 30 (position) is
     * a tag field.
     */
    private static DynamicObject headField(String number, int index, boolean isDefault, String businessType) {
        return save("hspm_headfield", "number", number, "index", index, "defaultfield", isDefault, "status", "C",
            "enable", "1", "businesstype", businessType, "configurable", index > 10 && index < 91,
            "istagshow", index == 30);
    }

    @Before
    public void storeHeadFields() {
        // businesstype lists configs between commas. The file default takes the ,1, fields, so it
        // has supervisor and filestatus but not workplace. The employee default takes the ,2,
        // fields, so it has workplace and neither of those two.
        headField("headsculpture", 1, true, ",1,2,");
        headField("name", 2, true, ",1,2,");
        headField("number", 5, true, ",1,2,");
        headField("position", 30, true, ",1,2,");
        headField("workplace", 60, true, ",2,");
        headField("supervisor", 92, true, ",1,");
        headField("filestatus", 95, true, ",1,");
        phone = headField("phone", 40, false, ",1,2,");
        email = headField("email", 20, false, ",1,2,");
    }

    @After
    public void tearDown() {
        Store.clear();
    }

    /**
     * The headentity columns are added by hand so the stub model has what the helper writes, and a
     * grid with the same key lets the tests select rows.
     */
    private static StubView view(boolean employee) {
        StubModel model = new StubModel("hspm_multiviewconfig");
        model.getDataEntity().set("employee", employee);
        for (String field : new String[] {"fieldname", "configurable", "istagshow", "headisedit"}) {
            model.getEntryEntity("headentity").getDynamicObjectType().getProperties().add(new DynamicProperty(field));
        }
        return new StubView().setModel(model).addControl(new EntryGrid("headentity"));
    }

    private static List<String> rows(StubView view) {
        return view.getModel().getEntryEntity("headentity").stream()
            .map(row -> row.getString("fieldname.number")).collect(Collectors.toList());
    }

    /**
     * Wraps each field, reloaded from the store by primary key, in an hspm_headfield_sel row the
     * way a multi-select base data selection arrives.
     */
    private static DynamicObjectCollection selection(DynamicObject... fields) {
        DynamicObjectCollection selection = new DynamicObjectCollection();
        for (DynamicObject field : fields) {
            selection.add(create("hspm_headfield_sel", "fbasedataid", Store.get("hspm_headfield", field.getPkValue())));
        }
        return selection;
    }

    @Test
    public void fileHeadKeepsFixedGroupsAroundTheConfigurableFields() {
        StubView view = view(false);
        HeadFieldHelper.setDefaultHeadField(view);
        // Default fields are in index order, so the fields above 90 form a fixed tail after the
        // configurable block.
        assertEquals(Arrays.asList("headsculpture", "name", "number", "position", "supervisor", "filestatus"),
            rows(view));
        DynamicObject position = view.getModel().getEntryEntity("headentity").get(3);
        // Row 3 is position, the only default field in the configurable range and the only one
        // flagged as a tag.
        assertTrue(position.getBoolean("configurable") && position.getBoolean("istagshow"));

        // In the file config, added fields go after the configurable block and before the fixed
        // tail in selection order: phone (40) before email (20).
        HeadFieldHelper.addHeadFields(view, selection(phone, email));
        assertEquals(Arrays.asList("headsculpture", "name", "number", "position", "phone", "email", "supervisor",
            "filestatus"), rows(view));

        EntryGrid grid = view.getControl("headentity");
        // Three deletes run: with nothing selected, with rows 0 and 7 (headsculpture, filestatus),
        // and with rows 1 and 4 (name, phone). Afterwards only phone is gone and two tips are
        // recorded. The protected-field tip names a fixed list that includes fields absent from
        // this header.
        HeadFieldHelper.deleteEntryRows(view);
        grid.selectRows(0, 7);
        HeadFieldHelper.deleteEntryRows(view);
        grid.selectRows(1, 4);
        HeadFieldHelper.deleteEntryRows(view);
        assertEquals(Arrays.asList("请选择要删除的数据。", "“头像、姓名、工号、性别、直接上级、部门负责人、档案状态”不可操作删除。"),
            view.getTipNotifications());
        assertEquals(Arrays.asList("headsculpture", "name", "number", "position", "email", "supervisor",
            "filestatus"), rows(view));

        // Row 4 is email; moving it up swaps it with position, so email is at 3 and position at 4.
        grid.selectRows(4);
        HeadFieldHelper.moveEntryRows(view, true);
        assertEquals("email", rows(view).get(3));
        // Row 4 is now position, and the row below it is supervisor, which is not configurable, so
        // the move down is refused and position stays put.
        grid.selectRows(4);
        HeadFieldHelper.moveEntryRows(view, false);
        assertEquals("无法下移至不可配置字段（如：直接上级、部门负责人、档案状态）之后。", view.getTipNotifications().get(2));
        assertEquals("position", rows(view).get(4));
    }

    @Test
    public void employeeHeadTakesAddedFieldsInIndexOrder() {
        StubView view = view(true);
        HeadFieldHelper.setDefaultHeadField(view);
        HeadFieldHelper.addHeadFields(view, selection(phone, email));
        // The employee config merges added fields by index: email (20) goes before position (30)
        // and phone (40) before workplace (60).
        assertEquals(Arrays.asList("headsculpture", "name", "number", "email", "position", "phone", "workplace"),
            rows(view));
        DynamicObjectCollection rows = view.getModel().getEntryEntity("headentity");
        // headisedit is set on the headsculpture row. position, at row 4, is not shown as a tag
        // here, although it was in the file config.
        assertTrue(rows.get(0).getBoolean("headisedit") && !rows.get(4).getBoolean("istagshow"));

        ((EntryGrid) view.getControl("headentity")).selectRows(1);
        // Deleting name in the employee config gives the shorter list of protected fields.
        HeadFieldHelper.deleteEntryRows(view);
        assertEquals("“头像、姓名、工号”不可操作删除。", view.getTipNotifications().get(0));
    }
}
