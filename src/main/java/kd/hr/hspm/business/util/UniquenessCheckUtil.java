/*
 * Checks that a phone number, personal email or credential number entered for a person is not
 * already used by another person who is currently an on-board employee. Each check follows the
 * same path. It queries the current, active records holding the value and collects their owners.
 * If the record or person being saved is not among them, it asks the employee entity whether any
 * owner is on board. Each check returns a Tuple: true with "success" when the value may be used,
 * or false with a localized message built by getExTip.
 */
package kd.hr.hspm.business.util;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class UniquenessCheckUtil {
    /**
     * Shared query helpers for the contact, credential and employee entities. EMPLOYEE_HELPER is
     * protected, so subclasses and the package can use it too.
     */
    private final static HRBaseServiceHelper PERCONTACT_HELPER = new HRBaseServiceHelper("hrpi_percontact");
    private final static HRBaseServiceHelper PERCRE_HELPER = new HRBaseServiceHelper("hrpi_percre");
    protected final static HRBaseServiceHelper EMPLOYEE_HELPER = new HRBaseServiceHelper("hrpi_employee");
    /**
     * 1-联系人，手机号在在职员工中唯一
     */
    public final static int TYPE_PHONE = 1;
    /**
     * 2-证件表，证件号在同类型的证件中唯一，且不可重复任一在职员工
     */
    public final static int TYPE_CARDNO = 2;
    /**
     * 联系人-个人电子邮箱 在职员工中唯一
     */
    public final static int TYPE_PEREMAIL = 3;

    /**
     * Returns (true, "success") unless the phone belongs to some other person who is on board.
     * When detail is true, the failure message names that employee.
     */
    public static Tuple<Boolean, String> checkPhone(long personId, String phone, boolean detail) {
        // A non-positive personId or an empty phone skips every query and passes.
        if (personId <= 0) {
            return Tuple.create(true, "success");
        }
        if (HRStringUtils.isEmpty(phone)) {
            return Tuple.create(true, "success");
        }
        // Only records with iscurrentversion 1 and datastatus 1 count as existing holders of the
        // phone.
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1")
                .and("datastatus", "=", "1");
        QFilter phoneFilter = new QFilter("phone", "=", phone);
        DynamicObject[] percontactDys =
            PERCONTACT_HELPER.query("person,phone", new QFilter[] {qFilter, phoneFilter});
        if (ArrayUtils.isNotEmpty(percontactDys)) {
            Set<Long> personIds =
                Stream.of(percontactDys).map(val -> val.getLong("person.id")).collect(Collectors.toSet());
            // If the caller's own person already holds this phone, the check passes even when
            // others hold it too. For example, personId 5 with holders {5, 7} passes at once,
            // while holders {7, 9} go on to the on-board lookup.
            if (!personIds.contains(personId)) {
                DynamicObject[] employeeArray = getOnBoardEmployee(personIds);
                if (ArrayUtils.isNotEmpty(employeeArray)) {
                    // Only the first on-board match is reported, so with several duplicates the
                    // employee named depends on the query's row order.
                    DynamicObject person = employeeArray[0].getDynamicObject("person");
                    return Tuple.create(false,  getExTip(person, TYPE_PHONE, detail));
                }
            }
        }
        return Tuple.create(true, "success");
    }

    /**
     * Follows the same flow and pass rules as checkPhone, but matches the peremail field and
     * reports with TYPE_PEREMAIL.
     */
    public static Tuple<Boolean, String> checkPerEmail(long personId, String perEmail, boolean detail) {
        if (personId <= 0) {
            return Tuple.create(true, "success");
        }
        if (HRStringUtils.isEmpty(perEmail)) {
            return Tuple.create(true, "success");
        }
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1")
                .and("datastatus", "=", "1");
        QFilter perEmailFilter = new QFilter("peremail", "=", perEmail);
        DynamicObject[] percontactDys =
                PERCONTACT_HELPER.query("person,peremail", new QFilter[] {qFilter, perEmailFilter});
        if (percontactDys != null && percontactDys.length > 0) {
            Set<Long> personIds =
                    Stream.of(percontactDys).map(val -> val.getLong("person.id")).collect(Collectors.toSet());
            if (!personIds.contains(personId)) {
                DynamicObject[] employeeArray = getOnBoardEmployee(personIds);
                if (ArrayUtils.isNotEmpty(employeeArray)) {
                    DynamicObject person = employeeArray[0].getDynamicObject("person");
                    return Tuple.create(false, getExTip(person, TYPE_PEREMAIL, detail));
                }
            }
        }
        return Tuple.create(true, "success");
    }

    /**
     * Matches employees through their person reference, so callers pass person ids.
     */
    public static DynamicObject[] getOnBoardEmployee(Set<Long> personIds) {
        return getOnBoardByField("person.id", personIds);
    }

    /**
     * The ids are matched against the employee's own id, not its person, so the values passed here
     * must be employee ids despite the parameter name.
     */
    public static DynamicObject[] getOnBoardPersonByEmpId(Set<Long> personIds) {
        return getOnBoardByField("id", personIds);
    }

    /**
     * An employee counts as on board only when labrelstatusprd equals 1010 and businessstatus,
     * datastatus and iscurrentversion are all 1. Only the person field is loaded, which is what
     * the callers read.
     */
    private static DynamicObject[] getOnBoardByField(String field, Set<Long> personIds) {
        QFilter qFilter = new QFilter("laborrelstatus.labrelstatusprd", "=", 1010L);
        QFilter personFilter = new QFilter(field, "in", personIds);
        QFilter businessStatus = new QFilter("businessstatus", "=", "1");
        QFilter dataStatusF = new QFilter("datastatus", "=", "1");
        QFilter curVersion = new QFilter("iscurrentversion", "=", "1");
        return EMPLOYEE_HELPER.query("person", new QFilter[]{personFilter, qFilter, businessStatus, curVersion, dataStatusF});
    }

    /**
     * cardNo has no empty shortcut. A null or non-positive typeId drops the credential type
     * condition, so the number is then checked across all types.
     */
    public static Tuple<Boolean, String> checkCardNo(Long percreId, Long typeId, String cardNo, boolean detail) {
        QFilter filter = new QFilter("number", "=", cardNo)
                .and("datastatus", "=", "1")
                .and("iscurrentversion", "=", "1");
        if (typeId != null && typeId > 0L) {
            filter.and("credentialstype", "=", typeId);
        }
        DynamicObject[] percreDys = PERCRE_HELPER.query("number,person", new QFilter[] {filter});
        if (ArrayUtils.isNotEmpty(percreDys)) {
            // If any matching credential has the id percreId, the number is taken as that record's
            // own and the check passes without an employee lookup.
            Optional<DynamicObject> opt = Stream.of(percreDys).filter(val -> val.getLong("id") == percreId).findAny();
            if (!opt.isPresent()) {
                Set<Long> personIds = Stream.of(percreDys).map(val -> val.getLong("person.id")).collect(Collectors.toSet());
                DynamicObject[] employeeArray = getOnBoardEmployee(personIds);
                if (ArrayUtils.isNotEmpty(employeeArray)) {
                    DynamicObject person = employeeArray[0].getDynamicObject("person");
                    return Tuple.create(false, getExTip(person, TYPE_CARDNO, detail));
                }
            }
        }
        return Tuple.create(true, "success");
    }

    /**
     * Builds the failure text from the duplicate person's name and number. With detail true, the
     * message includes both; otherwise it is generic. Any type other than the three constants
     * yields null.
     */
    private static String getExTip(DynamicObject person, int type, boolean detail) {
        String repeatNumber = person.getString("number");
        String repeatName = person.getString("name");
        switch (type) {
            case TYPE_PHONE:
            return detail ? MessageFormat.format(ResManager
                    .loadKDString("手机号码与员工（姓名：{0}，工号：{1}）重复，请修改。",
                            "UniquenessCheckUtil_0", "hr-hspm-business", new Object[0]), repeatName, repeatNumber)
                    : ResManager.loadKDString("“手机号码”与在职员工数据重复，请修改。", "UniquenessCheckUtil_1",
                            "hr-hspm-business", new Object[0]);
            case TYPE_CARDNO:
            return detail ? MessageFormat.format(ResManager
                    .loadKDString("证件号码与员工（姓名：{0}，工号：{1}）重复，请修改。",
                            "UniquenessCheckUtil_2", "hr-hspm-business", new Object[0]), repeatName, repeatNumber)
                    : ResManager.loadKDString("“证件号码”与在职员工数据重复，请修改。", "UniquenessCheckUtil_3",
                            "hr-hspm-business", new Object[0]);
            case TYPE_PEREMAIL:
                return detail ? MessageFormat.format(ResManager
                        .loadKDString("个人电子邮箱与员工（姓名：{0}，工号：{1}）重复，请修改。",
                                "UniquenessCheckUtil_4", "hr-hspm-business", new Object[0]), repeatName, repeatNumber)
                        : ResManager.loadKDString("“个人电子邮箱”与在职人员数据重复，请修改。", "UniquenessCheckUtil_5",
                                "hr-hspm-business", new Object[0]);
            default:
                return null;
        }
    }
}
