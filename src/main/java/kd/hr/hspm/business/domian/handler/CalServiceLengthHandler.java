/*
 * Computes service length in years by walking an employee's current-version employment-relation
 * records backwards from a given record. It also resolves the end date to measure up to, either
 * per employee or per person. calcEmpentrelContinuation first maps each input record's
 * employee.mid to current, active employee ids. It then loads those employees' employment-relation
 * records, groups them by mid, and sums their year spans from newest to oldest. The walk stops
 * after the first older record whose service-age scheme is not "2".
 * calcAndSetEmpentrelContinuation wraps that calculation and can write the totals back onto a
 * caller's array. The end-date helpers use a record's end date when its labour-relation status
 * period id is 1020, and the current time otherwise.
 */
package kd.hr.hspm.business.domian.handler;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hspm.business.util.BusinessUtils;

public class CalServiceLengthHandler {

    private static final Log LOGGER = LogFactory.getLog(CalServiceLengthHandler.class);
    /**
     * Shared helper for employment-relation records; queryEmpentrelByEmpId uses it to load the
     * spans that get summed.
     */
    private static final HRBaseServiceHelper EMPENTREL_HELPER = new HRBaseServiceHelper("hrpi_empentrel");
    /**
     * Shared helper for employee records; queryEmployeeByMid uses it to resolve mids to current
     * employee ids.
     */
    private static final HRBaseServiceHelper EMPLOYEE_HELPER =
            new HRBaseServiceHelper("hrpi_employee");



    /**
     * 重新计算工龄，计算结果放入dyArr中
     *
     * @param continuationDys
     * @param persistFlag
     * @param calFirstAdjTime
     * @param dyArr
     * @return
     */
    public static Map<Long, BigDecimal> calcAndSetEmpentrelContinuation(List<DynamicObject> continuationDys,
                                                                        boolean persistFlag, String calFirstAdjTime, DynamicObject[] dyArr) {
        // Passes judgeTime "0", so no older record is skipped for starting after the input
        // record's start date.
        Map<Long, BigDecimal> totalServiceLengthMap = calcEmpentrelContinuation(continuationDys, calFirstAdjTime, "0");
        // When persistFlag is false, the totals are only returned and dyArr is left untouched.
        if (persistFlag) {
            setRefValueToDyArr(dyArr, totalServiceLengthMap);
        }
        return totalServiceLengthMap;
    }

    /**
     * 获取用于计算计算工龄的最终日期
     *
     * @param empIds
     * @return
     */
    public static Map<Long, Date> getUseDateByEmployeeId(Set<Long> empIds) {
        if (CollectionUtils.isEmpty(empIds)) {
            return new HashMap<>(1);
        }
        // Only current-version rows with datastatus "1" count, so an id with no such row is simply
        // absent from the result.
        QFilter statusQFilter = new QFilter("iscurrentversion", "=", "1").and(new QFilter("datastatus", "=", "1"));
        HRBaseServiceHelper empentrelHelper = new HRBaseServiceHelper("hrpi_employee");
        QFilter filter = new QFilter("id", "in", empIds).and(statusQFilter);
        DynamicObject[] dys = empentrelHelper.query("id, person.id, laborrelstatus, enddate", new QFilter[]{filter});
        if (dys == null || dys.length == 0) {
            return new HashMap<>(1);
        }
        Map<Long, Date> empIdEndDateMap = new HashMap<>(dys.length);
        for (DynamicObject dy : dys) {
            // The date defaults to now, so an employee without status period 1020 is measured up
            // to the moment of the call.
            Date date = new Date();
            long empId = dy.getLong("id");
            if (empId == 0L) {
                continue;
            }
            DynamicObject laborrelstatusDy = dy.getDynamicObject("laborrelstatus");
            if (laborrelstatusDy != null) {
                // A missing labrelstatusprd reference yields 0, which never matches 1020 and keeps
                // the default date.
                long statusId = laborrelstatusDy.getDynamicObject("labrelstatusprd") != null
                        ? laborrelstatusDy.getLong("labrelstatusprd.id")
                        : 0L;
                if (statusId == 1020L) {
                    date = dy.getDate("enddate");
                }
            }
            // Status period 1020 with an empty enddate falls back to now rather than storing null.
            if (date == null) {
                date = new Date();
            }
            empIdEndDateMap.put(empId, date);
        }
        return empIdEndDateMap;
    }

