/*
 * Checks the file service's info, relation, import-matching and version-change operations against
 * an ErmanFileFixture and four stubbed remote hrpi services. setUp registers a handler for each
 * entry of SERVICES. The handlers answer with Anna's contact and credential, her employee id 77,
 * two identical superior entries, and the charge persons per department. tearDown removes all four
 * handlers so they do not reach other tests. The charges map is shared with its handler, so a test
 * that edits it changes what the next service call sees.
 */
package kd.hr.hspm.business.domian.service.impl;

import static kd.hr.hspm.business.Rows.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Remote;
import kd.bos.stub.Store;
import kd.hr.hspm.business.domian.repository.ErmanFileFixture;
import kd.hr.hspm.business.domian.service.HSPMServiceFactory;
import kd.hr.hspm.business.domian.service.IErmanFileService;

public class ErmanFileServiceImplTest {

    /**
     * Each row is a remote service name and method, addressed by its index in register.
     */
    private static final String[][] SERVICES = {{"IHRPIPersonService", "listBatchPersonAttachs"},
        {"IHRPIEmployeeService", "listBatchEmployeeByPerson"}, {"IHRPIWorkRoleService", "getDirectSuperiorByDepempId"},
        {"IHRPIChargeService", "queryChargeWithParentByOrgId"}};

    private final IErmanFileService service = HSPMServiceFactory.ermanService;
    private ErmanFileFixture f;
    private final Map<Long, List<Map<String, Object>>> charges = new HashMap<>();

