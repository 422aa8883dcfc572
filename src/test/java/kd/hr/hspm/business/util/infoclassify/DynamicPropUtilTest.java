/*
 * Builds entity types from rows via properties(), then checks DynamicPropUtil's field lists,
 * DynamicPropValidateUtil's change test between an edited and a stored row, and its in-place
 * trimming.
 */
package kd.hr.hspm.business.util.infoclassify;

import static kd.hr.hspm.business.Rows.create;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/** Field lists (DynamicPropUtil) and change detection and trimming (DynamicPropValidateUtil). */
public class DynamicPropUtilTest {

    private static DataEntityPropertyCollection properties(String entity, Object... pairs) {
        return create(entity, pairs).getDataEntityType().getProperties();
    }

    @Test
    public void selectsFieldsOfTheMainEntityNotInTheCompared() {
        DataEntityPropertyCollection main = properties("hspm_healthinfo", "name", "n", "height", 1, "weight", 2, "bloodtype", 3);
        DataEntityPropertyCollection compare = properties("hrpi_perhealthbase", "name", "n");
        DataEntityPropertyCollection target = properties("hrpi_perhealth", "name", "n", "height", 1, "weight", 2,
            "height_id", 4L, "remarktext", "r", "hobby", "h");
        // name is dropped because the compared type has it, and bloodtype because the target lacks
        // it, leaving height,weight in main's order before the appended key person.
        assertEquals("height,weight,person", DynamicPropUtil.getSelectProperties(main, compare, target, "person"));
        // An empty key adds nothing, and the extra name weight is excluded too.
        assertEquals("height", DynamicPropUtil.getSelectProperties(main, compare, target, "", "weight"));
        // With no compared type, only bloodtype, which the target lacks, is dropped.
        assertEquals("name,height,weight", DynamicPropUtil.getSelectProperties(main, target));
    }

    @Test
    public void changedMeansAnyFieldOrTheDescriptionDiffersByDayIdOrText() {
        DynamicObject db = create("hrpi_perhealthchk", "startdate", new Date(86400000L * 1000), 
            "org", create("haos_adminorghr", "id", 5L), "remark", "a", "description", "d");
        // The dates are one hour apart and the org rows are separate objects with the same id 5;
        // the first assertion expects no change.
        DynamicObject same = create("hrpi_perhealthchk", "startdate", new Date(86400000L * 1000 + 3600000L),
            "org", create("haos_adminorghr", "id", 5L), "remark", "a", "description", "d");
        assertFalse(DynamicPropValidateUtil.checkChanged(same, db));
        same.set("description", "e");
        assertTrue(DynamicPropValidateUtil.checkChanged(same, db));
        // With a field list, description is not compared, so its change alone no longer counts;
        // org id 6 then does.
        assertFalse(DynamicPropValidateUtil.checkChanged(same, db, "startdate,org,remark"));
        same.set("org", create("haos_adminorghr", "id", 6L));
        assertTrue(DynamicPropValidateUtil.checkChanged(same, db, "startdate,org,remark"));
    }

    @Test
    public void trimsTextsAndLocalizedTexts() {
        OrmLocaleValue city = new OrmLocaleValue();
        city.put("zh_CN", " 北京 ");
        DynamicObject row = create("hspm_perregion", "city", city, "address", " 路 ", "floor", 3);
        DynamicPropValidateUtil.trim(row);
        // The original OrmLocaleValue is read back, so trim edits it in place; the number in floor
        // is left alone.
        assertEquals("北京", city.get("zh_CN"));
        assertEquals("路", row.getString("address"));
        assertEquals(3, row.get("floor"));
    }
}