    /**
     * Returns the end date to measure up to for each requested person. The lookup comes from
     * getPersonLabrelstatus, and the date rules are the same as in getUseDateByEmployeeId.
     */
    public static Map<Long, Date> getPersonIdUseDate(Set<Long> personIds) {
        if (CollectionUtils.isEmpty(personIds)) {
            return new HashMap<>(1);
        }
        Map<Long, DynamicObject> personIdempDyMap = getPersonLabrelstatus(personIds);
        // If no requested person has a record at all, the result is empty rather than filled with
        // the current time.
        if (CollectionUtils.isEmpty(personIdempDyMap)) {
            return new HashMap<>(1);
        }
        Map<Long, Date> personIdEndMap = new HashMap<>(personIdempDyMap.size());
        // Loops over the requested ids, not the found ones. Once at least one person is found,
        // every requested person gets an entry, and those without a record get now.
        for (Long personId : personIds) {
            Date date = new Date();
            DynamicObject personStatusDy = personIdempDyMap.get(personId);
            if (personStatusDy != null) {
                DynamicObject laborrelstatusDy = personStatusDy.getDynamicObject("laborrelstatus");
                if (laborrelstatusDy != null) {
                    long statusId = laborrelstatusDy.getDynamicObject("labrelstatusprd") != null
                            ? laborrelstatusDy.getLong("labrelstatusprd.id")
                            : 0L;
                    if (statusId == 1020L) {
                        date = personStatusDy.getDate("enddate");
                    }
                }
            }
            if (date == null) {
                date = new Date();
            }
            personIdEndMap.put(personId, date);
        }
        return personIdEndMap;
    }

    /**
     * 获取人员有效的任职记录
     *
     * @param personIds
     * @return
     */
    public static Map<Long, DynamicObject> getPersonLabrelstatus(Set<Long> personIds) {
        if (CollectionUtils.isEmpty(personIds)) {
            return new HashMap<>(1);
        }
        QFilter statusQFilter = new QFilter("iscurrentversion", "=", "1").and(new QFilter("datastatus", "=", "1"));
        QFilter isLatestFilter = new QFilter("islatestrecord", "=", "1");
        HRBaseServiceHelper empentrelHelper = new HRBaseServiceHelper("hrpi_employee");
        QFilter filter = new QFilter("person.id", "in", personIds).and(statusQFilter).and(isLatestFilter);
        DynamicObject[] dys = empentrelHelper.query("person.id, laborrelstatus, enddate", new QFilter[]{filter});
        // Rows with person.id 0 are dropped. If one person has several latest rows, the merge
        // function keeps the one that comes last in the query result.
        return Arrays.stream(dys).filter(dy -> dy.getLong("person.id") != 0L).collect(
                Collectors.toMap(dy -> dy.getLong("person.id"), dy -> dy, (oldVal, newVal) -> newVal));
    }

