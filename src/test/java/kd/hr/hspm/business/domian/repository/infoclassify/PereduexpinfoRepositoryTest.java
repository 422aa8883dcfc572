/*
 * Checks the education repository's row building for education records (hrpi_pereduexp) and their
 * certificates (hrpi_pereduexpcert), and its certificate-type lookups in hbss_educerttype. setUp
 * stores a diploma type that is enabled, a degree type with enable "0", and one education version
 * with sourcevid 30 that holds one diploma certificate issued "2019". Certificate fields on a form
 * are keyed by the type's id, as in certnumber_<id>.
 */
package kd.hr.hspm.business.domian.repository.infoclassify;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.Store;

public class PereduexpinfoRepositoryTest {

    private final PereduexpinfoRepository repository = PereduexpinfoRepository.getInstance();
    private long diploma;
    private long degree;
    private DynamicObject stored;

    @Before
    public void setUp() {
        Store.clear();
        diploma = id(save("hbss_educerttype", "number", "01", "name", "毕业证", "enable", "1", "status", "C"));
        degree = id(save("hbss_educerttype", "number", "02", "name", "学位证", "enable", "0", "status", "C"));
        stored = save("hrpi_pereduexp", "person", 7L, "school", "Old", "sourcevid", 30L, "initstatus", "1");
        save("hrpi_pereduexpcert", "pereduexp", id(stored), "certtype", diploma, "certnumber", "C0", "issuedate", "2019",
            "initstatus", "1", "iscurrentversion", "1", "datastatus", "1");
    }

    @Test
    public void educationRowsKeepTheBusinessIdOrTheStoredOne() {
        DynamicObject form = create("hspm_pereduexpinfo", "id", 61L, "person", 7L, "school", "New");
        // The insert row keeps the form's own id 61 and sets initstatus "2"; the update row
        // instead takes the stored id and its sourcevid 30.
        DynamicObject insert = repository.getInvokeSaveByPereduexp(form).get(0);
        assertEquals("61|New|2", insert.getLong("id") + "|" + insert.getString("school") + "|" + insert.getString("initstatus"));
        DynamicObject update = repository.getInvokeUpdateByPereduexp(id(stored), form).get(0);
        assertEquals(id(stored) + "|New|30", update.getLong("id") + "|" + update.getString("school") + "|" + update.getLong("sourcevid"));

        DynamicObjectCollection batch = new DynamicObjectCollection();
        batch.add(create("hrpi_pereduexp", "id", 61L));
        DynamicObject other = save("hrpi_pereduexp", "person", 7L, "school", "Other");
        // The batch starts with one row for id 61. Of the three inputs, only the one naming the
        // stored "Other" record adds a row, so the batch ends with two rows and the second carries
        // "Changed".
        repository.getBatchInvokeUpdateByPereduexp(Arrays.asList(form, create("hspm_pereduexpinfo", "id", 0L),
            create("hspm_pereduexpinfo", "id", id(other), "school", "Changed")), batch);
        assertEquals(2, batch.size());
        assertEquals("Changed", batch.get(1).getString("school"));
    }

    @Test
    public void certificateRowsOnlyForTypesSwitchedOn() {
        DynamicObject form = create("hspm_pereduexpinfo", "id", 61L, "person", 7L,
            "operatetype_" + diploma, "1", "certnumber_" + diploma, "C1", "issuedate_" + diploma, "2024",
            "operatetype_" + degree, "0", "certnumber_" + degree, "D1");
        // Only types whose operatetype_<id> is "1" produce a row, so the degree entry with "0" is
        // skipped even though it has number "D1".
        DynamicObjectCollection rows = repository.getInvokeSaveByPereduexpcert(form);
        assertEquals(1, rows.size());
        DynamicObject row = rows.get(0);
        // The row links to education record 61 and to the diploma type, with businessstatus "1"
        // and initstatus "2".
        assertEquals("C1|2024|61|" + diploma + "|1|2", row.getString("certnumber") + "|" + row.getString("issuedate") + "|"
            + row.getLong("pereduexp") + "|" + row.getLong("certtype") + "|" + row.getString("businessstatus") + "|"
            + row.getString("initstatus"));
    }

    @Test
    public void fileFormUpdatesOnlyTheCertificateFieldsItShows() {
        DynamicObject cert = repository.queryPereduexpcertByPereduexpId(id(stored))[0];
        DynamicObjectCollection rows = new DynamicObjectCollection();
        // The form entity decides which fields are overwritten: from hspm_pereduexp_dg only the
        // certificate number changes, while the issue date "2019" and the row id stay.
        repository.getInvokeUpdateByPereduexpCert(cert, create("hspm_pereduexp_dg", "certnumber_" + diploma, "C2"), diploma, rows);
        assertEquals("C2|2019|" + id(cert), rows.get(0).getString("certnumber") + "|" + rows.get(0).getString("issuedate")
            + "|" + rows.get(0).getLong("id"));
        repository.getInvokeUpdateByPereduexpCert(cert, create("hspm_pereduexpinfo", "certnumber_" + diploma, "C3"), diploma, rows);
        // From hspm_pereduexpinfo the issue date is taken as well, and since that form has none it
        // becomes null; this row is appended after the first.
        assertEquals("C3|null", rows.get(1).getString("certnumber") + "|" + rows.get(1).getString("issuedate"));
    }

    @Test
    public void certificateTypeLists() {
        // queryCerttype lists both ids whatever their enable flag, queryAllCerttype returns only
        // the enabled diploma, and the lookup by keys finds the disabled degree type too.
        assertEquals(Arrays.asList(diploma, degree), repository.queryCerttype());
        assertArrayEquals(new Object[] {diploma}, Arrays.stream(repository.queryAllCerttype()).map(r -> r.getLong("id")).toArray());
        assertEquals("学位证", repository.queryAllCertTypeByKeys(Collections.singletonList(degree))[0].getString("name"));
        Store.clear();
        assertEquals(0, repository.queryCerttype().size());
    }
}
