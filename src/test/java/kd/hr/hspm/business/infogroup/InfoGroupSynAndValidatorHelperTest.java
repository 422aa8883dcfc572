/*
 * Tests InfoGroupSynAndValidatorHelper, which moves an info-group layout between two places. One
 * is the page's editing entries, mainentryentity and sideentryentity, each with an ordinary and an
 * attach field sub entry. The other is the stored groupentity entry. synAndValidate checks the
 * layout, returns a Tuple of success and message, and writes groupentity only on the passing runs
 * here. synFromDbEntity rebuilds the editing entries from groupentity and clears the page cache
 * entry it covers. Groups point at page registrations saved in storeGroups.
 */
package kd.hr.hspm.business.infogroup;

import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.stub.Store;
import kd.bos.stub.StubModel;
import kd.bos.stub.StubView;

public class InfoGroupSynAndValidatorHelperTest {

    /**
     * Ids of the three saved page registrations, plus the field used in every layout.
     */
    private String edu;
    private String cert;
    private String contact;
    private DynamicObject school;

    /**
     * Saves a registration open to both areas and both business types and returns its id as a
     * string, the form the group rows keep in groupid.
     */
    private static String page(String number) {
        return save("hspm_infogrouppagereg", "configarea", ",1,2,", "businesstype", ",1,2,", "pageinfo",
            save("bos_formmeta", "number", number)).getString("id");
    }

    @Before
    public void storeGroups() {
        edu = page("hrpi_pereduexp");
        cert = page("hrpi_pereduexpcert");
        contact = page("hrpi_percontact");
        school = save("hspm_infogroupfield", "number", "school");
    }

    @After
    public void tearDown() {
        Store.clear();
    }

    /**
     * The sub entry properties are added by hand so the stub model has the per-area field sub
     * entries and the groupentity fieldentity that the helper reads and writes.
     */
    private static StubView view(boolean employee) {
        StubModel model = new StubModel("hspm_multiviewconfig");
        model.getDataEntity().set("employee", employee);
        model.getDataEntity().set("erfiletype", save("hspm_erfiletype", "number", "1010_S"));
        for (String area : new String[] {"main", "side"}) {
            model.getEntryEntity(area + "entryentity").getDynamicObjectType().getProperties().add(
                new SubEntryProp(area + "fieldentry"));
            model.getEntryEntity(area + "entryentity").getDynamicObjectType().getProperties().add(
                new SubEntryProp(area + "fieldentryattach"));
        }
        model.getEntryEntity("groupentity").getDynamicObjectType().getProperties().add(new SubEntryProp("fieldentity"));
        return new StubView().setModel(model);
    }

    /**
     * The area prefix is part of every column name, as in maingroupid or sidegroupid, and each
     * group hangs under root.
     */
    private static DynamicObject group(StubView view, String area, String groupId, String name) {
        DynamicObject group = view.getModel().getEntryEntity(area + "entryentity").addNew();
        group.set(area + "groupid", groupId);
        group.set(area + "parentgroupid", "root");
        group.set(area + "groupname", new LocaleString(name));
        return group;
    }

    /** A field row of the category ("" or "attach"); a null field leaves the page's default row. */
    private static DynamicObject field(DynamicObject group, String area, String category, DynamicObject field) {
        // The category suffix picks the sub entry, so "attach" rows land in mainfieldentryattach
        // with columns such as mainfieldnameattach.
        DynamicObject row = group.getDynamicObjectCollection(area + "fieldentry" + category).addNew();
        if (field != null) {
            row.set(area + "fieldname" + category, field);
            row.set(area + "isedit" + category, Boolean.TRUE);
        }
        return row;
    }

