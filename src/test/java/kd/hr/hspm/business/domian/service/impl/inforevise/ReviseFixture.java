/*
 * Sets up the shared data and remote answers for the revise-service tests, and undoes them. The
 * constructor saves an hrpi_attachrevisecon row for one entity that lists its core fields as
 * entries. It then clears the recorded charge calls and registers answers for the four remote
 * methods in SERVICES. tearDown unregisters exactly those methods and clears the store, so each
 * test must call it. The fields build a person with one employee, two organizations, a leader
 * position under the first organization and a file type, and static helpers create versions and
 * read back rows and calls.
 */
package kd.hr.hspm.business.domian.service.impl.inforevise;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.date;
import static kd.hr.hspm.business.Rows.save;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.stub.Remote;
import kd.bos.stub.Store;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hspm.business.Rows;
import kd.hr.hspm.business.multiview.AttacheHandlerService;
import kd.sdk.hr.hpfs.utils.PersonParamsBuilder;

/** The data of a person with a leader position, the host services the revise services call, and what they answered. */
public class ReviseFixture {

    /**
     * Each triple is app, service and method. tearDown unregisters by this list, so a method
     * registered in the constructor but missing here would stay registered for later tests.
     */
    static final String[][] SERVICES = {{"haos", "IHAOSStaffService", "syncOnePersonStaff"},
        {"hrcs", "IHRCSStrategyService", "getHrBuByBusinessType"}, {"hrpi", "IHRPIChargeService", "queryPastChargeByOrgId"},
        {"hrpi", "IHRPIPersonService", "syncPersonToSysUer"}};

    /**
     * The argument array of each syncOnePersonStaff call, in call order.
     */
    final List<Object[]> staffSyncs = new ArrayList<>();
    final DynamicObject org = bo("haos_adminorghr", "name", "研发部");
    final DynamicObject org2 = bo("haos_adminorghr", "name", "测试部");
    final DynamicObject workplace = save("hbss_workplace", "name", "深圳");
    final DynamicObject workplace2 = save("hbss_workplace", "name", "上海");
    final DynamicObject workrole = save("hbpm_workrole", "name", "开发");
    /**
     * A leader position ("isleader" "1") with a work role, under the first organization.
     */
    final DynamicObject position = bo("hbpm_positionhr", "name", "研发经理", "isleader", "1", "workrole", workrole, "adminorg", org);
    final DynamicObject laborreltype = save("hbss_laborreltype", "name", "全职");
    final DynamicObject postype = save("hbss_postype", "name", "全职任职");
    /**
     * The file type shares the employee's labor relation type and the model's position type.
     */
    final DynamicObject fileType = save("hspm_erfiletype", "name", "主档案", "laborreltype", laborreltype, "postype", postype);
    final DynamicObject person = save("hrpi_person", "name", "Anna");
    final DynamicObject employee = bo("hrpi_employee", "empnumber", "E001", "laborreltype", laborreltype, "person", person,
        "mid", 500L, "iscurrentversion", Boolean.TRUE, "datastatus", "1");

    ReviseFixture(String entity, String... coreFields) {
        Rows.forgetSelectString(entity);
        // The config type 1010 is the same value the charge answer gives as changesource.id.
        DynamicObject config = create("hrpi_attachrevisecon", "entitynumber", entity, "type", 1010L);
        DynamicObjectCollection entries = config.getDynamicObjectCollection("entryentity");
        for (String field : coreFields) {
            entries.add(create("hrpi_attachreviseconentry", "fieldtag", field));
        }
        Store.save(config);
        PersonParamsBuilder.clearCalls();
        Remote.register("haos", "IHAOSStaffService", "syncOnePersonStaff", args -> {
            staffSyncs.add(args);
            return new StaffResponse();
        });
        // Answers one entry for the first key of the first argument's map, always with hrBuId 88,
        // so every organization maps to 88.
        Remote.register("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", args -> Collections.singletonList(
            map("adminOrgId", ((Map<?, ?>) args[0]).keySet().iterator().next(), "hrBuId", 88L)));
        Remote.register("hrpi", "IHRPIPersonService", "syncPersonToSysUer", args -> new HashMap<>());
        // each organization has one charge record: the position record's depemp
        Remote.register("hrpi", "IHRPIChargeService", "queryPastChargeByOrgId", args -> Collections.singletonMap(
            ((List<?>) args[0]).get(0), Collections.singletonList(map("id", 900L, "changesource.id", 1010L,
                "depemp", Store.query("hrpi_empposorgrel", null).get(0).getLong("depemp.id")))));
    }

    void tearDown() {
        for (String[] service : SERVICES) {
            Remote.unregister(service[0], service[1], service[2]);
        }
        PersonParamsBuilder.clearCalls();
        Store.clear();
    }

    /** A base-data row whose business object id is its own id. */
    static DynamicObject bo(String entity, Object... pairs) {
        // Saving first gives the row a primary key, which is then copied into boid and saved
        // again.
        DynamicObject row = save(entity, pairs);
        row.set("boid", row.getPkValue());
        return Store.save(row);
    }

    /** A new business object with one effective version, made by the history service; answers the version. */
    public static DynamicObject his(String entity, Object... pairs) {
        DynamicObject row = create(entity, pairs);
        // The id is set before the history service sees the row, so the new version keeps a known
        // id.
        row.set("id", Store.nextId());
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(row);
        // The request has the shape data, then a list of one map, then hisDyns holding the single
        // row.
        Map<String, Object> result = AttacheHandlerService.getInstance().invokeSaveBatch(
            map("data", Collections.singletonList(map("hisDyns", rows))));
        // Unwraps data[0].data from the result, then the first entry of versionChangeRespDataList
        // and its first new object.
        Map<?, ?> data = (Map<?, ?>) ((Map<?, ?>) ((List<?>) result.get("data")).get(0)).get("data");
        return ((DynamicObject[]) ((Map<?, ?>) ((List<?>) data.get("versionChangeRespDataList")).get(0)).get("newDynamicObjects"))[0];
    }

    /** The current rows of the entity, or its history versions. */
    static List<DynamicObject> rows(String entity, boolean current) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : Store.query(entity, null)) {
            // getBoolean on iscurrentversion decides the split, so rows with no current flag land
            // among the versions.
            if (row.getBoolean("iscurrentversion") == current) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * A new, unsaved position record with a fresh id that links the fixture's employee, person,
     * organization, position, position type and work place.
     */
    DynamicObject model() {
        return create("hrpi_empposorgrel", "id", Store.nextId(), "employee", employee, "person", person, "adminorg", org,
            "position", position, "postype", postype, "workplace", workplace, "apositiontype", "1", "isprimary", Boolean.TRUE,
            "startdate", date(2022, 1, 1), "businessstatus", "1");
    }

    /** The calls of one kind made to the charge-person maintenance. */
    public static List<Object> chargeCalls(String method) {
        List<Object> calls = new ArrayList<>();
        // Each recorded call is a pair of a method name and a list of arguments; the argument
        // lists of the matching calls are joined in call order.
        for (Object[] call : PersonParamsBuilder.calls()) {
            if (method.equals(call[0])) {
                calls.addAll((List<?>) call[1]);
            }
        }
        return calls;
    }

    /**
     * Takes alternating keys and values; keys must be Strings, a later duplicate key overwrites an
     * earlier one, and an odd count fails on the missing last value.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
