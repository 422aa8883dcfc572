/*
 * Runs one set of checks over fourteen info-set repositories and then checks the contact
 * repository's import override on its own. Each repository is loaded by reflection from a stem in
 * STEMS and obtained through its static getInstance. For each one the test saves a form record in
 * hspm_<stem> and a version record in hrpi_<stem> for person 7. It then calls the read,
 * insert-row, update-row and import-row builders by name and compares joined field strings. The
 * store is emptied before each test, so id 5 names no row.
 */
package kd.hr.hspm.business.domian.repository.infoclassify;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Store;

/** The 14 info-set repositories share one pattern over hspm_<x> (form records) and hrpi_<x> (versions). */
public class InfoclassifyRepositoriesTest {

    /**
     * Stems are lower-cased to name the entities and kept as written to name classes and methods,
     * e.g. "Perhobby" gives hspm_perhobby, PerhobbyRepository and getPerhobby.
     */
    private static final String[] STEMS = {"Emptrainfile", "Emrgcontact", "Familymemb", "Fertilityinfo", "Languageskills",
        "Peraddress", "Perhobby", "Perocpqual", "Perpractqual", "Perprotitle", "Perrprecord", "Preworkexp", "Rsmpatinv", "Rsmproskl"};

    @Before
    public void setUp() {
        Store.clear();
    }

    /**
     * Unwraps InvocationTargetException so that the repository's own exception reaches the caller;
     * without this, assertMissing would see only the wrapper and never catch KDBizException.
     * getMethod matches declared parameter types exactly, so the type arrays must name the boxed
     * or array types the repositories declare.
     */
    private static Object call(Object repository, String method, Class<?>[] types, Object... args) throws Exception {
        Method m = repository.getClass().getMethod(method, types);
        try {
            return m.invoke(repository, args);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
    }

    private static void assertMissing(Object repository, String method, Class<?>[] types, Object... args) throws Exception {
        try {
            call(repository, method, types, args);
            // fail throws AssertionError, which the catch below does not take, so a method that
            // returns normally fails the test under its own name.
            fail(method);
        } catch (KDBizException e) {
            assertEquals("数据不存在或已被删除。", e.getMessage());
        }
    }

    @Test
    public void eachReadsItsRecordAndBuildsInsertUpdateAndImportRows() throws Exception {
        Class<?>[] byId = {Long.class, String.class};
        Class<?>[] update = {Long.class, DynamicObject.class};
        for (String stem : STEMS) {
            String x = stem.toLowerCase();
            // The class name is this test's package plus the stem and "Repository"; the target is
            // null because getInstance is static.
            Object repository = Class.forName(getClass().getPackage().getName() + "." + stem + "Repository")
                .getMethod("getInstance").invoke(null);
            DynamicObject form = save("hspm_" + x, "person", 7L, "remark", "new");
            DynamicObject version = save("hrpi_" + x, "person", 7L, "remark", "old", "sourcevid", 300L, "initstatus", "1");

            assertEquals("new", ((DynamicObject) call(repository, "get" + stem, byId, id(form), "")).getString("remark"));
            assertMissing(repository, "get" + stem, byId, 5L, "");

            DynamicObject insert = ((DynamicObjectCollection) call(repository, "getInvokeSaveBy" + stem,
                new Class<?>[] {DynamicObject.class}, form)).get(0);
            // Expected "new|0|2": the remark is copied from the form, and the insert row has id 0
            // and initstatus "2".
            assertEquals(stem, "new|0|2", insert.getString("remark") + "|" + insert.getLong("id") + "|" + insert.getString("initstatus"));

            DynamicObject updated = ((DynamicObjectCollection) call(repository, "getInvokeUpdateBy" + stem, update,
                id(version), form)).get(0);
            // The update row keeps the version's id and its sourcevid 300, takes the form's remark
            // and changes initstatus from "1" to "2".
            assertEquals(stem, "new|" + id(version) + "|300|2", updated.getString("remark") + "|" + updated.getLong("id")
                + "|" + updated.getLong("sourcevid") + "|" + updated.getString("initstatus"));
            assertMissing(repository, "getInvokeUpdateBy" + stem, update, 5L, form);

            // The cast makes the array a single argument; without it, varargs would treat the
            // array as the whole argument list and pass form alone.
            DynamicObject[] imported = (DynamicObject[]) call(repository, "getImportSaveBy" + stem,
                new Class<?>[] {DynamicObject[].class}, (Object) new DynamicObject[] {form});
            assertEquals(stem, "new", imported[0].getString("remark"));
        }
    }

    @Test
    public void contactImportOverridesTheStoredVersionRow() {
        DynamicObject version = save("hrpi_percontact", "person", 7L, "phone", "1", "peremail", "a@b.cn", "initstatus", "1");
        DynamicObject imported = create("hspm_percontact", "id", id(version), "phone", "2");
        DynamicObject row = PercontactRepository.getInstance().getImportOverrideByPercontact(new DynamicObject[] {imported})[0];
        // Phone "2" comes from the imported row, the email comes from the stored version that the
        // row names by id, and initstatus becomes "2".
        assertEquals("2|a@b.cn|2|" + id(version), row.getString("phone") + "|" + row.getString("peremail") + "|"
            + row.getString("initstatus") + "|" + row.getLong("id"));
    }
}
