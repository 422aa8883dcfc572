/*
 * Tests that a stored multi-view config is reshaped into client maps, cached, and served fresh
 * only after the caches are evicted. The tests also check that file context is passed to child
 * forms. `storeConfig` builds the config rows through `Rows` and `Store`. The first test depends
 * on its order of calls: a first load fills the cache, a later save stays unseen until
 * `removeMultiViewConfigCache` runs and the thread pools go idle, and only then do the enable flag
 * and client type checks run.
 */
package kd.hr.hspm.business.multiview;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.stub.Store;
import kd.bos.stub.StubView;
import kd.bos.threads.ThreadPools;
import kd.hr.hspm.business.util.MultiViewConfigCacheUtil;
import kd.hr.hspm.common.constants.ConfigAreaEnum;
import kd.hr.hspm.common.constants.type.ClientTypeEnum;

public class PageRegConfigServiceTest {

    /**
     * Client code used for every lookup except the one that checks the employee PC client.
     */
    private static final String PC = ClientTypeEnum.PC.getCode();

    /**
     * Empties the stub store after each test so rows saved by `storeConfig` never reach the next
     * test.
     */
    @After
    public void clear() {
        Store.clear();
    }

    /**
     * Builds a group row holding one field row (shown first, editable, not required, not audited)
     * and appends it to the config's `groupentity` collection. A `parentId` of "0" makes a
     * top-level group, while a group id as parent makes a sub group of that group.
     */
    private static DynamicObject group(DynamicObject config, String groupId, String parentId, ConfigAreaEnum area,
        String name, DynamicObject field) {
        DynamicObject group = create("groupentity", "groupid", groupId, "parentgroupid", parentId, "configarea",
            area.getValue(), "groupname", new LocaleString(name), "seq", "1");
        group.getDynamicObjectCollection("fieldentity").add(create("fieldentity", "field", field, "shownum", 0,
            "isedit", true, "isrequired", false, "isaudit", false, "displayname", new LocaleString("")));
        config.getDynamicObjectCollection("groupentity").add(group);
        return group;
    }