    @Test
    public void layoutIsStoredAndLoadedBackIntoThePage() {
        StubView view = view(false);
        // The root row stands for the area's top node and is not stored, so three groups are
        // written, not four.
        group(view, "main", "root", "全部");
        DynamicObject eduGroup = group(view, "main", edu, "教育经历");
        // This row has no field chosen and is dropped on storing, which leaves the education group
        // with only school.
        field(eduGroup, "main", "", null);
        field(eduGroup, "main", "", school);
        DynamicObject certGroup = group(view, "main", cert, "教育证件");
        // mainrelation ties the certificate group to the education group; without it, validation
        // refuses the certificate group, as the second test shows.
        certGroup.set("mainrelation", "1," + edu);
        // An attach field is stored with fieldtype 2 and keeps its show count of 3; ordinary
        // fields get fieldtype 1.
        field(certGroup, "main", "attach", school).set("mainshownumattach", 3);
        field(group(view, "side", contact, "联系方式"), "side", "", school);

        Tuple<Boolean, String> result = InfoGroupSynAndValidatorHelper.synAndValidate(view);
        assertTrue(result.item1);
        StubModel model = (StubModel) view.getModel();
        DynamicObjectCollection stored = model.getEntryEntity("groupentity");
        // The stub records the collection the helper last pushed back as updated, and it is
        // groupentity itself.
        assertSame(stored, model.getUpdatedEntryCache());
        assertEquals(3, stored.size());
        // The side group is stored third, after both main groups, with configarea 2.
        assertEquals("2", stored.get(2).getString("configarea"));
        DynamicObject eduField = stored.get(0).getDynamicObjectCollection("fieldentity").get(0);
        assertEquals(1, stored.get(0).getDynamicObjectCollection("fieldentity").size());
        assertEquals("school", eduField.getString("field.number"));
        assertEquals("1", eduField.getString("fieldtype"));
        DynamicObject certField = stored.get(1).getDynamicObjectCollection("fieldentity").get(0);
        assertEquals("2", certField.getString("fieldtype"));
        assertEquals(3, certField.getInt("shownum"));

        // Loaded back, each stored field goes to the sub entry of its category; a common-area row stays common.
        stored.get(0).set("configarea", "3");
        // A leftover main-root cache entry must be removed by the reload.
        view.getPageCache().put("rootmain", "{}");
        InfoGroupSynAndValidatorHelper.synFromDbEntity(view);
        DynamicObjectCollection main = model.getEntryEntity("mainentryentity");
        // Two main groups come back, education and certificate; no root row is rebuilt.
        assertEquals(2, main.size());
        // configarea 3 comes back as mainconfigarea rather than being replaced by the area the
        // group is loaded into.
        assertEquals("3", main.get(0).getString("mainconfigarea"));
        // The stored fieldtype 2 row returns to the attach sub entry with its show count.
        assertEquals(3, main.get(1).getDynamicObjectCollection("mainfieldentryattach").get(0).getInt("mainshownumattach"));
        assertEquals(contact, model.getEntryEntity("sideentryentity").get(0).getString("sidegroupid"));
        assertNull(view.getPageCache().get("rootmain"));
        // The reload leaves no root row, so one is added again before validating and storing once
        // more.
        group(view, "main", "root", "全部");
        assertTrue(InfoGroupSynAndValidatorHelper.synAndValidate(view).item1);
        // The value 3 survives the full round trip.
        assertEquals("3", stored.get(0).getString("configarea"));
    }

    @Test
    public void emptyAreasFieldlessGroupsAndLoneCertificatesAreRefused() {
        StubView view = view(false);
        group(view, "main", "root", "全部");
        // Each step adds just enough to reach the next message. The order is an empty main area
        // (the root row alone), then a main group without fields, then an empty side area, then a
        // certificate group with no link.
        assertEquals("请配置档案主页区域的信息组。", InfoGroupSynAndValidatorHelper.synAndValidate(view).item2);

        DynamicObject eduGroup = group(view, "main", edu, "教育经历");
        // A field row with no field chosen does not count as a configured field.
        field(eduGroup, "main", "", null);
        assertEquals("档案主页区域的“教育经历”信息组没有配置字段。", InfoGroupSynAndValidatorHelper.synAndValidate(view).item2);

        field(eduGroup, "main", "", school);
        assertEquals("请配置档案侧边栏区域的信息组。", InfoGroupSynAndValidatorHelper.synAndValidate(view).item2);

        DynamicObject certGroup = group(view, "main", cert, "教育证件");
        field(certGroup, "main", "", school);
        assertEquals("不可单独配置“教育证件”信息组，请关联“教育经历”信息组。",
            InfoGroupSynAndValidatorHelper.synAndValidate(view).item2);
        // None of the failed runs wrote groupentity.
        assertNull(((StubModel) view.getModel()).getUpdatedEntryCache());

        // An employee config has no side area.
        StubView employee = view(true);
        // One main group with a field passes here, with no side group and no root row.
        field(group(employee, "main", edu, "教育经历"), "main", "", school);
        assertTrue(InfoGroupSynAndValidatorHelper.synAndValidate(employee).item1);
    }
}