    /**
     * 计算工龄接续
     *
     * @param continuationDys continuationDys
     * @return 以员工全局主键(mid)为key，值为该员工可接续的连续任职工龄总和
     */
    public static Map<Long, BigDecimal> calcEmpentrelContinuation(List<DynamicObject> continuationDys,
                                                                 String calFirstAdjTime, String judgeTime) {
        // Keyed by employee.mid. If two input records share a mid, the later one's total
        // overwrites the earlier one's.
        Map<Long, BigDecimal> totalServiceLengthMap = new HashMap<>(16);
        if (continuationDys.size() == 0) {
            return totalServiceLengthMap;
        }
        // Records whose employee.mid is 0 are left out of the lookup, so they find no group below
        // and get no total.
        Set<Long> empMid =
                continuationDys.stream().filter(conDy -> conDy.getLong("employee.mid") != 0L).map(conDy -> conDy.getLong("employee.mid")).collect(Collectors.toSet());
        // 补全mid全局主键id，防止形参给的数据没有mid
        DynamicObject[] empMidDys = queryEmployeeByMid(empMid);
        // Returns an empty map when no input mid matches a current, active employee.
        if (empMid.size() == 0 || HRArrayUtils.isEmpty(empMidDys)) {
            return totalServiceLengthMap;
        }
        // 根据全局主键查找人员主键id 批量查询对应的老任职记录
        Set<Long> empIds = Arrays.stream(empMidDys).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        // Only current-version records are loaded; there is no datastatus filter at this step.
        DynamicObject[] oldEmpentrelDys = queryEmpentrelByEmpId(empIds);
        if (HRArrayUtils.isEmpty(oldEmpentrelDys)) {
            return totalServiceLengthMap;
        }
        // Groups the loaded records under their employee's mid, matching the mid read from each
        // input record.
        Map<Long, List<DynamicObject>> midEmpentrelMap =
                Arrays.stream(oldEmpentrelDys).collect(Collectors.groupingBy(conDy -> conDy.getLong("employee.mid")));
        for (DynamicObject conDy : continuationDys) {
            long lastId = conDy.getLong("boid");
            long mid = conDy.getLong("employee.mid");
            Date sData = conDy.getDate("startdate");
            List<DynamicObject> oldEmpentrelTmpDys = midEmpentrelMap.get(mid);
            if (oldEmpentrelTmpDys == null || oldEmpentrelTmpDys.size() == 0) {
                continue;
            }
            // Sorts by start date, newest first, with null start dates last; the sort changes the
            // grouped list in place. Example: starts of 2020, null and 2015 come out as 2020,
            // 2015, null.
            oldEmpentrelTmpDys.sort(CalServiceLengthHandler::compare);
            // 当前人最终的可接续工龄
            BigDecimal lastServiceLength = new BigDecimal(0);
            for (DynamicObject oldEmpentrelDy : oldEmpentrelTmpDys) {
                Date startDate = oldEmpentrelDy.getDate("startdate");
                // With judgeTime "1", any older record that starts after the input record's start
                // date is excluded.
                if ("1".equals(judgeTime) && sData.before(startDate)) {
                    continue;
                }
                long oldId = oldEmpentrelDy.getLong("boid");
                //结束日期（如果不是当前任职记录）、工龄调整
                Date endDate;
                BigDecimal adjustLength = oldEmpentrelDy.getBigDecimal("adjustlength");
                // 当前任职记录：按需计入调整工龄
                if (lastId == oldId) {
                    // For the input record itself (same boid), the span ends now, unless its
                    // status period is 1020, in which case it ends at its enddate.
                    endDate = new Date();
                    long statusPro = oldEmpentrelDy.getLong("labrelstatusprd.id");
                    if (statusPro == 1020L) {
                        endDate = oldEmpentrelDy.getDate("enddate");
                    }
                    // The input record's adjustlength is added only when calFirstAdjTime is "1".
                    // Example: a 3.5-year span with adjustlength 1 gives 4.5 with "1" and 3.5
                    // otherwise.
                    if ("1".equals(calFirstAdjTime)) {
                        lastServiceLength = lastServiceLength.add(calcServiceLength(startDate, endDate, adjustLength,
                                null));
                        continue;
                    }
                    // The scheme check further down does not run for the input record, so the walk
                    // always carries on past it.
                    lastServiceLength = lastServiceLength.add(calcServiceLength(startDate, endDate, null));
                    continue;
                }
                endDate = oldEmpentrelDy.getDate("enddate");
                // An older record missing either date contributes nothing and, because this
                // continue skips the scheme check, does not stop the walk.
                if (startDate == null || endDate == null) {
                    continue;
                }
                // Older records always include their adjustlength.
                lastServiceLength = lastServiceLength.add(calcServiceLength(startDate, endDate, adjustLength, null));
                //工龄计算方案不是接续计算时，不再向前接续
                String serviceAgeScheme = oldEmpentrelDy.getString("serviceagescheme");
                // This record is counted before the check, so the chain ends with it included.
                // Example: spans A (input), B (scheme "2") and C (scheme "1"), followed by D, sum
                // to A+B+C; D is never reached.
                if (!"2".equals(serviceAgeScheme)) {
                    break;
                }
            }
            // Only mids with at least one loaded record get an entry, even if that entry sums to
            // zero.
            totalServiceLengthMap.put(mid, lastServiceLength);
        }
        return totalServiceLengthMap;
    }

