/*
 * Checks that the field analysis task turns the properties of a registered page into info-group
 * field rows and evicts cached view configurations. The page type's properties are replaced by a
 * fixed set, a registration points at that page, and cache entries are seeded for an enabled and a
 * disabled multi-view config. After the asynchronous run, fields and cache contents are compared;
 * a second phase reruns the analysis with and without forcing after the page changes.
 */
package kd.hr.hspm.business.task;

import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hspm.business.multiview.PageRegConfigService;
import kd.hr.hspm.common.constants.type.ClientTypeEnum;

public class InfoGroupFieldAnalysisTaskTest {

    private static final String PAGE = "hspm_fieldanalysistestpage";

    @After
    public void tearDown() {
        Store.clear();
    }

    /** The info-group fields of the registration: number to type. */
    private static Map<String, String> fields(DynamicObject page) {
        Map<String, String> fields = new TreeMap<>();
        for (DynamicObject field : Store.query("hspm_infogroupfield",
            new QFilter[] {new QFilter("group", "=", page.getPkValue())})) {
            fields.put(field.getString("number"), field.getString("type"));
        }
        return fields;
    }

    @Test
    public void pageFieldsBecomeGroupFieldsAndCachedConfigsAreEvicted() {
        // The page type's real properties are cleared first, so only the five properties added
        // here are analysed.
        DataEntityPropertyCollection pageFields = Store.type(PAGE).getProperties();
        pageFields.clear();
        BasedataProp degree = new BasedataProp("degree");
        degree.setBaseEntityId("hbss_diploma");
        // Of these, only school and degree are expected as group fields: major is listed in
        // filterfields, and creator and ns_note are left out as well.
        pageFields.addAll(Arrays.asList(new TextProp("school").setDisplayName(new LocaleString("学校")), degree,
            new TextProp("creator"), new TextProp("ns_note"), new TextProp("major")));
        DynamicObject page = save("hspm_infogrouppagereg", "number", "hrpi_testedu", "filterfields", "major",
            "pageinfo", save("bos_formmeta", "number", PAGE));
        // A registration without pageinfo is stored too; the run must pass over it, and nothing is
        // asserted about it.
        save("hspm_infogrouppagereg", "number", "unbound");
        Date modified = new Date(5000L);
        DynamicObject config = save("hspm_multiviewconfig", "enable", "1", "modifytime", modified);
        DynamicObject disabled = save("hspm_multiviewconfig", "enable", "0", "modifytime", modified);
        IHRAppCache cache = HRAppCache.get("hspm");
        // Both configs share one modify time, so this string fits the disabled config's key as
        // well.
        String modTime = config.getString("modifytime");
        String disabledKey = PageRegConfigService.getConfCacheKey("pc", disabled.getLong("id"), modTime, Lang.zh_CN);
        cache.put(disabledKey, Collections.emptyMap());
        // One cache entry per client type and language for the enabled config; all of them must be
        // evicted.
        for (ClientTypeEnum client : ClientTypeEnum.values()) {
            for (Lang lang : Lang.values()) {
                cache.put(PageRegConfigService.getConfCacheKey(client.getCode(), config.getLong("id"), modTime, lang),
                    Collections.emptyMap());
            }
        }

        new InfoGroupFieldAnalysisTask().execute(RequestContext.get(), new HashMap<>());
        // Work started by the task runs on thread pools, so the test waits until they are idle
        // before asserting.
        ThreadPools.awaitIdle();
        Map<String, String> expected = new TreeMap<>();
        expected.put("degree", "BasedataProp");
        expected.put("school", "TextProp");
        assertEquals(expected, fields(page));
        DynamicObject school = Store.query("hspm_infogroupfield", new QFilter[] {new QFilter("number", "=", "school")})
            .get(0);
        // The display name, the owning registration's number and, for the basedata field, the
        // referenced entity are copied into the field rows.
        assertEquals("学校", school.getLocaleString("name").getLocaleValue());
        assertEquals("hrpi_testedu", school.getString("group.number"));
        assertEquals("hbss_diploma", Store.query("hspm_infogroupfield",
            new QFilter[] {new QFilter("number", "=", "degree")}).get(0).getString("refkey"));
        for (ClientTypeEnum client : ClientTypeEnum.values()) {
            for (Lang lang : Lang.values()) {
                assertNull(cache.get(PageRegConfigService.getConfCacheKey(client.getCode(), config.getLong("id"),
                    modTime, lang), Map.class));
            }
        }
        // The disabled config's entry survives the eviction.
        assertNotNull(cache.get(disabledKey, Map.class));

        // A page parsed before is left as it is unless forced; forced, its fields follow the page and keep their ids.
        pageFields.remove(pageFields.get("degree"));
        pageFields.add(new TextProp("phone"));
        // Unforced, the already parsed page is not read again, so degree stays and phone is not
        // added.
        InfoGroupFieldAnalysisTask.analysisInfoGroupField(false);
        assertEquals(expected, fields(page));
        InfoGroupFieldAnalysisTask.analysisInfoGroupField(true);
        expected.remove("degree");
        expected.put("phone", "TextProp");
        assertEquals(expected, fields(page));
        // Forced, school is updated in place: its primary key is unchanged.
        assertEquals(school.getPkValue(), Store.query("hspm_infogroupfield",
            new QFilter[] {new QFilter("number", "=", "school")}).get(0).getPkValue());
    }
}
