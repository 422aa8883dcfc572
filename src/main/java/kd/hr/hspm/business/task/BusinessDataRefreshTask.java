/*
 * Scheduled task that refreshes service-length figures in two passes run in order: perserlenStart
 * over hrpi_perserlen rows, then empentrelStart over hrpi_empentrel rows. Each pass reads up to
 * TOP ids above the last handled id, loads those rows and recomputes their values. It then copies
 * one result per person into hrpi_pernontsprop: servicelen in the first pass, entservicelen in the
 * second. Only rows whose person passes that pass's person set are saved. Each pass catches its
 * own exceptions, so a failure in the first still lets the second run, and pages saved before a
 * failure stay saved.
 */
package kd.hr.hspm.business.task;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRPerserlenHelper;
import kd.hr.hbp.common.model.PerserModel;
import kd.hr.hspm.business.domian.handler.CalServiceLengthHandler;
import kd.hr.hspm.business.util.BusinessUtils;

import org.apache.commons.lang.time.StopWatch;

/**
 * <p>用于业务数据的刷新（工作年限、服务年限等）</p>
 *
 */
public class BusinessDataRefreshTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(BusinessDataRefreshTask.class);
    private static final HRBaseServiceHelper PERSERLEN_HELPER = new HRBaseServiceHelper("hrpi_perserlen");
    private static final HRBaseServiceHelper PERNONTSPROP_HELPER = new HRBaseServiceHelper("hrpi_pernontsprop");
    private static final HRBaseServiceHelper EMPENTREL_HELPER = new HRBaseServiceHelper("hrpi_empentrel");
    /**
     * Page size of both passes; a page shorter than this ends the pass once it has been saved.
     */
    protected static final int TOP = 100;

    /**
     * StopWatch split times are measured from start, so the second logged split includes the
     * perserlen pass. For example, 40 ms for perserlen and 60 ms more for empentrel logs 40, then
     * 100.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOGGER.info("BusinessDataRefreshTask#execute_start");
        final StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        try {
            perserlenStart();
            stopWatch.split();
            LOGGER.info("BusinessDataRefreshTask#execute_perserlenUse time is: {} ms.", stopWatch.getSplitTime());
            empentrelStart();
            stopWatch.split();
            LOGGER.info("BusinessDataRefreshTask#execute_empentrelUse time is: {} ms.", stopWatch.getSplitTime());
        } finally {
            stopWatch.stop();
            LOGGER.info("BusinessDataRefreshTask#execute_end time is: {} ms.", stopWatch.getTime());
        }
    }

    private void perserlenStart() {
        DynamicObject[] dyArray;
        long id = 0L;
        try {
            // A null or empty page ends the loop; id is the exclusive lower bound for the next
            // page.
            while ((dyArray = queryInfoPerserlen(id)) != null && dyArray.length > 0) {
                // 更新累计劳动合同次数
                updComsercount(dyArray);
                for (DynamicObject dynamicObject : dyArray) {
                    // 工作年限数据计算
                    calculatePerserlenData(dynamicObject);
                }
                // 查询出当前待处理id中当前有效的数据
                Set<Long> collectEmployee = Arrays.stream(dyArray).map(arg -> arg.getLong("employee.id")).collect(Collectors.toSet());
                QFilter qFilter = new QFilter("iscurrentversion", QCP.equals, "1").and("datastatus", QCP.equals, "1");
                final QFilter idStatus = new QFilter("employee.id", QCP.in, collectEmployee);
                QFilter[] qFilters = new QFilter[]{
                        qFilter,
                        getStatusFilter(),
                        getWorkStatusFilter(1010L),
                        idStatus};
                DynamicObject[] ids = EMPENTREL_HELPER.query("id,person,employee", qFilters);
                Set<Long> longList = Arrays.stream(ids).map(arg -> arg.getLong("person.id")).collect(Collectors.toSet());
                // 根据id查询出人员非任职经历属性数据
                DynamicObject[] basicInfoList = queryBasicInfo(longList);
                // 更新人员非任职经历属性表
                for (DynamicObject dynamicObject : basicInfoList) {
                    // Matches by person id across the whole page. If several perserlen rows share
                    // a person, the last one in page order sets servicelen.
                    for (DynamicObject perserlen : dyArray) {
                        if (dynamicObject.getLong("person.id") == perserlen.getLong("person.id")) {
                            // 社会性工作年限
                            dynamicObject.set("servicelen", perserlen.get("socialworkage"));
                        }
                    }
                }
                // Rows of persons outside longList keep the workyear and socialworkage computed
                // above in memory only; they are not saved here.
                DynamicObjectCollection lenObjectCollection = addDataToCollection(dyArray, longList);
                PERSERLEN_HELPER.save(lenObjectCollection);

                DynamicObjectCollection perObjectCollection = addDataToCollection(basicInfoList, longList);
                PERNONTSPROP_HELPER.save(perObjectCollection);
                if (dyArray.length < TOP) {
                    break;
                }
                // Takes the last loaded row as the highest id of the page, and that id becomes the
                // next lower bound.
                id = dyArray[dyArray.length - 1].getLong("id");
            }
        } catch (Exception ex) {
            LOGGER.error("handle_perserlen_ex", ex);
        }
    }

    /**
     * Fills comsercount for the page in three steps. First it collects non-zero employee ids and
     * looks up each one's use date. Next it builds a PerserModel for each row that has a person,
     * an employee, a use date and a joincomdate, reading a missing adjustcomtime as zero. Last it
     * runs the batch calculation and copies each model's count back by employee id. Rows lacking
     * any of these keep their old comsercount, and nothing is saved when no model was built.
     */
    private void updComsercount(DynamicObject[] dyArray) {
        LOGGER.info("===updComsercount start===");
        Set<Long> empIds = new HashSet<>();
        List<PerserModel> perserModelList = new ArrayList<>();
        for (DynamicObject dynamicObject : dyArray) {
            long empId = dynamicObject.getLong("employee.id");
            if (0 != empId) {
                empIds.add(empId);
            }
        }
        //返回实际开始工作日期
        Map<Long, Date> empIdUseDateMap = CalServiceLengthHandler.getUseDateByEmployeeId(empIds);
        for (DynamicObject dynamicObject : dyArray) {
            PerserModel perserModel = new PerserModel();
            long personId = dynamicObject.getLong("person.id");
            long empId = dynamicObject.getLong("employee.id");
            if (0 == personId || 0 == empId) {
                // 若没有人员和任职信息，则不处理
                continue;
            }
            Date useDate = empIdUseDateMap.get(empId);
            Date joincomdate = dynamicObject.getDate("joincomdate");
            BigDecimal adjustcomtime = dynamicObject.getBigDecimal("adjustcomtime");
            adjustcomtime = adjustcomtime == null ? BigDecimal.ZERO : adjustcomtime;

            if (useDate != null && joincomdate != null) {
                perserModel.setUseDate(useDate);
                perserModel.setJoincomDate(joincomdate);
                perserModel.setAdjustTime(adjustcomtime);

                perserModel.setPersonId(personId);
                perserModel.setEmployeeId(empId);

                perserModelList.add(perserModel);
            }
        }
        if (!CollectionUtils.isEmpty(perserModelList)) {
            //先计算累计劳动合同次数
            HRPerserlenHelper.getBatchCalcComsercount(perserModelList);
            for (DynamicObject dynamicObject : dyArray) {
                long empId = dynamicObject.getLong("employee.id");
                if (0 == empId) {
                    // 若没有任职信息，则不处理
                    continue;
                }
                // If two rows share an employee, both get the count of the first matching model.
                List<PerserModel> list = perserModelList.stream().filter((perser) -> perser.getEmployeeId() == (empId)).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(list)) {
                    dynamicObject.set("comsercount", list.get(0).getComserCount());
                }
            }
            //  保存计算的结果到表
            PERSERLEN_HELPER.save(dyArray);
        }
        LOGGER.info("===updComsercount end===");
    }

    /**
     * Pages the same way as perserlenStart, over employment rows with businessstatus "1" and
     * labrelstatusprd id 1010. Rows with serviceagescheme "2" are gathered by
     * calculateEmpentrelData and computed together by calcAndSetEmpentrelContinuation. Other rows
     * with a startdate get servicelength computed one by one, and rows without a startdate are
     * left unchanged.
     */
    private void empentrelStart() {
        DynamicObject[] dyArray;
        long id = 0L;
        try {
            while ((dyArray = queryEmpentrel(id)) != null && dyArray.length > 0) {
                List<DynamicObject> continuationDys = new ArrayList<>(dyArray.length);

                //  任职经历服务年限统计
                for (DynamicObject dynamicObject : dyArray) {
                    calculateEmpentrelData(dynamicObject, continuationDys);
                }

                CalServiceLengthHandler.calcAndSetEmpentrelContinuation(continuationDys, true, "1", dyArray);

                // 当前数据涉及的人员id
                Set<Long> collect = Arrays.stream(dyArray).map(arg -> arg.getLong("person.id")).collect(Collectors.toSet());
                // 查询人员非任职经历属性表
                DynamicObject[] basicInfoList = queryBasicInfo(collect);
                // 更新人员非任职经历属性表
                for (DynamicObject dynamicObject : basicInfoList) {
                    for (DynamicObject empentrel : dyArray) {
                        if (dynamicObject.getLong("person.id") == empentrel.getLong("person.id")) {
                            // 公司内服务年限
                            dynamicObject.set("entservicelen", empentrel.get("servicelength"));
                        }
                    }
                }
                // collect holds the person of every row in the page, so the whole page is saved,
                // unlike the filtered save in perserlenStart.
                DynamicObjectCollection empCollection = addDataToCollection(dyArray, collect);
                EMPENTREL_HELPER.save(empCollection);

                DynamicObjectCollection perObjectCollection = addDataToCollection(basicInfoList, collect);
                PERNONTSPROP_HELPER.save(perObjectCollection);
                if (dyArray.length < TOP) {
                    break;
                }
                id = dyArray[dyArray.length - 1].getLong("id");
            }
        } catch (Exception ex) {
            LOGGER.error("handle_empentrel_ex", ex);
        }
    }

    /**
     * 添加数据到 DynamicObjectCollection
     */
    protected DynamicObjectCollection addDataToCollection(DynamicObject[] dyArray, Set<Long> personIdSet) {
        List<DynamicObject> collection = new ArrayList<>();
        for (DynamicObject object : dyArray) {
            if (personIdSet.contains(object.getLong("person.id"))) {
                collection.add(object);
            }
        }
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        dynamicObjectCollection.addAll(collection);
        return dynamicObjectCollection;
    }

    // 工作年限数据计算
    private void calculatePerserlenData(DynamicObject dynamicObject) {
        Date firstjoincomdate = dynamicObject.getDate("firstjoincomdate");
        Date joincomdate = dynamicObject.getDate("joincomdate");
        Date joinworktime = dynamicObject.getDate("joinworktime");
        BigDecimal adjustcomtime = dynamicObject.getBigDecimal("adjustcomtime");
        BigDecimal adjustworktime = dynamicObject.getBigDecimal("adjustworktime");
        BigDecimal adjustworkage = dynamicObject.getBigDecimal("adjustworkage");
        adjustcomtime = adjustcomtime == null ? BigDecimal.ZERO : adjustcomtime;
        adjustworktime = adjustworktime == null ? BigDecimal.ZERO : adjustworktime;
        adjustworkage = adjustworkage == null ? BigDecimal.ZERO : adjustworkage;
        // 参加工作时间至今的年数
        BigDecimal joinWorkTimeDiff = BusinessUtils.calcYearsDiff(new Date(), joinworktime);
        // 累计工作年限 = 工作年限调整值 + 参加工作时间(年)
        BigDecimal workyear = adjustworktime.add(joinWorkTimeDiff);
        // 社会性工作年限 = 社会性工作年限调整值 + 参与工作时间(年)
        BigDecimal socialworkage = adjustworkage.add(joinWorkTimeDiff);

        dynamicObject.set("workyear", workyear);
        dynamicObject.set("socialworkage", socialworkage);

    }

    // 任职经历服务年限统计
    private void calculateEmpentrelData(DynamicObject dynamicObject, List<DynamicObject> continuationDys) {
        BigDecimal adjustlength = dynamicObject.getBigDecimal("adjustlength");
        Date startdate = dynamicObject.getDate("startdate");
        if (startdate == null) {
            return;
        }
        adjustlength = adjustlength == null ? BigDecimal.ZERO : adjustlength;
        String serviceAgeScheme = dynamicObject.getString("serviceagescheme");
        if ("2".equals(serviceAgeScheme)) {
            continuationDys.add(dynamicObject);
        } else {
            CalServiceLengthHandler.calcServiceLength(startdate, new Date(), adjustlength, dynamicObject);
        }

    }

    /**
     * First selects up to TOP ids above the given id among rows with datastatus "1", passing id as
     * the order field. A second query then loads the full rows for exactly those ids.
     */
    private static DynamicObject[] queryInfoPerserlen(long id) {
        final QFilter statusFilter = new QFilter("datastatus", QCP.equals, "1");
        QFilter[] qFilters = new QFilter[]{
                new QFilter("id", QCP.large_than, id),
                statusFilter
        };
        final DynamicObject[] ids = PERSERLEN_HELPER.query("id", qFilters, "id", TOP);
        final Object[] idList = Arrays.stream(ids).map(arg -> arg.getLong("id")).toArray();
        QFilter idFilter = new QFilter("id", QCP.in, idList);
        return PERSERLEN_HELPER.query("id,boid,person,employee,servicelen,workyear,firstjoincomdate," +
                        "joincomdate,joinworktime,adjustcomtime," +
                        "adjustworktime,comsercount,workyear,socialworkage,iscurrentversion,adjustworkage",
                new QFilter[]{idFilter});
    }

    /**
     * Filters by person id and datastatus "1" only, so one person may yield several rows.
     */
    private static DynamicObject[] queryBasicInfo(Set<Long> ids) {
        final QFilter statusFilter = new QFilter("datastatus", QCP.equals, "1");
        QFilter idFilter = new QFilter("person.id", QCP.in, ids);
        QFilter[] qFilters = new QFilter[]{statusFilter, idFilter};
        return PERNONTSPROP_HELPER.query("id,boid,person,servicelen ,entservicelen,iscurrentversion", qFilters);
    }

    /**
     * Unlike queryInfoPerserlen, this has no datastatus filter. The id page is limited to
     * businessstatus "1" and labrelstatusprd id 1010 before the full rows are loaded by id.
     */
    private static DynamicObject[] queryEmpentrel(long id) {
        QFilter[] qFilters = new QFilter[]{
                new QFilter("id", QCP.large_than, id),
                getStatusFilter(),
                getWorkStatusFilter(1010L)};
        final DynamicObject[] ids = EMPENTREL_HELPER.query("id", qFilters, "id", TOP);
        final Object[] idList = Arrays.stream(ids).map(arg -> arg.getLong("id")).toArray();
        QFilter idFilter = new QFilter("id", QCP.in, idList);
        return EMPENTREL_HELPER.query("id,boid,person,entservicelen," +
                        "employee.mid,servicelength,adjustlength" +
                        ",startdate,iscurrentversion,serviceagescheme",
                new QFilter[]{idFilter});
    }

    /**
     * 有效的数据
     */
    private static QFilter getStatusFilter() {
        return new QFilter("businessstatus", QCP.equals, "1");
    }

    /**
     * 任职状态
     */
    private static QFilter getWorkStatusFilter(Long labrelStatus) {
        return new QFilter("labrelstatusprd.id", QCP.equals, labrelStatus);
    }
}