    /**
     * Orders by start date descending, with nulls last; calcEmpentrelContinuation uses it to walk
     * records from newest to oldest.
     */
    private static int compare(DynamicObject dynamicObject, DynamicObject dynamicObject1) {
        return Comparator.nullsLast(Comparator.<Date>reverseOrder()).compare(dynamicObject.getDate("startdate"), dynamicObject1.getDate("startdate"));
    }

    /**
     * 将工龄值回写给dyArray
     *
     * @param dyArray
     * @param totalServiceLengthMap 连续工龄的总额
     */
    private static void setRefValueToDyArr(DynamicObject[] dyArray, Map<Long, BigDecimal> totalServiceLengthMap) {
        for (DynamicObject dynamicObject : dyArray) {
            setToDy(totalServiceLengthMap, dynamicObject);
        }

    }

    /**
     * Writes servicelength only on objects whose own scheme is "2" and whose mid has a computed
     * total; all other objects keep their current value.
     */
    private static void setToDy(Map<Long, BigDecimal> totalServiceLengthMap, DynamicObject dynamicObject) {
        //工龄计算方案不等于接续计算时工龄不回写
        String serviceAgeScheme = dynamicObject.getString("serviceagescheme");
        if (!"2".equals(serviceAgeScheme)) {
            return;
        }
        long mid = dynamicObject.getLong("employee.mid");
        BigDecimal serviceLength = totalServiceLengthMap.get(mid);
        if (serviceLength != null) {
            dynamicObject.set("servicelength", serviceLength);
        }
    }

    /**
     * The result is the year difference plus adjustlength. If an object is given, the same value
     * is also stored in its servicelength field.
     */
    public static BigDecimal calcServiceLength(Date startdate, Date enddate, BigDecimal adjustlength,
            DynamicObject dynamicObject) {
        BigDecimal years = calcYearsDiff(enddate, startdate);
        BigDecimal serviceLength = years.add(adjustlength);
        if (dynamicObject != null) {
            dynamicObject.set("servicelength", serviceLength);
        }
        return serviceLength;
    }

    /**
     * Same as the adjusted overload, but with no adjustment added.
     */
    public static BigDecimal calcServiceLength(Date startdate, Date enddate, DynamicObject dynamicObject) {
        BigDecimal serviceLength = calcYearsDiff(enddate, startdate);
        if (dynamicObject != null) {
            dynamicObject.set("servicelength", serviceLength);
        }
        return serviceLength;
    }

    /**
     * @param empIds 员工主键id
     * @return 这些员工当前版本的任职记录
     */
    private static DynamicObject[] queryEmpentrelByEmpId(Set<Long> empIds) {
        // Current version only; matching is by employee id, and the ids come from
        // queryEmployeeByMid.
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter midFilter = new QFilter("employee", "in", empIds);
        return EMPENTREL_HELPER.query(
                "id,boid,person,entservicelen,employee.mid,servicelength,adjustlength,startdate,enddate,iscurrentversion,serviceagescheme,boid,labrelstatusprd",
                new QFilter[]{qFilter, midFilter});
    }

    /**
     * @param empMid 查询人员全局主键id
     * @return
     */
    private static DynamicObject[] queryEmployeeByMid(Set<Long> empMid) {
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter dataStatusQFilter = new QFilter("datastatus", "=", "1");
        // Only current-version employees with datastatus "1" are returned, so stale or inactive
        // mids yield no id.
        QFilter midFilter = new QFilter("mid", "in", empMid);
        return EMPLOYEE_HELPER.query("id,mid", new QFilter[]{qFilter, midFilter, dataStatusQFilter});
    }

    /**
     * 计算两个日期之间相差的年数
     *
     * @param endDate
     * @param startDate
     * @return
     */
    @Deprecated
    public static BigDecimal calcYearsDiff(Date endDate, Date startDate) {
        // Delegates to BusinessUtils; note the argument order is end date first, then start date.
        return BusinessUtils.calcYearsDiff(endDate, startDate);
    }

}
