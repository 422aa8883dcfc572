/*
 * Tests DynamicTransformUtil on rows built with the Rows helper: which property names its select
 * strings list for hrpi_perbankcard, and how setLocalProp writes a language map, a reference id
 * and an unknown name into an hbss_workplace row. Each test builds its entity row first, so the
 * later calls see its fields.
 */
package kd.hr.hspm.business.util;

import static kd.hr.hspm.business.Rows.create;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.AbstractMap.SimpleEntry;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.MetadataServiceHelper;

public class DynamicTransformUtilTest {

    /**
     * The second test switches this thread's request language to en_US, so the default zh_CN is
     * put back for later tests.
     */
    @After
    public void tearDown() {
        RequestContext.get().setLang(Lang.zh_CN);
    }

    @Test
    public void selectStringsComeFromTheEntityMetadata() {
        create("hrpi_perbankcard", "person", create("hrpi_person"), "country", create("bd_country"), "country_id", 5L,
            "creator", 1L, "modifytime", new Date(), "description", "d", "iscurrentversion", "1", "city", "x",
            "multilanguagetext", "m");
        assertEquals("person,country,city", DynamicTransformUtil.getDynamicPropString("hrpi_perbankcard"));
        assertEquals("person,country", DynamicTransformUtil.getDynamicPropString("hrpi_perbankcard",
            new HashSet<>(Collections.singleton("city"))));
        // The same call without the set gives city back, so an exclusion set does not carry over
        // between calls.
        assertEquals("person,country,city", DynamicTransformUtil.getDynamicPropString("hrpi_perbankcard"));
        // Unlike the select string, this keeps country_id, creator, modifytime, description and
        // iscurrentversion; only multilanguagetext is dropped.
        assertEquals("person,country,country_id,creator,modifytime,description,iscurrentversion,city",
            DynamicTransformUtil.getAllDbPropString("hrpi_perbankcard"));
    }

    @Test
    public void localizedValuesAreSetFromALanguageMap() {
        create("hbss_workplace", "name", "n", "org", create("haos_adminorghr"));
        DynamicObject row = create("hbss_workplace");
        Map<String, String> names = new HashMap<>();
        names.put("zh_CN", "北京");
        names.put("en_US", "Beijing");
        DynamicTransformUtil.setLocalProp(MetadataServiceHelper.getDataEntityType("hbss_workplace"), row, new SimpleEntry<>("name", names));
        DynamicTransformUtil.setLocalProp(MetadataServiceHelper.getDataEntityType("hbss_workplace"), row, new SimpleEntry<>("org", 5L));
        DynamicTransformUtil.setLocalProp(MetadataServiceHelper.getDataEntityType("hbss_workplace"), row, new SimpleEntry<>("unknown", 1));
        // Reading in en_US shows that the en_US text was stored, not only the zh_CN one.
        RequestContext.get().setLang(Lang.en_US);
        assertEquals("Beijing", row.getLocaleString("name").getLocaleValue());
        assertEquals(5L, row.get("org_id"));
        assertFalse(row.containsProperty("unknown"));
    }
}