    /**
     * Reads the arguments as alternating keys and values and keeps insertion order; an odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static void register(int service, Function<Object[], Object> handler) {
        Remote.register("hrpi", SERVICES[service][0], SERVICES[service][1], handler);
    }

    @Before
    public void setUp() {
        f = new ErmanFileFixture();
        long anna = id(f.anna);
        // The third argument names the entity: hrpi_percontact gets the phone, and any other
        // entity gets the credential number.
        register(0, a -> "hrpi_percontact".equals(a[2]) ? Collections.singletonList(map("person_id", anna, "phone", "13800000000"))
            : Collections.singletonList(map("person_id", anna, "credentialstype", "身份证", "number", "110101199003071234")));
        register(1, a -> Collections.singletonList(map("person_id", anna, "id", 77L)));
        Map<String, Object> boss = map("person.id", 9L, "superior.name", "Boss", "depemp.id", f.annaMain.getLong("depemp.id"));
        // Two equal superior entries for Anna's department employment; the info check below
        // expects only one.
        register(2, a -> Collections.singletonMap(f.annaMain.getLong("depemp.id"), Arrays.asList(boss, new HashMap<>(boss))));
        // RD has Anna as its charge person and HQ as its parent; HQ has person 9.
        charges.put(id(f.rd), Collections.singletonList(map("person", anna, "adminorg", id(f.rd), "parentorg", id(f.hq))));
        charges.put(id(f.hq), Collections.singletonList(map("person", 9L, "adminorg", id(f.hq))));
        register(3, a -> charges);
    }

    @After
    public void tearDown() {
        for (String[] s : SERVICES) {
            Remote.unregister("hrpi", s[0], s[1]);
        }
    }

    @Test
    public void fileInfoCarriesBaseDataContactsSuperiorsAndChargePersons() {
        Map<String, Object> info = service.listErmanFileInfos(Collections.singletonList(id(f.annaMain))).get(0);
        assertEquals("Anna", info.get("name"));
        assertEquals("images/pc/emotion/default_person_82_82.png", info.get("headsculpture"));
        assertEquals("研发部", info.get("adminorg"));
        assertEquals("RD", info.get("adminorg_number"));
        assertEquals("岗位P01", info.get("apositiontypedesc"));
        assertEquals("13800000000", info.get("phone"));
        assertEquals("110101199003071234", info.get("identitynumber"));
        // The base location carries id 77 from the employee handler.
        assertEquals(77L, info.get("baselocation"));
        assertEquals(1, ((List<?>) info.get("superiorinfo")).size());
        // Anna is the charge person of RD herself, so she gets the charge persons of HQ
        assertEquals(9L, ((Map<?, ?>) ((List<?>) info.get("chargeinfo")).get(0)).get("id"));
    }

    @Test
    public void relationInfoGivesOthersTheChargePersonsOfTheirOwnDepartment() {
        List<Map<String, Object>> infos = service.listErmanFileRelationInfos(Arrays.asList(id(f.annaMain), id(f.benMain)));
        assertEquals(2, infos.size());
        for (Map<String, Object> info : infos) {
            Object chargePerson = ((Map<?, ?>) ((List<?>) info.get("chargeinfo")).get(0)).get("id");
            // Anna's files expect person 9 and any other file expects Anna.
            assertEquals(info.get("person_id").equals(id(f.anna)) ? 9L : id(f.anna), chargePerson);
        }
        // HQ has no charge persons: Anna's files get none, whatever file came before them
        charges.remove(id(f.hq));
        for (Map<String, Object> info : service.listErmanFileRelationInfos(Arrays.asList(id(f.annaMain), id(f.annaSecond), id(f.benMain)))) {
            assertEquals(info.get("person_id").equals(id(f.anna)) ? 0 : 1, ((List<?>) info.get("chargeinfo")).size());
        }
    }

    @Test
    public void importMatchingNeedsRows() {
        Map<String, Object> row = map("number", "E002", "adminorg", "RD", "position", "P01", "job", "");
        // Ben's file matches this row only through the all-files lookup; the first lookup returns
        // nothing for it.
        assertEquals(0, service.getErmanFileIdByEmporgRel(Collections.singletonList(row)).length);
        assertEquals(id(f.benMain), service.getAllErmanFileIdByEmporgRel(Collections.singletonList(row))[0].getLong("id"));
        try {
            // An empty row list is refused with " param error.", including the leading space.
            service.getErmanFileIdByEmporgRel(Collections.emptyList());
            fail();
        } catch (KDBizException e) {
            assertEquals(" param error.", e.getMessage());
        }
    }

    @Test
    public void versionChangeSavesNewVersionsWithTheAllowedChangesAndReportsUnknownFiles() {
        Map<Long, Map<String, Object>> changes = new LinkedHashMap<>();
        Date start = new Date(1_700_000_000_000L);
        // "name" is passed as well, but the stored name stays "Anna" below, so it is not among the
        // changes applied.
        changes.put(id(f.annaMain), map("boId", id(f.annaMain), "org", id(f.rd), "startdate", start, "name", "ignored"));
        changes.put(5L, map("boId", 5L, "org", id(f.rd)));
        Map<String, Object> result = service.hisVersionChange(changes);

        // The unknown id 5 makes the result unsuccessful and appears in errInfos, while Anna's
        // change is still saved.
        assertFalse((Boolean) result.get("success"));
        assertEquals(Collections.singletonList(map("id", 5L, "errMsg", "系统中没有此档案ID。")), result.get("errInfos"));
        DynamicObject[] versions = Store.query("hspm_ermanfile", new QFilter[] {new QFilter("boid", "=", id(f.annaMain))})
            .toArray(new DynamicObject[0]);
        // Two rows now share Anna's boid and only one is current. The row under the file's own id
        // is the current one, with the new org and start date and the old depemp.
        assertEquals(2, versions.length);
        assertEquals(1, Arrays.stream(versions).filter(row -> row.getBoolean("iscurrentversion")).count());
        DynamicObject current = Store.get("hspm_ermanfile", id(f.annaMain));
        assertTrue(current.getBoolean("iscurrentversion"));
        assertEquals(id(f.rd), current.getLong("org.id"));
        assertEquals(start, current.getDate("startdate"));
        assertEquals("Anna", current.getString("name"));
        assertEquals(f.annaMain.getLong("depemp.id"), current.getLong("depemp.id"));
    }
}
