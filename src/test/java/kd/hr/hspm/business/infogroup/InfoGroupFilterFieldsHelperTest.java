/*
 * Checks that isFilterField hides a field that is a system field, starts with ns_, or is named in
 * the group's comma-separated filterfields list.
 */
package kd.hr.hspm.business.infogroup;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.infogroup.InfoGroupFilterFieldsHelper.isFilterField;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class InfoGroupFilterFieldsHelperTest {

    @Test
    public void systemFieldsNsFieldsAndTheGroupsOwnListAreHidden() {
        DynamicObject group = create("hspm_infogrouppagereg", "filterfields", "major,graduatecert");
        // iscurrentversion is caught by the system list, ns_note by its prefix, and graduatecert
        // by the group's own list.
        assertTrue(isFilterField(group, "iscurrentversion"));
        assertTrue(isFilterField(group, "ns_note"));
        assertTrue(isFilterField(group, "graduatecert"));
        assertFalse(isFilterField(group, "schoolname"));
        // The group's own list hides nothing elsewhere, and is read without trimming.
        assertFalse(InfoGroupFilterFieldsHelper.isSysFilterField("major"));
        // The entry here is " major" with its leading space, which does not match "major".
        assertFalse(isFilterField(create("hspm_infogrouppagereg", "filterfields", "a, major"), "major"));
    }
}
