/*
 * Runs a one-time data upgrade that brings charge-person (兼负责人) assignments in line with the
 * revision log of position-relation records. executeUpgrade reads every revision log row for
 * hrpi_empposorgrel and groups the rows by the revised record's bo id. For each bo it decides
 * whether the bo's effective record needs its charge person discarded, added, or both. All
 * discards go to the service in one batch, then all additions in a second batch. execute wraps the
 * upgrade in a transaction and disables the task's job and schedule only when the upgrade finishes
 * without an exception.
 */
package kd.hr.hspm.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.hr.hspm.business.domian.repository.inforevise.EmpposorgrelRepository;
import kd.hr.hspm.business.domian.service.impl.inforevise.EmpposorgrelServiceImpl;
import kd.sdk.hr.hspm.business.repository.CommonQueryRepository;

/**
 * 数据升级——根据任职经历修订日志处理兼负责人
 */
public class EmpPosOrgRelChargePersonTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(EmpPosOrgRelChargePersonTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The start time is taken before the transaction, so the logged duration covers the
        // upgrade, its commit and the disabling of the task.
        long requestStartTime = System.currentTimeMillis();
        LOGGER.info("数据升级任务 开始执行:");

        // The whole upgrade runs in one transaction. Any exception is logged and marks it for
        // rollback, and is not rethrown, so the task itself still completes.
        try(TXHandle required = TX.required()) {
            try {
                this.executeUpgrade(map);
            } catch (Exception e) {
                // 有异常，事务回滚
                LOGGER.error("数据升级任务 执行失败", e);
                required.markRollback();
                // The task stays enabled, so the upgrade runs again on its next schedule.
                return;
            }
        }

        // This runs after the transaction has committed, so the upgrade is disabled after its
        // first successful run.
        disableTask();

        long requestEndTime = System.currentTimeMillis();
        LOGGER.info("数据升级任务: 执行完，共耗时 {} 毫秒", (requestEndTime - requestStartTime));
    }

    /**
     * 数据升级任务(天)
     * @param map 定时任务传参
     */
    public void executeUpgrade(Map<String, Object> map){
        // Only log rows whose revisenumber is hrpi_empposorgrel are read, and only the columns
        // used below for grouping, ordering and the revise type.
        QFilter entityNumberFilter = new QFilter("revisenumber", QCP.equals, "hrpi_empposorgrel");
        // 查询业务数据修订日志表获得信息变更表单id集合
        DynamicObject[] reviseLogDynArr = CommonQueryRepository.getInstance().queryColsInfoByFilter(
                "hspm_revempposlog",
                Sets.newHashSet("id", "revisebo", "revisetype", "revisedate"),
                entityNumberFilter);

        // One id is collected per log row, so a bo revised several times appears several times
        // here; the list is passed to the repository as it is.
        List<Long> empPosOrgRelBoIdList = Arrays.stream(reviseLogDynArr).map(dyn -> dyn.getLong("revisebo.id")).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(empPosOrgRelBoIdList)) {
            LOGGER.info("empPosOrgRelBoIdList is empty!");
            return;
        }

        // Any bo with no effective history record returned here is skipped later in the loop,
        // because its map lookup gives null.
        DynamicObject[] empPosOrgRelDynArr = EmpposorgrelRepository.getInstance().queryEffectiveHisDataByBoIds(empPosOrgRelBoIdList);
        if (empPosOrgRelDynArr == null || empPosOrgRelDynArr.length == 0) {
            LOGGER.info("revisebo is empty!");
            return;
        }
        // 获取任职经历boId与任职经历动态对象集合一一映射map
        Map<Long, DynamicObject> boIdVsEmpPosOrgRelDynMap = Arrays.stream(empPosOrgRelDynArr).collect(Collectors.toMap(dyn -> dyn.getLong("boid") , dyn -> dyn,(o1, o2) -> o1));
        // 获取业务数据修订日志多个修订数据boId与动态对象集合一对多映射map
        Map<Long, List<DynamicObject>> boIdVsLogDynArrMap = Arrays.stream(reviseLogDynArr).collect(Collectors.groupingBy(dyn -> dyn.getLong("revisebo.id")));
        // Each entry pairs one bo id with all of its log rows, so a bo gets one decision however
        // many times it was revised.
        Set<Map.Entry<Long, List<DynamicObject>>> entries = boIdVsLogDynArrMap.entrySet();

        //初始化需要撤销兼负责人动态对象集合
        List<DynamicObject> discardChargePersonDynList = Lists.newArrayListWithExpectedSize(16);
        //初始化需要新增兼负责人动态对象集合
        List<DynamicObject> addChargePersonDynList = Lists.newArrayListWithExpectedSize(16);
        // One service instance is reused for the leader-position checks and for both batch calls
        // at the end.
        EmpposorgrelServiceImpl empPosOrgRelService = new EmpposorgrelServiceImpl();

        //遍历修订日志多条数据获得最终版本，进行对应兼负责人操作
        for(Map.Entry<Long, List<DynamicObject>> entry : entries){
            Long boId = entry.getKey();
            List<DynamicObject> logDynList = entry.getValue().stream().sorted(Comparator.comparing(dyn -> dyn.getDate("revisedate"))).collect(Collectors.toList());
            // The decisions below only test which revise types occur among a bo's rows: types "0"
            // and "2" take the add branch only, while "0" and "1" lead to a discard only.
            List<String> reviseTypeList = logDynList.stream().map(dyn -> dyn.getString("revisetype")).collect(Collectors.toList());

            DynamicObject empPosOrgRelDyn = boIdVsEmpPosOrgRelDynMap.get(boId);
            // A bo whose log rows have no matching effective record is left untouched.
            if (Objects.isNull(empPosOrgRelDyn)) {
                continue;
            }
            //如果修订日志中有撤销数据，则撤销兼负责人
            if(reviseTypeList.contains("1")){
                // Type "1" wins over every other type: the record is only discarded and never
                // re-added, even when it is in a leader position.
                discardChargePersonDynList.add(empPosOrgRelDyn);
                continue;
            }
            //如果修订日志中是新增，则兼负责人
            if (reviseTypeList.contains("0")){
                //重新校验，如果当前不是负责人岗位，则不添加兼负责人
                boolean isLeaderPosition = empPosOrgRelService.isLeaderPositionForHis(empPosOrgRelDyn);
                // The position is rechecked on the current effective record, so an added relation
                // that is not a leader position gets no charge person.
                if (isLeaderPosition) {
                    addChargePersonDynList.add(empPosOrgRelDyn);
                }
            }
            //其他修订操作，即为修改，则先撤销兼负责人，修改后是负责人岗位，则添加
            else {
                // Any type other than "0" and "1" counts as a change: the record is always
                // discarded first and re-added when it is still a leader position, so one record
                // can be in both lists.
                discardChargePersonDynList.add(empPosOrgRelDyn);
                //重新校验，如果当前不是负责人岗位，则不添加兼负责人
                boolean isLeaderPosition = empPosOrgRelService.isLeaderPositionForHis(empPosOrgRelDyn);
                if (isLeaderPosition) {
                    addChargePersonDynList.add(empPosOrgRelDyn);
                }
            }

        }

        // Discards are sent before additions, so a changed record is first removed as charge
        // person and then assigned again.
        if (!CollectionUtils.isEmpty(discardChargePersonDynList)) {
            empPosOrgRelService.callBatchDiscardChargeMethod(discardChargePersonDynList);
        }

        if (!CollectionUtils.isEmpty(addChargePersonDynList)) {
            empPosOrgRelService.callBatchNewChargeMethod(addChargePersonDynList);
        }
    }

    /**
     * 关闭数据升级定时任务
     */
    private void disableTask() {
        // Both the job and the schedule with these fixed ids are disabled; this is reached only
        // after the upgrade transaction has committed.
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
        scheduleManager.disableJob("49D86+5UJ3QQ");
        scheduleManager.disableSchedule("49D8KPX98QJ0");
    }

}
