/*
 * Tests ChangeRecordHelper.getChangeRecord, which turns successive history versions of one contact
 * entity into per-version lists of field changes, newest first. The version helper saves rows
 * sharing one boid, and describe renders each record as "version modifier:field=before>after" with
 * the changes sorted, so assertions compare plain strings. A registered IChangeRecordDetailExtend
 * wraps after values in brackets, showing which changes pass through the extension. The final
 * calls vary the two boolean flags and the filter map.
 */
package kd.hr.hspm.business.changerecord;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.extplugin.PluginProxy;
import kd.bos.stub.Store;
import kd.sdk.hr.hspm.common.dto.ChangeDto;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.employee.MobileBillDetailExtUtil;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.employee.MobileBillDetailExtUtil.IChangeRecordDetailExtend;

public class ChangeRecordHelperTest {

    private static final String ENTITY = "hrpi_percontact";

    @After
    public void tearDown() {
        PluginProxy.unregisterAll(MobileBillDetailExtUtil.EXT_POINT);
        // The current user is reset because the second call sets it to Anna and depends on that.
        RequestContext.get().setCurrUserId(0L);
        Store.clear();
    }

    /**
     * Wraps each chosen language in a languages entry row under fbasedataid, the shape a
     * multi-select base-data field holds.
     */
    private static MulBasedataDynamicObjectCollection languages(DynamicObject... chosen) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
        for (DynamicObject language : chosen) {
            rows.add(create("hrpi_percontact_languages", "fbasedataid", language));
        }
        return rows;
    }

    private static void version(DynamicObject person, String version, String modify, DynamicObject user,
                                String phone, String score, MulBasedataDynamicObjectCollection languages) {
        // All versions share boid 100 so they belong to one record; the birthday day comes from
        // the phone digit, so phone 1 gives 1990-01-01 and phone 2 gives 1990-01-02, making both
        // fields change together.
        save(ENTITY, "person", person, "boid", 100L, "hisversion", version, "ismodify", modify, "bsed", new Date(),
            "createtime", new Date(), "modifier", user, "phone", phone, "score", new BigDecimal(score),
            "birthday", new GregorianCalendar(1990, Calendar.JANUARY, Integer.parseInt(phone)).getTime(),
            "languages", languages);
    }

    /**
     * Sorting the changes within a record keeps the string independent of the order the helper
     * lists fields in; the cast expects each record's value to be a List of ChangeDto.
     */
    private static List<String> describe(List<Map<String, Object>> records) {
        return records.stream().map(record -> record.get("hisversion") + " " + record.get("modifier") + ":"
            + ((List<ChangeDto>) record.get("value")).stream()
            .map(change -> change.getFieldKey() + "=" + change.getBeforeValue() + ">" + change.getAfterValue())
            .sorted().collect(Collectors.joining(","))).collect(Collectors.toList());
    }

    @Test
    public void changesAreFieldDifferencesBetweenConsecutiveVersions() {
        // The multi-select property is added to the stub entity type only when absent, so running
        // the test again does not add it twice.
        if (!Store.type(ENTITY).getProperties().containsKey("languages")) {
            Store.type(ENTITY).getProperties().add(new MulBasedataProp("languages"));
        }
        DynamicObject person = save("hrpi_person", "name", "Anna");
        DynamicObject anna = save("bos_user", "name", "Anna");
        DynamicObject ben = save("bos_user", "name", "Ben");
        DynamicObject zh = save("bd_language", "name", "中文");
        DynamicObject en = save("bd_language", "name", "English");
        // A1 has nothing before it, so each field is expected with an empty before value, and
        // score 2.31 shows as 2.3.
        version(person, "A1", "0", anna, "1", "2.31", languages(zh));
        // The score rounds to the same one decimal place: no change.
        version(person, "A2", "0", anna, "2", "2.34", languages(zh));
        // A3 differs only in the modifier, Ben, and the added English; the modifier itself is not
        // listed as a change.
        version(person, "A3", "0", ben, "2", "2.34", languages(zh, en));
        // A4 was revised in place; A5 has no previous version to compare with and is left out.
        version(person, "A4", "1", ben, "3", "2.34", languages(zh, en));
        version(person, "A5", "0", ben, "4", "2.34", languages(zh, en));
        PluginProxy.register(MobileBillDetailExtUtil.EXT_POINT, new IChangeRecordDetailExtend() {
            @Override
            public void modifyChangeRecordDetail(kd.sdk.hr.hspm.common.ext.file.EmployeeChangeRecordFieldDTO dto) {
                dto.setAfterValue("[" + dto.getAfterValue() + "]");
            }
        });
        List<String> entities = Collections.singletonList(ENTITY);
        // Records are selected by the person's id; an empty map gives no records, as the last
        // assertion shows.
        Map<String, Object> values = Collections.singletonMap("person", id(person));

        // The extension rewrites texts, except of multi-select base data.
        assertEquals(Arrays.asList("A3 Ben:languages=中文>中文,English", "A2 Anna:birthday=1990-01-01>[1990-01-02],phone=1>[2]",
                "A1 Anna:birthday=>[1990-01-01],languages=>[中文],phone=>[1],score=>[2.3]"),
            describe(ChangeRecordHelper.getChangeRecord(entities, values, false, false)));
        // With the first flag true and Anna as current user, only versions modified by Anna
        // remain, so A3 drops out.
        RequestContext.get().setCurrUserId(id(anna));
        assertEquals(Arrays.asList("A2 Anna:birthday=1990-01-01>[1990-01-02],phone=1>[2]",
                "A1 Anna:birthday=>[1990-01-01],languages=>[中文],phone=>[1],score=>[2.3]"),
            describe(ChangeRecordHelper.getChangeRecord(entities, values, true, false)));
        // The second flag cuts the result to a single record.
        assertEquals(1, ChangeRecordHelper.getChangeRecord(entities, values, false, true).size());
        assertTrue(ChangeRecordHelper.getChangeRecord(entities, Collections.emptyMap(), false, false).isEmpty());
    }
}
