/*
 * Checks which info-group page registrations InfoGroupFieldHelper.getAvailableGroup returns for a
 * file-type id, a config area and the employee flag, limited to a given list of page numbers. Each
 * registration is saved with a bos_formmeta row so the results can be read back through
 * pageinfo.number.
 */
package kd.hr.hspm.business.infogroup;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class InfoGroupFieldHelperTest {

    @After
    public void tearDown() {
        Store.clear();
    }

    /**
     * configarea and businesstype are comma-wrapped code lists. erfiletype is a multi-select of
     * file types; left empty, the page serves both file types in these tests.
     */
    private static DynamicObject page(String number, String area, String businessType, DynamicObject... fileTypes) {
        DynamicObject page = create("hspm_infogrouppagereg", "number", number, "configarea", area, "businesstype",
            businessType, "pageinfo", save("bos_formmeta", "number", "hrpi_" + number));
        // Each file type goes in as its own multi-select row.
        for (DynamicObject fileType : fileTypes) {
            page.getDynamicObjectCollection("erfiletype").add(create("erfiletype", "fbasedataid", fileType));
        }
        return Store.save(page);
    }

    private static List<String> available(DynamicObject fileType, String area, boolean employee) {
        return Arrays.stream(InfoGroupFieldHelper.getAvailableGroup(fileType.getLong("id"), area, employee,
                Arrays.asList("hrpi_all", "hrpi_side", "hrpi_self", "hrpi_typed", "hrpi_other")))
            .map(group -> group.getString("pageinfo.number")).collect(Collectors.toList());
    }

    @Test
    public void groupsAvailableByAreaBusinessTypeFileTypeAndPage() {
        DynamicObject onJob = save("hspm_erfiletype", "number", "1010_S");
        DynamicObject retired = save("hspm_erfiletype", "number", "1020_S");
        page("all", ",1,2,", ",1,2,");
        page("side", ",2,", ",1,2,");
        page("self", ",1,", ",2,");
        page("typed", ",1,", ",1,", retired);
        // unlisted passes every filter, but its page number is not in the list passed in, so it
        // never appears.
        page("unlisted", ",1,", ",1,2,");
        // Tracing onJob in area 1 without the employee flag: all matches, side is area 2 only,
        // self is business type 2 only, and typed needs the retired file type.
        assertEquals(Arrays.asList("hrpi_all"), available(onJob, "1", false));
        assertEquals(Arrays.asList("hrpi_all", "hrpi_typed"), available(retired, "1", false));
        // Area 2 brings in side and drops the area-1-only pages.
        assertEquals(Arrays.asList("hrpi_all", "hrpi_side"), available(onJob, "2", false));
        // The employee flag moves to business type 2, which brings in self; typed is business type
        // 1 only.
        assertEquals(Arrays.asList("hrpi_all", "hrpi_self"), available(onJob, "1", true));
    }
}