    /** A PC config: a main group registered as a page, a side group and a merged main group of two sub groups. */
    static DynamicObject storeConfig() {
        // The id of this page registration becomes the group id of the first main group. The test
        // then expects `dyviewpc` as that entry's `pagenumber`, the registration number as
        // `targetkey`, and the `pageinfo` number as the field's `pnumber`.
        DynamicObject page = save("hspm_infogrouppagereg", "number", "hrpi_percontact", "pageinfo",
            save("bos_formmeta", "number", "hspm_percontact"), "pagetype", "1",
            "dyviewpc", "hspm_percontact_pdv", "dialogpc", "hspm_percontact_pdg");
        DynamicObject phone = save("hspm_infogroupfield", "number", "phone", "name", new LocaleString("手机"),
            "type", "TextProp", "group", create("hspm_group", "number", "hrpi_percontact", "name", new LocaleString("联系")));
        // No page is registered for this field's group number, so the side tab expects that number
        // ("hrpi_pereduexp") as `pnumber` instead of a form number.
        DynamicObject degree = save("hspm_infogroupfield", "number", "degree", "name", new LocaleString("学历"),
            "type", "ComboProp", "group", create("hspm_group", "number", "hrpi_pereduexp", "name", "教育"));
        // The modify time is fixed and never changed later, which the cache check below relies on.
        // The `erfiletype` name is what `getInfoGroupConfig` returns flat under "erfiletype".
        DynamicObject config = create("hspm_multiviewconfig", "number", "C1", "name", "档案视图", "enable", "1",
            "employee", "0", "modifytime", new Date(1000L),
            "erfiletype", save("hspm_erfiletype", "name", new LocaleString("在职档案")));
        config.getDynamicObjectCollection("headentity").add(create("headentity", "fieldname",
            create("hspm_headfield", "number", "name", "name", "姓名", "configurable", true,
                "source", create("bos_entity", "number", "hrpi_person")), "headisedit", true, "headisaudit", false));
        // Of the five groups, two are top-level main groups ("联系信息" and "合并"), so `mainentry` is
        // expected to hold two entries. "2002" is the only side group and feeds `tabentry`, and
        // `sub_1` and `sub_2` sit under "3003".
        group(config, page.getString("id"), "0", ConfigAreaEnum.MAIN, "联系信息", phone);
        group(config, "2002", "0", ConfigAreaEnum.SIDE, "教育经历", degree);
        group(config, "3003", "0", ConfigAreaEnum.MAIN, "合并", degree);
        group(config, "sub_1", "3003", ConfigAreaEnum.MAIN, "子一", phone);
        group(config, "sub_2", "3003", ConfigAreaEnum.MAIN, "子二", degree);
        // The saved config carries the id that the test reads with `getLong`.
        return Store.save(config);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void configIsShapedForTheClientCachedAndEvictedAfterAChange() {
        DynamicObject config = storeConfig();
        long id = config.getLong("id");
        PageRegConfigService service = PageRegConfigService.getInstance();

        // The third argument is null here, and with null a disabled config is not returned
        // (checked at the end of the test).
        Map<String, Object> loaded = service.getInfoGroupConfig(id, PC, null);
        assertEquals("在职档案", loaded.get("erfiletype"));
        assertEquals("hrpi_person", ((List<Map<String, Object>>) loaded.get("headentity")).get(0).get("source"));
        List<Map<String, Object>> main = (List<Map<String, Object>>) loaded.get("mainentry");
        assertEquals(2, main.size());
        Map<String, Object> contact = main.get(0);
        assertEquals("hspm_percontact_pdv", contact.get("pagenumber"));
        assertEquals("hrpi_percontact", contact.get("targetkey"));
        Map<String, Object> field = ((List<Map<String, Object>>) ((List<Map<String, Object>>) contact.get("groups"))
            .get(0).get("fields")).get(0);
        assertEquals("hspm_percontact", field.get("pnumber"));
        assertEquals("手机", field.get("displayname"));
        // The field is expected with a `maxcount` of 1.
        assertEquals(1, field.get("maxcount"));
        // The parent "3003" is drawn once, as one entry holding both sub groups under its own name.
        Map<String, Object> merged = main.get(1);
        assertEquals("合并", merged.get("groupname"));
        assertEquals("3003", merged.get("gid"));
        assertEquals(2, ((List<?>) merged.get("groups")).size());
        List<Map<String, Object>> tabs = (List<Map<String, Object>>) loaded.get("tabentry");
        assertEquals("教育经历", tabs.get(0).get("groupname"));
        assertEquals("hrpi_pereduexp", ((List<Map<String, Object>>) ((List<Map<String, Object>>) tabs.get(0)
            .get("groups")).get(0).get("fields")).get(0).get("pnumber"));

        // A change that keeps the modify time is served from the cache until the caches are evicted.
        config.set("name", "新名称");
        Store.save(config);
        // The name is still the old one because the first load was cached and the modify time did
        // not change.
        assertEquals("档案视图", service.getInfoGroupConfig(id, PC, null).get("name"));
        MultiViewConfigCacheUtil.removeMultiViewConfigCache();
        // Waits until the pooled threads are idle so the reload below does not run before any work
        // started by the eviction has finished.
        ThreadPools.awaitIdle();
        assertEquals("新名称", service.getInfoGroupConfig(id, PC, null).get("name"));

        // The config was stored with `employee` "0", and a lookup for the employee PC client
        // returns null.
        assertNull(service.getInfoGroupConfig(id, ClientTypeEnum.EMPLOYEE_PC.getCode(), null));
        // Once disabled, the config is null for a null third argument but is still returned when
        // "1" is passed.
        config.set("enable", "0");
        Store.save(config);
        assertNull(service.getInfoGroupConfig(id, PC, null));
        assertEquals("C1", service.getInfoGroupConfig(id, PC, "1").get("number"));
    }

    @Test
    public void fileContextIsCopiedToChildFormsAndFilePagesGetThePermissionEntity() {
        StubView view = new StubView();
        // These two custom params on the parent view are the file context that
        // `setCommonCustomParam` is expected to copy.
        view.getFormShowParameter().setCustomParam("person", 7L);
        view.getFormShowParameter().setCustomParam("name", "张三");
        FormShowParameter child = new FormShowParameter();
        child.setFormId("hspm_ermanfile_pdv");
        PageRegConfigService.getInstance().setCommonCustomParam(child, view);
        assertEquals(7L, child.getCustomParam("person"));
        assertEquals("张三", child.getCustomParam("name"));
        // Only the file page form id gets `customHREntityNumber`; the dialog form below receives
        // no such param.
        assertEquals("hspm_erfilequery", child.getCustomParam("customHREntityNumber"));

        FormShowParameter other = new FormShowParameter();
        other.setFormId("hspm_percontact_pdg");
        PageRegConfigService.getInstance().setCommonCustomParam(other, view);
        assertNull(other.getCustomParam("customHREntityNumber"));
    }
}
