/*
 * Checks the credential repository's queries against hspm_percre rows for person 7, and its row
 * building over hrpi_percre versions. setUp stores three rows: a current, valid id card "A1", a
 * current passport "P1" with datastatus "2", and a non-current id card "A0". The assertions show
 * which of these rows each query counts.
 */
package kd.hr.hspm.business.domian.repository.infoclassify;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.Store;

public class PercreRepositoryTest {

    private final PercreRepository repository = PercreRepository.getInstance();
    private DynamicObject idCard;
    private DynamicObject expiredPassport;

    @Before
    public void setUp() {
        Store.clear();
        idCard = save("hspm_percre", "person", 7L, "credentialstype", 1L, "number", "A1", "iscurrentversion", "1", "datastatus", "1");
        expiredPassport = save("hspm_percre", "person", 7L, "credentialstype", 2L, "number", "P1", "iscurrentversion", "1", "datastatus", "2");
        save("hspm_percre", "person", 7L, "credentialstype", 1L, "number", "A0", "iscurrentversion", "0", "datastatus", "1");
    }

    private static Object[] ids(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("id")).toArray();
    }

    @Test
    public void duplicateAndOtherCredentialChecksLookAtCurrentVersions() {
        // The passport is found by type and number even though its datastatus is "2", so this
        // lookup does not filter on datastatus; "A0" is not found because it is not a current
        // version.
        assertArrayEquals(new Object[] {id(expiredPassport)}, ids(repository.queryByCredentialstypeAndNumber(7L, 2L, "P1")));
        assertEquals(0, repository.queryByCredentialstypeAndNumber(7L, 1L, "A0").length);
        // a credential type counts only with a valid current credential
        assertEquals(0, repository.queryByCredentialstype(7L, 2L).length);
        assertArrayEquals(new Object[] {id(idCard)}, ids(repository.queryByCredentialstype(7L, 1L)));
        // Excluding the id card leaves no valid current credential, so the result is 0; excluding
        // id 0 leaves the id card, so the result is 1.
        assertEquals(0, repository.queryOtherExistsByPersonIdAndPkId(7L, id(idCard)));
        assertEquals(1, repository.queryOtherExistsByPersonIdAndPkId(7L, 0L));
    }

    @Test
    public void majorCredentialsComeFromTheVersionTable() {
        // Of two current version rows, only the one with ismajor true is returned.
        DynamicObject major = save("hrpi_percre", "person", 7L, "ismajor", true, "iscurrentversion", "1", "datastatus", "1");
        save("hrpi_percre", "person", 7L, "ismajor", false, "iscurrentversion", "1", "datastatus", "1");
        assertArrayEquals(new Object[] {id(major)}, ids(repository.queryMainPercreByPersonId(7L)));
        assertEquals(2, repository.queryByPersonId(7L).length);
    }

    @Test
    public void saveOrUpdateRowsMergeStoredVersionsAndKeepIdsOfNewBusinessObjects() {
        DynamicObject stored = save("hrpi_percre", "person", 7L, "number", "A1", "boid", 40L, "issuedate", "2020", "initstatus", "1");
        DynamicObject changed = create("hrpi_percre", "id", id(stored), "boid", 40L, "number", "A2");
        DynamicObject brandNew = create("hrpi_percre", "id", 51L, "boid", 0L, "number", "N1");
        DynamicObject newVersion = create("hrpi_percre", "id", 0L, "boid", 40L, "number", "A3");
        // There are three inputs: one names a stored version, one is a new row with its own id 51
        // and boid 0, and one is a new version of business object 40 with id 0. The output rows
        // come back in input order.
        DynamicObjectCollection rows = repository.getInvokeSaveOrUpdateByPercre(Arrays.asList(changed, brandNew, newVersion));

        // The merged row keeps the stored id and boid 40, takes number "A2" from the change and
        // sets initstatus "2".
        assertEquals(id(stored) + "|A2|40|2", rows.get(0).getLong("id") + "|" + rows.get(0).getString("number") + "|"
            + rows.get(0).getLong("boid") + "|" + rows.get(0).getString("initstatus"));
        assertEquals("51|N1", rows.get(1).getLong("id") + "|" + rows.get(1).getString("number"));
        assertEquals("0|A3|40", rows.get(2).getLong("id") + "|" + rows.get(2).getString("number") + "|" + rows.get(2).getLong("boid"));
    }
}
