/*
 * Checks the file header. queryDataFromDb loads, for the file and person given as custom params,
 * the current row of each source entity named in the field configs. getData formats one field from
 * those rows, and getFileRelationInfo gathers superiors and charge persons through two remote
 * services. setUp adds a businessstatus combo property at index 0 of the hspm_ermanfile metadata,
 * and tearDown removes it and unregisters both services so later tests see neither.
 */
package kd.hr.hspm.business.helper;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.stub.Remote;
import kd.bos.stub.Store;
import kd.hr.hspm.common.constants.model.FileRelationModel;

public class FileHeadHelperTest {

    /**
     * A combo with the single value "1", which getData renders as the value, a colon and the
     * item's caption.
     */
    private final ComboProp status = new ComboProp("businessstatus",
        Collections.singletonList(new ValueMapItem("1", new LocaleString("在职"))));

    @Before
    public void setUp() {
        Store.clear();
        EntityMetadataCache.getDataEntityType("hspm_ermanfile").getProperties().add(0, status);
    }

    @After
    public void tearDown() {
        EntityMetadataCache.getDataEntityType("hspm_ermanfile").getProperties().remove(status);
        Remote.unregister("hrpi", "IHRPIWorkRoleService", "getDirectSuperiorByDepempId");
        Remote.unregister("hrpi", "IHRPIChargeService", "queryChargeWithParentByOrgId");
    }

    /**
     * A header field config: the source entity and the field number; one field below has a null
     * source.
     */
    private static Map<String, Object> field(String source, String number) {
        Map<String, Object> field = new HashMap<>();
        field.put("source", source);
        field.put("number", number);
        return field;
    }

    @Test
    public void headerShowsTheCurrentRowOfEachSourceAndTheFilesSuperiorsAndChargePersons() {
        DynamicObject org = save("haos_adminorghr", "name", "研发部");
        long person = id(save("hrpi_person", "name", "Anna"));
        DynamicObject depemp = save("hrpi_depemp", "adminorg", org, "person", person);
        // All header sources are saved with iscurrentversion "1" and initstatus "2".
        long file = id(save("hspm_ermanfile", "person", person, "depemp", depemp, "org", org, "businessstatus", "1",
            "iscurrentversion", "1", "initstatus", "2"));
        save("hrpi_preworkexp", "person", person, "company", "A", "startdate", new Date(1000L), "iscurrentversion", "1",
            "initstatus", "2");
        // Company B is both saved later and starts later than A, and it is the one the header
        // shows.
        save("hrpi_preworkexp", "person", person, "company", "B", "startdate", new Date(2000L), "iscurrentversion", "1",
            "initstatus", "2");
        DynamicObjectCollection skills = new DynamicObjectCollection();
        // A multi-select base-data field; its names are joined with commas in entry order.
        skills.add(create("hrpi_skills", "fbasedataid", save("hbss_skill", "name", "Java")));
        skills.add(create("hrpi_skills", "fbasedataid", save("hbss_skill", "name", "SQL")));
        // 3.68 is shown as "3.6", so the value is cut to one decimal rather than rounded, since
        // rounding would give 3.7.
        save("hrpi_perserlen", "person", person, "servicelength", new BigDecimal("3.68"), "skills", skills,
            "iscurrentversion", "1", "initstatus", "2");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("erfileid", file);
        parameter.setCustomParam("person", person);
        List<Map<String, Object>> fields = Arrays.asList(field("hspm_ermanfile", "businessstatus"),
            field("hspm_ermanfile", "org"), field("hrpi_preworkexp", "company"), field("hrpi_perserlen", "servicelength"),
            field("hrpi_perserlen", "skills"), field("hspm_ermanfile", "supername"), field(null, "name"));

        Map<String, DynamicObject> data = FileHeadHelper.queryDataFromDb(fields, parameter);
        StringBuilder shown = new StringBuilder();
        // The first five fields are joined with "|" to compare them in one string.
        for (Map<String, Object> field : fields.subList(0, 5)) {
            shown.append(FileHeadHelper.getData(data, field)).append('|');
        }
        assertEquals("1:在职|研发部|B|3.6|Java,SQL|", shown.toString());
        // supername has no stored value on the file, so getData answers null.
        assertNull(FileHeadHelper.getData(data, fields.get(5)));

        // The superior answer is keyed by the file's depemp id and the charge answer by its
        // organization id, so both are found through the file row alone.
        Map<String, Object> boss = new HashMap<>();
        boss.put("person.id", 9L);
        boss.put("superior.name", "Boss");
        Map<String, Object> charge = new HashMap<>();
        charge.put("person", 8L);
        charge.put("adminorg", id(org));
        Remote.register("hrpi", "IHRPIWorkRoleService", "getDirectSuperiorByDepempId",
            a -> Collections.singletonMap(id(depemp), Collections.singletonList(boss)));
        Remote.register("hrpi", "IHRPIChargeService", "queryChargeWithParentByOrgId",
            a -> Collections.singletonMap(id(org), Collections.singletonList(charge)));
        FileRelationModel relation = FileHeadHelper.getFileRelationInfo(file);
        // The superior's "superior.name" comes back as name, and the charge person's person id
        // comes back as id.
        assertEquals("Boss", ((Map<?, ?>) relation.getSuperList().get(0)).get("name"));
        assertEquals(8L, ((Map<?, ?>) relation.getDepChargeInfoList().get(0)).get("id"));
    }
}
