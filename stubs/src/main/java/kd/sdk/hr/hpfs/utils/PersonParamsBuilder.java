// Stand-in for the host platform: the organization charge-person maintenance of the file platform; records each call.
package kd.sdk.hr.hpfs.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.sdk.hr.common.entity.DepEmpEntity;
import kd.sdk.hr.common.entity.DiscardChargePerson;

public class PersonParamsBuilder {

    private static final List<Object[]> CALLS = new ArrayList<>();

    public void setChargePerson(List<DepEmpEntity> depEmpEntities) {
        record("setChargePerson", depEmpEntities);
    }

    public void updateChargePerson(List<Map<String, Object>> chargePersons) {
        record("updateChargePerson", chargePersons);
    }

    public void discardChargePerson(List<DiscardChargePerson> discardChargePersons) {
        record("discardChargePerson", discardChargePersons);
    }

    private static synchronized void record(String method, List<?> args) {
        CALLS.add(new Object[]{method, new ArrayList<>(args)});
    }

    /** The calls made so far, oldest first: {method name, list passed}. */
    public static synchronized List<Object[]> calls() {
        return new ArrayList<>(CALLS);
    }

    public static synchronized void clearCalls() {
        CALLS.clear();
    }
}
