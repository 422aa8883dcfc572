/*
 * Tests how `PersonReviseService` collects history versions of a record that overlap an employee
 * file's period and turns them into timeline data for a custom control. It also tests opening a
 * record's detail view in the revise container. `setUp` stubs the remote field lookup, sets
 * `empexptype` to ONLY_DEPT for the file's organization and saves a file starting on 2020-01-01.
 * `tearDown` empties the store and unregisters the stub.
 */
package kd.hr.hspm.business.revise;

import static kd.hr.hspm.business.Rows.date;
import static kd.hr.hspm.business.Rows.id;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.stub.Remote;
import kd.bos.stub.Store;
import kd.bos.stub.StubView;
import kd.hr.hspm.business.Rows;
import kd.hr.hpfs.business.utils.AppParamUtil;
import kd.hr.hpfs.business.utils.HpfsPersonInfoParamUtil.EmpExpTypeEnum;
import kd.hr.hpfs.common.enums.AppParamEnum;

public class PersonReviseServiceTest {

    private static final String ENTITY = "hrpi_empposorgrel";
    private DynamicObject employee;
    private DynamicObject file;
    private DynamicObject rd;
    private DynamicObject rd2;
    private DynamicObject position;
    private DynamicObject postype;

    @Before
    public void setUp() {
        // The stub answers every call with the single field "startdate", whatever the arguments.
        Remote.register("hrpi", "IHRPIAttachReviseConService", "getFieldsByEntityNameAndType",
            args -> Collections.singletonList("startdate"));
        DynamicObject org = save("haos_adminorghr", "name", "总部");
        // The app parameter is keyed by the organization id, and that same organization is set on
        // the file below.
        AppParamUtil.setAppParam(AppParamEnum.COMMON, id(org), "empexptype", EmpExpTypeEnum.ONLY_DEPT);
        employee = save("hrpi_employee", "name", "Anna");
        file = save("hspm_ermanfile", "startdate", date(2020, 1, 1), "org", org, "employee", employee);
        Rows.forgetSelectString("hspm_ermanfile");
        rd = save("haos_adminorghr", "name", "研发部");
        rd2 = save("haos_adminorghr", "name", "研发二部");
        position = save("hbpm_positionhr", "name", "Java工程师");
        postype = save("hbss_postype", "name", "全职任职");
    }

    @After
    public void tearDown() {
        Store.clear();
        Remote.unregister("hrpi", "IHRPIAttachReviseConService", "getFieldsByEntityNameAndType");
    }

    /**
     * Saves one version row of `ENTITY` with the given business id, period, effective date
     * (`bsed`) and organization, plus a fixed position and post type. It sets the `adminorg`
     * display name each time, and that name appears in the revise description the test expects.
     */
    private DynamicObject version(long boId, Date start, Date end, Date bsed, DynamicObject org, boolean current) {
        DynamicObject row = save(ENTITY, "boid", boId, "employee", employee, "startdate", start, "enddate", end, "bsed", bsed,
            "adminorg", org, "position", position, "apositiontype", "1", "postype", postype, "initstatus", "2",
            "datastatus", "1", "iscurrentversion", current);
        ((DynamicProperty) Store.type(ENTITY).getProperty("adminorg")).setDisplayName(new LocaleString("行政组织"));
        return row;
    }

    /** The file shows only the records that overlap its period (empexptype ONLY_DEPT of the file's organization). */
    @Test
    public void versionsOfTheFilePeriodFeedTheTimeline() {
        // The far-future end date stands for an open period and is expected to be shown as "至今".
        Date open = date(2999, 12, 31);
        // Business id 11 ends on 2019-12-31, before the file starts, so it is expected to be left
        // out of the history.
        version(11L, date(2019, 1, 1), date(2019, 12, 31), date(2019, 1, 1), rd, false);
        // Three versions of business id 22 share one period and differ by effective date and
        // organization. The expected history lists `second` and then `first`, newest effective
        // date first, and leaves out the current version.
        DynamicObject first = version(22L, date(2020, 2, 1), open, date(2020, 2, 1), rd, false);
        DynamicObject second = version(22L, date(2020, 2, 1), open, date(2021, 1, 1), rd2, false);
        version(22L, date(2020, 2, 1), open, date(2021, 1, 1), rd2, true);

        PersonReviseService service = new PersonReviseService(true, ENTITY);
        Map<String, Object> params = new HashMap<>();
        params.put("entityname", ENTITY);
        params.put("employeeid", id(employee));
        params.put("ermanfileid", id(file));
        DynamicObject[] history = service.getHisVersions(params);
        assertEquals(Arrays.asList(id(second), id(first)), Arrays.asList(id(history[0]), id(history[1])));

        StubView view = new StubView();
        view.addControl(new CustomControl("customcontrolap"));
        view.getFormShowParameter().setCustomParam("groupname", "任职经历");
        // This overload is called with explicit arguments and gives the version rows that are fed
        // to the timeline.
        DynamicObject[] all = service.getHisVersions(ENTITY, id(employee), id(file), null, false, true);
        // Passes business id "22" and the id of `second` as the selected version, so the first
        // entry of `dataversonlist` is expected to be flagged as selected.
        service.customControlInitData(all, "22", String.valueOf(id(second)), "init", view);

        Map<?, ?> sent = (Map<?, ?>) ((CustomControl) view.getControl("customcontrolap")).getData();
        assertEquals("init", sent.get("eventName"));
        Map<?, ?> record = (Map<?, ?>) ((List<?>) sent.get("data")).get(0);
        assertEquals("至今", record.get("enddate"));
        // `empinfo` holds the organization name of the selected version followed by the position
        // name.
        assertEquals(Arrays.asList("研发二部", "Java工程师"), record.get("empinfo"));
        assertEquals(Collections.singletonList("全职"), record.get("label"));
        List<?> versions = (List<?>) record.get("dataversonlist");
        Map<?, ?> latest = (Map<?, ?>) versions.get(0);
        assertEquals(Boolean.TRUE, latest.get("selectversionflag"));
        // The newest version is described as a change of the field whose display name was set in
        // `version`, and the oldest as the creation of the group named in the form's "groupname"
        // param.
        assertEquals("变更了行政组织", latest.get("revisedesc"));
        assertEquals("创建任职经历", ((Map<?, ?>) versions.get(1)).get("revisedesc"));
    }

    @Test
    public void detailPageOpensInTheReviseContainer() {
        StubView view = new StubView();
        Map<String, Object> params = new HashMap<>();
        // The detail page is expected as a bill form in view status for primary key "5", aimed at
        // the "revise_info" container, and its page id is written back into `params` as
        // "revPageId".
        new PersonReviseService().openDetailViewRevise("5", ENTITY, view, params);
        BillShowParameter shown = (BillShowParameter) view.getShownForms().get(0);
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals("5", shown.getPkId());
        assertEquals("revise_info", shown.getOpenStyle().getTargetKey());
        assertEquals(shown.getPageId(), params.get("revPageId"));
    }
}
