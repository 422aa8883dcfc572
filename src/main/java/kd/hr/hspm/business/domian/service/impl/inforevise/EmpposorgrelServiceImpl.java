/*
 * Maintains a person's employment-position records (hrpi_empposorgrel) for add, revise and
 * discard-by-boid requests, and keeps four related entities in step: the department-employee row,
 * the all-relations row, the archive file and the person-role relation. saveBatch copies the
 * incoming model into a fresh record, derives one new row of each related entity from it, and
 * sends all five to the attachment handler's batch save in a single call. revise splits the
 * changed properties into core and non-core using a stored revise configuration, copies them onto
 * matching history rows of the related entities, and submits everything as one version revision.
 * discardBo gathers the boids of the records and their related rows and discards them together.
 * After any successful write, the code resyncs staffing for each affected person, adjusts
 * organization charge-person records for leader positions, and pushes change info to the system
 * user.
 */
package kd.hr.hspm.business.domian.service.impl.inforevise;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.domian.repository.inforevise.AttachreviseconRepository;
import kd.hr.hspm.business.domian.repository.inforevise.DepEmpRepository;
import kd.hr.hspm.business.domian.repository.inforevise.EmployeeRepository;
import kd.hr.hspm.business.domian.repository.inforevise.EmpposorgrelRepository;
import kd.hr.hspm.business.domian.repository.inforevise.EmpposorgrelallRepository;
import kd.hr.hspm.business.domian.repository.inforevise.ErfiletypeRepository;
import kd.hr.hspm.business.domian.repository.inforevise.ErmanfileRepository;
import kd.hr.hspm.business.domian.repository.inforevise.PersonRoleRelRepository;
import kd.hr.hspm.business.domian.service.inforevise.IInfoReviseService;
import kd.hr.hspm.business.revise.helper.PersonReviseHelper;
import kd.sdk.hr.common.entity.DepEmpEntity;
import kd.sdk.hr.common.entity.DiscardChargePerson;
import kd.sdk.hr.common.plugin.perm.service.PositionTypeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.utils.PersonParamsBuilder;
import kd.hr.hspm.business.multiview.AttacheHandlerService;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;
import kd.hr.hspm.business.util.infoclassify.DynamicPropValidateUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Stateless apart from the handler reference and the class-level entity types, so one instance can
 * serve many calls; each public entry point builds its own parameter maps.
 */
public class EmpposorgrelServiceImpl implements IInfoReviseService {
    private static final Log LOGGER = LogFactory.getLog(EmpposorgrelServiceImpl.class);
    /**
     * Every persistence call in this class goes through this handler: batch save, version revise
     * and discard by boid. The post-success user sync fetches the same singleton through
     * getInstance() directly.
     */
    protected final AttacheHandlerService attacheHandlerService = AttacheHandlerService.getInstance();
    /**
     * Entity types are resolved once from the metadata cache. They serve both as factories for new
     * rows and as identity keys that handleRelationEntityCoreProp and
     * handleRelationEntityNoCoreProp compare against to choose per-entity rules.
     */
    private static DynamicObjectType empposorgrelType = EntityMetadataCache.getDataEntityType("hrpi_empposorgrel");
    private static DynamicObjectType depType = EntityMetadataCache.getDataEntityType("hrpi_depemp");
    private static DynamicObjectType empPosAllType = EntityMetadataCache.getDataEntityType("hrpi_emporgrelall");
    private static DynamicObjectType erManFileType = EntityMetadataCache.getDataEntityType("hspm_ermanfile");
    private static DynamicObjectType workRoleType = EntityMetadataCache.getDataEntityType("hrpi_personrolerel");

    /**
     * Fields copied one-for-one from the employment record into the all-relations row by
     * buildEmpExpAll. Reference fields such as adminorg, position and job are left out of this
     * list because that method stores them separately as display names.
     */
    private final String[] empExpAllProps = new String[]{
            "bsed", "businessstatus", "isinsystem", "apositiontype",
            "employee", "person", "cmpemp", "depemp", "isprimary", "startdate", "enddate", "lastworkdate", "workplace"};

    @Override
    public HrpiServiceOperateResult saveBatch(DynamicObject modelEntity) {
        // A null model produces a failed result with a localized message instead of an exception,
        // and the same rule holds in revise.
        if (modelEntity == null) {
            return HrpiServiceOperateResult.build(Boolean.FALSE, ResManager.loadKDString("数据不能为空。",
                    "EmpposorgrelServiceImpl_0", "hr-hspm-business"));
        }
        //将数据拷贝到任职经历实体对象
        DynamicObject dataEntity = (DynamicObject) empposorgrelType.createInstance();
        // The copy fills matching properties only. The id is then set explicitly so the new record
        // keeps the caller's id, which buildErManFileDy later stores as the archive's empposrel
        // link.
        HRDynamicObjectUtils.copy(modelEntity, dataEntity);
        dataEntity.set("id", modelEntity.getLong("id"));

        // 校验员工和自然人字段不能为空
        Long employeeId = dataEntity.getLong("employee.id");
        Long personId = dataEntity.getLong("person.id");
        // Both references are required, and an id of zero is treated the same as a missing one, so
        // no related rows are built for an incomplete record.
        if (employeeId == null || employeeId == 0L || personId == null || personId == 0L) {
            return HrpiServiceOperateResult.build(Boolean.FALSE, ResManager.loadKDString("请填写自然人或企业人。", "EmpposorgrelServiceImpl_1", "hr-hspm-business"));
        }

        //向人员信息有关实体初始化数据
        DynamicObject dep = buildDepEmpDy(dataEntity);
        dataEntity.set("depemp", dep);
        DynamicObject erManfile = buildErManFileDy(dataEntity);
        DynamicObject empExpAll = buildEmpExpAll(dataEntity);
        DynamicObject workRole = buildWorkRole(dataEntity);

        // Each row becomes its own data entry, in this order: employment record,
        // department-employee, archive file, all-relations, person-role. The request also carries
        // the caller tag hspm and mustAllSuccess set to true.
        Map<String, Object> paramMap = new HashMap<>(16);
        List<Map<String, Object>> datas = new ArrayList<>();
        buildHisDynMap(dataEntity, datas);
        buildHisDynMap(dep, datas);
        buildHisDynMap(erManfile, datas);
        buildHisDynMap(empExpAll, datas);
        buildHisDynMap(workRole, datas);
        paramMap.put("data", datas);
        paramMap.put("caller", "hspm");
        paramMap.put("mustAllSuccess", true);

        //保存对象
        Map<String, Object> result = attacheHandlerService.invokeSaveBatch(paramMap);
        // The raw handler map is logged in full; its success flag drives everything that follows.
        LOGGER.info(MessageFormat.format("invokeSaveEmpposorgrel result:[{0}]", result));

        //保存成功后同步人员编制，并将变更信息同步到系统用户
        if ((Boolean) result.get("success")) {
            StaffResponse syncStaffResult = (StaffResponse) HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffService", "syncOnePersonStaff",
                    new Object[]{dataEntity.getLong("person.id"), dataEntity.getDate("startdate")});
            LOGGER.info(MessageFormat.format("invokeSaveEmpposorgrel,syncOnePersonStaff:[{0}]", syncStaffResult));

            // 处理组织负责人
            try {
                treatChargePersonForNew(modelEntity, result);
            } catch (Exception ex) {
                LOGGER.error("EmpposorgrelServiceImpl#treatChargePersonForNew error!", ex);
            }

            AttacheHandlerService.getInstance().sendChangeInfoSyncToSysUser(Collections.singletonList(dataEntity.getLong("person.id")));
        }

        // The handler's map is wrapped as the service result unchanged, so a failed save returns
        // its own messages to the caller.
        return HrpiServiceOperateResult.build(result);
    }

    /**
     * Adds a charge person only when the assignment type equals the position value of
     * PositionTypeEnum and the position is flagged as leader with "1"; both checks read the
     * caller's model, not the saved row.
     */
    private void treatChargePersonForNew(DynamicObject modelEntity, Map<String, Object> result) {
        String aPositionType = modelEntity.getString("apositiontype");
        if (!PositionTypeEnum.POSITIONTYPE_POSITION.getValue().equals(aPositionType)) {
            return;
        }

        String isLeader = modelEntity.getString("position.isleader");
        if (!"1".equals(isLeader)) {
            return;
        }

        List<DepEmpEntity> depEmpEntityList = Lists.newArrayListWithExpectedSize(1);
        // The department-employee id comes from the first saved employment row parsed out of the
        // handler result, not from the in-memory copy built in saveBatch.
        DynamicObject[] resultEmpPosOrgRelDynArr = PersonReviseHelper.analyzeReviseNewResultData(result, "hrpi_empposorgrel");
        // If the result yields no saved employment row, nothing is sent.
        if (resultEmpPosOrgRelDynArr.length > 0) {
            long depEmpId = resultEmpPosOrgRelDynArr[0].getLong("depemp.id");
            // A single entry with change mode ADD_NEW; the two trailing constructor arguments are
            // passed as null.
            DepEmpEntity depEmpEntity = new DepEmpEntity(depEmpId, ChgModeEnum.ADD_NEW.getChgMode(), null, null);
            depEmpEntityList.add(depEmpEntity);

            PersonParamsBuilder personParamsBuilder = new PersonParamsBuilder();
            personParamsBuilder.setChargePerson(depEmpEntityList);
        }
    }

    @Override
    public HrpiServiceOperateResult revise(DynamicObject modelEntity) {
        if (modelEntity == null) {
            return HrpiServiceOperateResult.build(Boolean.FALSE, ResManager.loadKDString("数据不能为空。", "EmpposorgrelServiceImpl_0", "hr-hspm-business"));
        }
        EmpposorgrelRepository empposorgrelRepository = EmpposorgrelRepository.getInstance();

        //获取生效的数据
        DynamicObject[] empposorgrelDyns = empposorgrelRepository.queryEffectiveHisDataByIds(Collections.singletonList(modelEntity.getLong("id")));
        if (empposorgrelDyns == null || empposorgrelDyns.length == 0) {
            return HrpiServiceOperateResult.build(Boolean.FALSE, ResManager.loadKDString("数据不存在或已被删除。", "EmpposorgrelServiceImpl_3", "hr-hspm-business"));
        }
        //保留数据库中的原始数据用于比对
        DynamicObject empposorgrelFromDB = (DynamicObject) empposorgrelType.createInstance();
        HRDynamicObjectUtils.copy(empposorgrelDyns[0], empposorgrelFromDB);
        empposorgrelFromDB.set("id", empposorgrelDyns[0].getLong("id"));

        // From here on, the loaded row itself carries the edited values and is the object that
        // gets submitted for revision.
        DynamicObject dataEntity = empposorgrelDyns[0];
        HRDynamicObjectUtils.copy(modelEntity, dataEntity);
        dataEntity.set("id", modelEntity.getLong("id"));

        Map<String, List<String>> changedPropMap = DynamicPropValidateUtil.checkChangedPropMap(dataEntity, empposorgrelFromDB);
        //查询核心属性修改配置
        DynamicObject[] attachreviseconDyns = AttachreviseconRepository.getInstance().getAttachrevisecon(dataEntity.getDataEntityType().getExtendName(), Collections.singletonList(1010L));
        List<String> corePropNames = attachreviseconDyns[0].getDynamicObjectCollection("entryentity").stream().map(dyn -> dyn.getString("fieldtag")).collect(Collectors.toList());
        List<String> hasChangedCoreProps = new ArrayList<>(10);
        List<String> hasChangedNoCoreProps = new ArrayList<>(10);
        List<String> hasChangedProps = changedPropMap.get("hasChangedProps");
        // Example: if startdate and description changed and only startdate is configured as core,
        // startdate goes to the core list and description goes to the non-core list.
        for (String hasChangedProp : hasChangedProps) {
            if (corePropNames.contains(hasChangedProp)) {
                hasChangedCoreProps.add(hasChangedProp);
            } else {
                hasChangedNoCoreProps.add(hasChangedProp);
            }
        }
        // The result maps each entity name to a map from row id to row, holding only related rows
        // that actually received a change.
        Map<String, Map<String, DynamicObject>> relationDynMap = handleRelationDynMap(hasChangedCoreProps, dataEntity, empposorgrelFromDB, hasChangedNoCoreProps);

        Map<String, Object> paramMap = new HashMap<>(16);
        List<Map<String, Object>> datas = new ArrayList<>(10);
        // The edited record is added under its own entity name, keyed by its id string. Any entry
        // already present under the same id from the related-row pass is replaced by dataEntity.
        Map<String, DynamicObject> modelEntityMap = relationDynMap.get(dataEntity.getDataEntityType().getName());
        if (modelEntityMap == null) {
            modelEntityMap = Maps.newHashMapWithExpectedSize(16);
        }
        modelEntityMap.put(dataEntity.getString("id"), dataEntity);
        relationDynMap.put(dataEntity.getDataEntityType().getName(), modelEntityMap);

        //非岗位类型且职位或标准岗位变更时，岗位字段置空
        Map<String, DynamicObject> empposorgrelMap = relationDynMap.get("hrpi_empposorgrel");
        if (empposorgrelMap != null && !empposorgrelMap.isEmpty()) {
            for (Map.Entry<String, DynamicObject> empposorgrel : empposorgrelMap.entrySet()) {
                String apositiontype = empposorgrel.getValue().getString("apositiontype");
                if (!HRStringUtils.equals("1", apositiontype)) {
                    if (hasChangedProps.contains("job") || hasChangedProps.contains("jobvid")) {
                        empposorgrel.getValue().set("position", null);
                    } else if (hasChangedProps.contains("stdposition") || hasChangedProps.contains("stdpositionvid")) {
                        empposorgrel.getValue().set("position", null);
                    }
                }
            }
        }

        //执行更正
        Map<String, Object> result = invokeRevise(relationDynMap, datas, paramMap);
        //更正成功后同步人员编制
        if ((Boolean) result.get("success")) {
            StaffResponse syncStaffResult = (StaffResponse) HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffService", "syncOnePersonStaff",
                    new Object[]{dataEntity.getLong("person.id"), dataEntity.getDate("startdate")});
            LOGGER.info(MessageFormat.format("invokeReviseEmpposorgrel,syncOnePersonStaff:[{0}]", syncStaffResult));

            // 处理组织负责人
            try {
                treatChargePersonForRevise(result);
            } catch (Exception ex) {
                LOGGER.error("EmpposorgrelServiceImpl#treatChargePersonForRevise error!", ex);
            }

            AttacheHandlerService.getInstance().sendChangeInfoSyncToSysUser(Collections.singletonList(dataEntity.getLong("person.id")));
        }

        return HrpiServiceOperateResult.build(result);
    }

    /**
     * Reads the revised employment rows from the handler result. It takes the first row with
     * datastatus "1" or "0" as the new row and the first with "-4" as the historical row.
     * Optional.get() throws when either row is missing, and revise catches and logs that.
     */
    private void treatChargePersonForRevise(Map<String, Object> result) {
        DynamicObject[] resultEmpPosOrgRelDynArr = PersonReviseHelper.analyzeReviseResultData(result, "hrpi_empposorgrel");

        /*
        新请求参数如果是岗位属性
        1、历史岗位不是组织负责人，现要修改为负责人岗位，则调负责人接口，参数是挂靠岗位id(depemp)
        2、历史岗位是组织负责人，现要修改为非负责人岗位，则废弃原负责人，参数是挂靠岗位id和组织id(depemp-adminorg)
        3、历史和新的均是负责人岗位且组织或时间不相同，则更新负责人，参数是挂靠岗位id、新组织id和时间(depemp-adminorg-effdt-leffdt)
        4、历史和新的均是负责人岗位且组织和时间相同，无需处理
         */

        DynamicObject newDyn = Arrays.stream(resultEmpPosOrgRelDynArr).filter(dyn ->
                dyn.getString("datastatus").equals("1") ||
                        dyn.getString("datastatus").equals("0")
        ).findFirst().get();
        DynamicObject hisDyn = Arrays.stream(resultEmpPosOrgRelDynArr).filter(dyn ->
                dyn.getString("datastatus").equals("-4")
        ).findFirst().get();

        // The same leader test is applied to both rows; it looks only at the row passed in.
        boolean isLeaderPositionForHis = isLeaderPositionForHis(hisDyn);
        boolean isLeaderPositionForNew = isLeaderPositionForHis(newDyn);

        // At most one of the first two branches can run, because they need opposite leader states.
        // The modify branch below needs both rows to be leader positions.
        if (!isLeaderPositionForHis && isLeaderPositionForNew) {
            callNewChargeMethod(newDyn);
        }

        if (isLeaderPositionForHis && !isLeaderPositionForNew) {
            callDiscardChargeMethod(hisDyn);
        }

        // Example: historical and new rows are both leader positions in the same organization with
        // equal start and end days, so the flag is true and nothing is sent. If the new row moved
        // to another organization, the flag is false and the charge is updated.
        boolean notModifyFlag = isNotModifyFlag(newDyn, hisDyn);

        if (isLeaderPositionForHis && isLeaderPositionForNew && !notModifyFlag) {
            callModifyChargeMethod(hisDyn, newDyn);
        }
    }

    /**
     * True only when the assignment type equals the position value of PositionTypeEnum and the
     * linked position's isleader is "1". The whole decision table in treatChargePersonForRevise
     * rests on this test.
     */
    public boolean isLeaderPositionForHis(DynamicObject dyn) {
        String aPositionTypeForHis = dyn.getString("apositiontype");
        String isLeader = dyn.getString("position.isleader");
        return HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_POSITION.getValue(), aPositionTypeForHis)
                && HRStringUtils.equals("1", isLeader);
    }

    /**
     * Compares the organization boid and the start and end dates at day precision, after
     * truncating time of day. A true result means the charge record needs no update.
     */
    private boolean isNotModifyFlag(DynamicObject newDyn, DynamicObject hisDyn) {
        long adminOrgForNew = newDyn.getLong("adminorg.boid");
        Date startDateForNew = HRDateTimeUtils.truncateDate(newDyn.getDate("startdate"));
        Date endDateForNew = HRDateTimeUtils.truncateDate(newDyn.getDate("enddate"));

        long adminOrgForHis = hisDyn.getLong("adminorg.boid");
        Date startDateForHis = HRDateTimeUtils.truncateDate(hisDyn.getDate("startdate"));
        Date endDateForHis = HRDateTimeUtils.truncateDate(hisDyn.getDate("enddate"));

        return adminOrgForNew == adminOrgForHis
                && HRDateTimeUtils.dayEquals(startDateForNew, startDateForHis)
                && HRDateTimeUtils.dayEquals(endDateForNew, endDateForHis);
    }

    /**
     * Wraps one department-employee id, taken from depemp.id rather than its boid, in a
     * DepEmpEntity with change mode ADD_NEW, logs it as JSON and hands it to
     * PersonParamsBuilder.setChargePerson.
     */
    public void callNewChargeMethod(DynamicObject dyn) {
        List<DepEmpEntity> depEmpEntityList = Lists.newArrayListWithExpectedSize(1);
        long depEmpId = dyn.getLong("depemp.id");
        DepEmpEntity depEmpEntity = new DepEmpEntity(depEmpId, ChgModeEnum.ADD_NEW.getChgMode(), null, null);
        depEmpEntityList.add(depEmpEntity);
        LOGGER.info("EmpposorgrelServiceImpl#callNewChargeMethod.depEmpEntityList={}",
                SerializationUtils.toJsonString(depEmpEntityList));
        //调用任命方法
        PersonParamsBuilder personParamsBuilder = new PersonParamsBuilder();
        personParamsBuilder.setChargePerson(depEmpEntityList);
    }

    /**
     * Batch form of callNewChargeMethod: one ADD_NEW entry per row, all sent in a single
     * setChargePerson call. An empty input list still makes the call with an empty list.
     */
    public void callBatchNewChargeMethod(List<DynamicObject> dynList) {
        List<DepEmpEntity> depEmpEntityList = Lists.newArrayListWithExpectedSize(1);
        for (DynamicObject dyn : dynList) {
            long depEmpId = dyn.getLong("depemp.id");
            DepEmpEntity depEmpEntity = new DepEmpEntity(depEmpId, ChgModeEnum.ADD_NEW.getChgMode(), null, null);
            depEmpEntityList.add(depEmpEntity);
        }
        LOGGER.info("EmpposorgrelServiceImpl#callBatchNewChargeMethod.depEmpEntityList={}",
                SerializationUtils.toJsonString(depEmpEntityList));
        //调用任命方法
        PersonParamsBuilder personParamsBuilder = new PersonParamsBuilder();
        personParamsBuilder.setChargePerson(depEmpEntityList);
    }

    /**
     * Looks up charge records for the historical organization as of the historical start date. It
     * keeps those whose change source is not 1040 and whose depemp equals the historical
     * department-employee id, then rewrites each one with the new organization and the new start
     * and end days.
     */
    public void callModifyChargeMethod(DynamicObject hisDyn, DynamicObject newDyn) {
        // 查询组织负责人，排除组织负责人变更
        long adminOrgForNew = newDyn.getLong("adminorg.boid");
        Date endDateForNew = HRDateTimeUtils.truncateDate(newDyn.getDate("enddate"));
        Date startDateForNew = HRDateTimeUtils.truncateDate(newDyn.getDate("startdate"));

        long adminOrgForHis = hisDyn.getLong("adminorg.boid");
        Date startDateForHis = HRDateTimeUtils.truncateDate(hisDyn.getDate("startdate"));

        // The service answers with a map keyed by organization id, so the list is read back with
        // the same boid that was sent.
        Map<Long, List<Map<String, Object>>> chargeResultMap = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIChargeService", "queryPastChargeByOrgId", new Object[]{Collections.singletonList(adminOrgForHis), startDateForHis});
        LOGGER.info("saveBatchPersonAttach result:{}", chargeResultMap);
        List<Map<String, Object>> chargeList = chargeResultMap.get(adminOrgForHis);
        // No charge list for the organization means nothing to update, and the method returns
        // quietly.
        if (CollectionUtils.isEmpty(chargeList)) {
            return;
        }
        // Kept as a boxed Long so that equals compares by value against the Long read from each
        // charge map.
        Long changeType = 1040L;

        Long depEmpId = hisDyn.getLong("depemp.id");
        List<Map<String, Object>> chargeInfoList = chargeList.stream()
                .filter(map -> !changeType.equals((Long) map.get("changesource.id")))
                .filter(map -> depEmpId.equals((Long) map.get("depemp")))
                .collect(Collectors.toList());
        // If every charge was filtered out, no update call is made.
        if (CollectionUtils.isEmpty(chargeInfoList)) {
            return;
        }
        List<Map<String, Object>> chargePersonInfParamList = Lists.newArrayListWithExpectedSize(1);
        // Example: a matching charge with id 7 becomes {id: 7, chargeperson: historical depemp id,
        // adminorg: new organization boid, effdt: new start day, leffdt: new end day}. The charge
        // person stays the same department-employee, and only its organization and period change.
        for (Map<String, Object> chargeInfo : chargeInfoList) {
            Map<String, Object> chargeMap = Maps.newHashMapWithExpectedSize(3);
            Long chargeId = (Long) chargeInfo.get("id");
            chargeMap.put("id", chargeId);
            chargeMap.put("chargeperson", depEmpId);
            chargeMap.put("adminorg", adminOrgForNew);
            chargeMap.put("effdt", startDateForNew);
            chargeMap.put("leffdt", endDateForNew);
            chargePersonInfParamList.add(chargeMap);
        }

        LOGGER.info("EmpposorgrelServiceImpl#callModifyChargeMethod.chargePersonInfParamList={}",
                SerializationUtils.toJsonString(chargePersonInfParamList));
        //调用变更方法
        PersonParamsBuilder personParamsBuilder = new PersonParamsBuilder();
        personParamsBuilder.updateChargePerson(chargePersonInfParamList);
    }

    /**
     * Builds one DiscardChargePerson from the row's depemp.id and adminorg.boid, with true as the
     * third constructor argument, logs it and passes it to
     * PersonParamsBuilder.discardChargePerson.
     */
    public void callDiscardChargeMethod(DynamicObject hisDyn) {
        Long depEmpId = hisDyn.getLong("depemp.id");
        Long adminOrgBoId = hisDyn.getLong("adminorg.boid");

        List<DiscardChargePerson> discardChargePersonList = Lists.newArrayListWithExpectedSize(1);
        DiscardChargePerson discardChargePerson = new DiscardChargePerson(depEmpId, adminOrgBoId, true);
        discardChargePerson.setDepEmpId(depEmpId);
        discardChargePerson.setAdminOrgId(adminOrgBoId);
        discardChargePersonList.add(discardChargePerson);

        LOGGER.info("EmpposorgrelServiceImpl#callDiscardChargeMethod.discardChargePersonList={}",
                SerializationUtils.toJsonString(discardChargePersonList));
        //调用废弃方法
        PersonParamsBuilder personParamsBuilder = new PersonParamsBuilder();
        personParamsBuilder.discardChargePerson(discardChargePersonList);
    }

    /**
     * Batch form of callDiscardChargeMethod: the list is sized to the input, and all rows are sent
     * in one discardChargePerson call.
     */
    public void callBatchDiscardChargeMethod(List<DynamicObject> dynList) {
        List<DiscardChargePerson> discardChargePersonList = Lists.newArrayListWithExpectedSize(dynList.size());
        for (DynamicObject dyn : dynList) {
            Long depEmpId = dyn.getLong("depemp.id");
            Long adminOrgBoId = dyn.getLong("adminorg.boid");

            DiscardChargePerson discardChargePerson = new DiscardChargePerson(depEmpId, adminOrgBoId, true);
            discardChargePersonList.add(discardChargePerson);
        }
        LOGGER.info("EmpposorgrelServiceImpl#callBatchDiscardChargeMethod.discardChargePersonList={}",
                SerializationUtils.toJsonString(discardChargePersonList));
        //调用废弃方法
        PersonParamsBuilder personParamsBuilder = new PersonParamsBuilder();
        personParamsBuilder.discardChargePerson(discardChargePersonList);
    }

    /**
     * Each entity name in relationDynMap becomes one data entry whose hisDyns holds all of that
     * entity's rows. The map is a HashMap, so entries follow hash order rather than a fixed entity
     * order. The datas and paramMap arguments are filled in place and then sent as one version
     * revision.
     */
    private Map<String, Object> invokeRevise(Map<String, Map<String, DynamicObject>> relationDynMap, List<Map<String, Object>> datas, Map<String, Object> paramMap) {
        for (Map.Entry<String, Map<String, DynamicObject>> relationDynMapEntry : relationDynMap.entrySet()) {
            Map<String, Object> personGenericDataEntityMap = new HashMap<>(16);
            DynamicObjectCollection hisDyns = new DynamicObjectCollection();
            hisDyns.addAll(relationDynMapEntry.getValue().values());
            personGenericDataEntityMap.put("hisDyns", hisDyns);
            datas.add(personGenericDataEntityMap);
        }
        paramMap.put("data", datas);
        paramMap.put("caller", "hspm");
        paramMap.put("mustAllSuccess", true);

        Map<String, Object> result = attacheHandlerService.invokeReviseVersion(paramMap);
        LOGGER.info(MessageFormat.format("invokeReviseEmpposorgrel result:[{0}]", result));
        return result;
    }

    /**
     * The core pass runs first and queries the effective history of every related entity. The
     * non-core pass that follows reuses rows the core pass already changed, because
     * handleRelationEntityNoCoreProp looks them up in the same map by id. With no changed
     * properties at all, an empty map is returned.
     */
    private Map<String, Map<String, DynamicObject>> handleRelationDynMap(List<String> hasChangedCoreProps, DynamicObject dataEntity, DynamicObject empposorgrelFromDB, List<String> hasChangedNoCoreProps) {
        Map<String, Map<String, DynamicObject>> relationDynMap = Maps.newHashMapWithExpectedSize(16);
        if (!hasChangedCoreProps.isEmpty()) {
            //将更改的数据与关联更改的对象放入map
            //hrpi_empposorgrel
            DynamicObject[] empposorgrelHisDyns = EmpposorgrelRepository.getInstance().queryEffectiveHisDataByBoIds(dataEntity.getLong("boid"), dataEntity.getLong("id"));
            //hrpi_depemp
            DynamicObject[] depEmpHisDyns = DepEmpRepository.getInstance().queryEffectiveHisDataByBoIds(dataEntity.getLong("depemp.boid"));
            //hrpi_emporgrelall
            DynamicObject[] empposorgrelallHisDyns = EmpposorgrelallRepository.getInstance().queryEffectiveHisDataByDepempId(dataEntity.getLong("depemp.boid"));
            //hspm_ermanfile
            DynamicObject[] ermanfileHisDyns = ErmanfileRepository.getInstance().queryEffectiveHisDataByDepempId(dataEntity.getLong("depemp.boid"));
            //hrpi_personrolerel
            DynamicObject[] personRoleRelDyns = PersonRoleRelRepository.getInstance().queryEffectiveHisDataByDepEmpIdAndRoleId(empposorgrelFromDB.getLong("employee.id"), empposorgrelFromDB.getLong("position.workrole.id"));
            //处理关联对象的核心属性信息
            handleRelationEntityCoreProp(dataEntity, empposorgrelHisDyns, hasChangedCoreProps, relationDynMap);
            handleRelationEntityCoreProp(dataEntity, depEmpHisDyns, hasChangedCoreProps, relationDynMap);
            handleRelationEntityCoreProp(dataEntity, empposorgrelallHisDyns, hasChangedCoreProps, relationDynMap);
            handleRelationEntityCoreProp(dataEntity, ermanfileHisDyns, hasChangedCoreProps, relationDynMap);
            handleRelationEntityCoreProp(dataEntity, personRoleRelDyns, hasChangedCoreProps, relationDynMap);
        }
        if (!hasChangedNoCoreProps.isEmpty()) {
            //处理关联对象的非核心属性
            //hrpi_depemp
            DynamicObject[] depEmpHisDyns = DepEmpRepository.getInstance().queryHisDataByBoIdAndBsed(dataEntity.getLong("depemp.boid"), empposorgrelFromDB.getDate("bsed"), empposorgrelFromDB.getDate("bsled"));
            handleRelationEntityNoCoreProp(dataEntity, depEmpHisDyns, relationDynMap, hasChangedNoCoreProps);
            //hrpi_emporgrelall
            DynamicObject[] empposorgrelallHisDyns = EmpposorgrelallRepository.getInstance().queryHisDataByBoIdAndBsed(dataEntity.getLong("depemp.boid"), empposorgrelFromDB.getDate("bsed"), empposorgrelFromDB.getDate("bsled"));
            handleRelationEntityNoCoreProp(dataEntity, empposorgrelallHisDyns, relationDynMap, hasChangedNoCoreProps);
            //hspm_ermanfile
            DynamicObject[] ermanfileHisDyns = ErmanfileRepository.getInstance().queryHisDataByBoIdAndBsed(dataEntity.getLong("depemp.boid"), empposorgrelFromDB.getDate("bsed"), empposorgrelFromDB.getDate("bsled"));
            handleRelationEntityNoCoreProp(dataEntity, ermanfileHisDyns, relationDynMap, hasChangedNoCoreProps);
            //hrpi_personrolerel
            DynamicObject[] personRoleRelDyns = PersonRoleRelRepository.getInstance().queryHisDataByBoIdAndBsed(empposorgrelFromDB.getLong("employee.id"), empposorgrelFromDB.getLong("position.workrole.id"), empposorgrelFromDB.getDate("bsed"), empposorgrelFromDB.getDate("bsled"));
            handleRelationEntityNoCoreProp(dataEntity, personRoleRelDyns, relationDynMap, hasChangedNoCoreProps);
        }
        return relationDynMap;
    }

    @Override
    public HrpiServiceOperateResult discardBo(List<Long> boIdList) {

        //根据boid获取当前版本任职经历数据
        EmpposorgrelRepository empposorgrelRepository = EmpposorgrelRepository.getInstance();
        DynamicObject[] empposorgrels = empposorgrelRepository.queryCurrentVersionDataByBoIds(boIdList);
        // An unknown or already deleted boid list returns a failed result and asks the user to
        // refresh.
        if (empposorgrels == null || empposorgrels.length < 1) {
            return HrpiServiceOperateResult.build(Boolean.FALSE, ResManager.loadKDString("任职经历不存在或已被删除，请刷新页面。", "EmpposorgrelServiceImpl_2", "hr-hspm-business"));
        }

        Map<String, Object> paramMap = new HashMap<>(16);
        List<Map<String, Object>> datas = new ArrayList<>();
        // Each map is one data entry holding an entityNumber and, later, its boIdList.
        Map<String, Object> empposorgrelBoIdMap = new HashMap<>(16);
        empposorgrelBoIdMap.put("entityNumber", "hrpi_empposorgrel");
        Map<String, Object> depempBoIdMap = new HashMap<>(16);
        depempBoIdMap.put("entityNumber", "hrpi_depemp");
        Map<String, Object> empPosAllBoIdMap = new HashMap<>(16);
        empPosAllBoIdMap.put("entityNumber", "hrpi_emporgrelall");
        Map<String, Object> erManFileBoIdMap = new HashMap<>(16);
        erManFileBoIdMap.put("entityNumber", "hspm_ermanfile");
        Map<String, Object> personRoleRelBoIdMap = new HashMap<>(16);
        personRoleRelBoIdMap.put("entityNumber", "hrpi_personrolerel");


        List<Long> empposorgrelBoIds = new ArrayList<>(empposorgrels.length);
        List<Long> depempBoIds = new ArrayList<>(empposorgrels.length);
        List<Long> employeeBoIds = new ArrayList<>(empposorgrels.length);
        List<Long> workroleBoIds = new ArrayList<>(empposorgrels.length);
        List<Long> personRoleRelBoIds = new ArrayList<>(empposorgrels.length);
        //key:人员id,value:任职起始日期
        Map<Long, Date> personToStartdateMap = new HashMap<>(16);
        for (DynamicObject empposorgrel : empposorgrels) {
            empposorgrelBoIds.add(empposorgrel.getLong("boid"));
            depempBoIds.add(empposorgrel.getLong("depemp.boid"));
            employeeBoIds.add(empposorgrel.getLong("employee.boid"));
            // Despite the list's name, the values collected here are work role ids taken from
            // position.workrole.id.
            workroleBoIds.add(empposorgrel.getLong("position.workrole.id"));
            personToStartdateMap.put(empposorgrel.getLong("person.id"), empposorgrel.getDate("startdate"));
        }
        // All-relations and archive rows are found through the department-employee boids, so their
        // boid lists can differ in length from the employment list.
        DynamicObject[] empPosAllDyns = EmpposorgrelallRepository.getInstance().queryCurrentVersionDataByDepemp(depempBoIds);
        List<Long> empPosAllBoIds = Arrays.asList(empPosAllDyns).stream().map(dyn -> dyn.getLong("boid")).collect(Collectors.toList());

        DynamicObject[] ermanfileDyns = ErmanfileRepository.getInstance().queryCurrentVersionDataByDepempIds(depempBoIds);
        List<Long> erManFileBoIds = Arrays.asList(ermanfileDyns).stream().map(dyn -> dyn.getLong("boid")).collect(Collectors.toList());

        // The returned map is keyed as "employeeId_workroleId". For example, employee 100 with
        // role 200 uses the key "100_200". A record with no matching relation adds nothing to
        // personRoleRelBoIds.
        Map<String, DynamicObject> personRoleRelDynMap = PersonRoleRelRepository.getInstance().getPersonRoleRelByDepEmpIdAndRoleId(employeeBoIds, workroleBoIds);
        for (DynamicObject empposorgrel : empposorgrels) {
            String personRoleRelKey = String.join("_", empposorgrel.getString("employee.id"), empposorgrel.getString("position.workrole.id"));
            if (personRoleRelDynMap.get(personRoleRelKey) != null) {
                personRoleRelBoIds.add(personRoleRelDynMap.get(personRoleRelKey).getLong("boid"));
            }

        }

        empposorgrelBoIdMap.put("boIdList", empposorgrelBoIds);
        depempBoIdMap.put("boIdList", depempBoIds);
        empPosAllBoIdMap.put("boIdList", empPosAllBoIds);
        erManFileBoIdMap.put("boIdList", erManFileBoIds);
        personRoleRelBoIdMap.put("boIdList", personRoleRelBoIds);
        // The order of the entries matches saveBatch's entity order, except that the all-relations
        // and archive entries change places.
        datas.add(empposorgrelBoIdMap);
        datas.add(depempBoIdMap);
        datas.add(empPosAllBoIdMap);
        datas.add(erManFileBoIdMap);
        datas.add(personRoleRelBoIdMap);

        // Unlike save and revise, this request sets no mustAllSuccess flag.
        paramMap.put("data", datas);
        paramMap.put("caller", "hspm");

        Map<String, Object> result = attacheHandlerService.invokeDiscardBO(paramMap);

        if ((Boolean) result.get("success")) {
            // Staffing is resynced once per distinct person, each with the start date recorded in
            // personToStartdateMap.
            for (Map.Entry<Long, Date> personToStartdate : personToStartdateMap.entrySet()) {
                StaffResponse syncStaffResult = (StaffResponse) HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffService", "syncOnePersonStaff",
                        new Object[]{personToStartdate.getKey(), personToStartdate.getValue()});
                LOGGER.info(MessageFormat.format("invokeSaveEmpposorgrel,syncOnePersonStaff:[{0}]", syncStaffResult));

            }

            // 处理组织负责人
            try {
                // Only the first discarded record is checked for charge-person cleanup, even when
                // several boids were discarded.
                treatChargePersonForDelete(empposorgrels[0], result);
            } catch (Exception ex) {
                LOGGER.error("EmpposorgrelServiceImpl#treatChargePersonForNew error!", ex);
            }

            AttacheHandlerService.getInstance().sendChangeInfoSyncToSysUser(new ArrayList<>(personToStartdateMap.keySet()));
        }
        return HrpiServiceOperateResult.build(result);
    }

    /**
     * Queries the charge records for the record's organization as of the current time. It keeps
     * those not from change source 1040 that belong to the record's department-employee id, and if
     * any remain, it discards the charge for that department-employee and organization through
     * callDiscardChargeMethod.
     */
    private void treatChargePersonForDelete(DynamicObject empposorgrel, Map<String, Object> result) {
        DynamicObject empPosOrgRelDyn = empposorgrel;

        // 查询组织负责人，排除组织负责人变更
        long adminOrgBoId = empPosOrgRelDyn.getLong("adminorg.boid");

        Map<Long, List<Map<String, Object>>> chargeResultMap = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService("hrpi",
                "IHRPIChargeService", "queryPastChargeByOrgId", new Object[]{Collections.singletonList(adminOrgBoId), new Date()});
        LOGGER.info("saveBatchPersonAttach result:{}", result);
        List<Map<String, Object>> chargeList = chargeResultMap.get(adminOrgBoId);
        Long changeType = 1040L;
        Long depEmpId = empPosOrgRelDyn.getLong("depemp.id");
        List<Map<String, Object>> chargeInfoList = chargeList.stream()
                .filter(map -> !changeType.equals((Long) map.get("changesource.id")))
                .filter(map -> depEmpId.equals((Long) map.get("depemp")))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(chargeInfoList)) {
            return;
        }
        callDiscardChargeMethod(empPosOrgRelDyn);
    }

    /**
     * Gives the new department-employee row its own generated id, copies same-named fields from
     * the employment record, and stamps the audit fields. The id can be set before the copy
     * because wrapSameFieldFromSourceForInit skips "id".
     */
    private DynamicObject buildDepEmpDy(DynamicObject empExp) {
        DynamicObject dy = (DynamicObject) depType.createInstance();
        dy.set("id", ORM.create().genLongId(depType));
        wrapSameFieldFromSourceForInit(dy, empExp);
        wrapCommonField(dy);
        return dy;
    }

    private DynamicObject buildErManFileDy(DynamicObject empExp) {
        DynamicObject dy = (DynamicObject) erManFileType.createInstance();
        wrapSameFieldFromSourceForInit(dy, empExp);
        // The id is generated after the copy, and the copy ignores "id" anyway, so the archive
        // never shares the employment record's id.
        dy.set("id", ORM.create().genLongId(erManFileType));
        //直属组织对应的HR业务组织
        Long adminOrgId = (Long) empExp.get("adminorg.id");
        // A null or zero organization id makes queryBuByAdminOrg return null, and org is then left
        // as the copy set it.
        Map<Long, Long> adminOrgBuRel = queryBuByAdminOrg(adminOrgId);
        if (adminOrgBuRel != null) {
            dy.set("org", adminOrgBuRel.get(adminOrgId));
        }
        //所属行政组织
        dy.set("affiliateadminorg", empExp.get("adminorg"));
        //人员类别
        dy.set("empgroup", 1010L);
        //组织控制
        dy.set("ismanaged", 0);
        //属地
        dy.set("dependency", empExp.get("workplace.country"));
        //属地类型
        dy.set("dependencytype", 1010L);
        //任职经历ID
        dy.set("empposrel", empExp.get("id"));
        //工号
        dy.set("number", empExp.getString("employee.empnumber"));
        // The employee reference is non-null here because saveBatch has already rejected a record
        // without a valid employee id.
        DynamicObject empEnt = empExp.getDynamicObject("employee");
        Map<Long, Long> empEntRelMap = EmployeeRepository.getInstance().queryEmpEntRelMap(new HashSet<>(Collections.singletonList(empEnt.getLong("id"))));
        if (empEntRelMap != null) {
            //雇员ID
            dy.set("empentrel", empEntRelMap.get(empEnt.getLong("id")));
        }
        //姓名
        dy.set("name", empExp.get("person.name"));
        //企业人
        dy.set("hbsscmpemp", empExp.get("cmpemp"));
        //业务状态 1:启用 -1:停用
        Object status = empExp.get("businessstatus");
        if ("1".equals(status)) {
            dy.set("businessstatus", "1");
        } else {
            dy.set("businessstatus", "-1");
        }
        //是否系统自动创建
        dy.set("issystem", true);
        //档案类型,按用工关系类型和任职类型获取
        String labAndPosTypeStr = String.join("_", empEnt.getString("laborreltype.id"), empExp.getString("postype.id"));
        Set<String> labAndPosTypes = Sets.newHashSetWithExpectedSize(16);
        labAndPosTypes.add(labAndPosTypeStr);
        Map<String, Long> fileTypeMaps = ErfiletypeRepository.getInstance().getFileTypeByLabAndPosType(labAndPosTypes);
        if (fileTypeMaps != null) {
            dy.set("filetype", fileTypeMaps.get(labAndPosTypeStr));
        }
        // The audit fields are stamped last, so they override any values the copy brought over.
        wrapCommonField(dy);
        return dy;
    }

    /**
     * Builds the all-relations row. Plain fields are copied from empExpAllProps, while the
     * organization, position and job references are stored as their name values rather than as
     * references.
     */
    private DynamicObject buildEmpExpAll(DynamicObject empExp) {
        DynamicObject dy = (DynamicObject) empPosAllType.createInstance();
        dy.set("id", ORM.create().genLongId(empPosAllType));
        for (String field : empExpAllProps) {
            // Each field is set separately under its own catch, so a field this type lacks is
            // logged and skipped instead of stopping the build.
            try {
                dy.set(field, empExp.get(field));
            } catch (Exception ext) {
                LOGGER.error("InitValidateUtil_wrapPropsFromSourceToDy_eroor:", ext);
            }
        }
        //任职类型
        dy.set("postype", empExp.get("postype.name"));
        //公司
        dy.set("company", empExp.get("company.name"));
        //行政组织
        dy.set("adminorg", empExp.get("adminorg.name"));
        //岗位
        dy.set("position", empExp.get("position.name"));
        //标准岗位
        dy.set("stdposition", empExp.get("stdposition.name"));
        // When a standard position is present, its name overwrites the position text. For example,
        // position "A" with standard position "B" ends up with position "B".
        Long stdPositionId = (Long) empExp.get("stdposition.id");
        if (stdPositionId != null) {
            dy.set("position", empExp.get("stdposition.name"));
        }
        //职位
        dy.set("job", empExp.get("job.name"));
        wrapCommonField(dy);
        return dy;
    }

    /**
     * Builds the person-role row from same-named fields. Only when the assignment type is "1" are
     * role and adminorg taken from the linked position; otherwise they keep whatever the copy put
     * there.
     */
    private DynamicObject buildWorkRole(DynamicObject empExp) {
        DynamicObject dy = (DynamicObject) workRoleType.createInstance();
        wrapSameFieldFromSourceForInit(dy, empExp);
        dy.set("id", ORM.create().genLongId(workRoleType));
        if (StringUtils.equals(empExp.getString("apositiontype"), "1")) {
            //岗位关联的工种
            dy.set("role", empExp.get("position.workrole"));
            //岗位的直属组织
            dy.set("adminorg", empExp.get("position.adminorg"));
        }
        wrapCommonField(dy);
        return dy;
    }

    /**
     * Returns null for a null or zero organization, and also when the service returns nothing.
     * Otherwise it maps each returned adminOrgId to its hrBuId.
     */
    private Map<Long, Long> queryBuByAdminOrg(Long adminOrgId) {
        Map<Long, Long> adminOrgBuRel = null;
        if (adminOrgId==null || adminOrgId  == 0L) {
            return adminOrgBuRel;
        }
        Map<Long, Set<Long>> orgId2BusinessType = Maps.newHashMapWithExpectedSize(16);
        Set<Long> businessTypeSet = Sets.newHashSetWithExpectedSize(1);
        // The request asks for business type 103010 for this single organization, and 1010 is
        // passed as the service's second argument.
        businessTypeSet.add(103010L);
        orgId2BusinessType.put(adminOrgId, businessTypeSet);
        // 按业务类型获取行政组织对应的HR业务组织
        List<Map<String, Long>> buResult = (List<Map<String, Long>>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType",
                new Object[]{orgId2BusinessType, 1010L});
        if (CollectionUtils.isNotEmpty(buResult)) {
            adminOrgBuRel = Maps.newHashMapWithExpectedSize(buResult.size());
            for (Map<String, Long> bu : buResult) {
                adminOrgBuRel.put(bu.get("adminOrgId"), bu.get("hrBuId"));
            }
        }
        return adminOrgBuRel;
    }

    /**
     * Skips identity, audit, version and status fields, so the new row keeps its own generated id
     * and wrapCommonField can set the audit values.
     */
    private void wrapSameFieldFromSourceForInit(DynamicObject target, DynamicObject source) {
        wrapSameFieldFromSource(target, source, new HashSet<>(Arrays.asList("id",
                "multilanguagetext", "description", "initstatus", "creator", "creator_id",
                "modifier", "modifier_id", "createtime", "modifytime", "initdatasource", "boid",
                "iscurrentversion", "datastatus", "sourcevid", "ismodify", "hisversion", "changedescription")));
    }

    /**
     * 将目标对象中与源对象同名的字段根据字段名称重新赋值
     *
     * @param target       目标对象
     * @param source       源对象
     * @param ignoreFields 不需要处理的字段
     */
    private void wrapSameFieldFromSource(DynamicObject target, DynamicObject source, HashSet<String> ignoreFields) {
        // Walks the target's properties and copies a value only when the source type has a
        // property of the same name. The source must be a BillEntityType, or the cast fails.
        DataEntityPropertyCollection targetFields = target.getDynamicObjectType().getProperties();
        BillEntityType sourceType = (BillEntityType) source.getDynamicObjectType();

        targetFields.stream().filter(field -> {
            String fieldName = field.getName();
            // An empty ignore set lets every target field through.
            return kd.bos.orm.util.CollectionUtils.isEmpty(ignoreFields) || !ignoreFields.contains(fieldName);
        }).forEach(field -> {
            String fieldName = field.getName();
            IDataEntityProperty property = sourceType.findProperty(fieldName);
            if (property != null) {
                target.set(fieldName, source.get(fieldName));
            }
        });
    }

    /**
     * One timestamp serves as both create time and modify time, and the current request user
     * becomes both creator and modifier.
     */
    private void wrapCommonField(DynamicObject dy) {
        //设置修改人、创建人、创建时间、修改时间为当前用户和当前时间
        long currUserId = RequestContext.get().getCurrUserId();
        dy.set("creator", currUserId);
        dy.set("modifier", currUserId);
        Date currentDate = new Date();
        dy.set("createtime", currentDate);
        dy.set("modifytime", currentDate);
        //数据来源
        dy.set("initdatasource", "0");
        //初始化状态
        dy.set("initstatus", "2");
    }

    /**
     * Wraps a single row as its own data entry with a one-element hisDyns, the shape that
     * saveBatch sends for each entity.
     */
    private void buildHisDynMap(DynamicObject dataEntity, List<Map<String, Object>> datas) {
        Map<String, Object> personGenericDataEntityMap = new HashMap<>(16);
        DynamicObjectCollection hisDyns = new DynamicObjectCollection();
        hisDyns.add(dataEntity);
        personGenericDataEntityMap.put("hisDyns", hisDyns);
        datas.add(personGenericDataEntityMap);
    }

    /**
     * For each related row, applies the changed core properties and records the row in
     * relationDynMap only when something was set. Rows are keyed by entity name and id, so a later
     * row with the same id replaces an earlier one.
     */
    private void handleRelationEntityCoreProp(DynamicObject dataEntity, DynamicObject[] relHisDyns, List<String> hasChangedCoreProps, Map<String, Map<String, DynamicObject>> relationDynMap) {
        for (DynamicObject relHisDyn : relHisDyns) {
            BillEntityType sourceType = (BillEntityType) relHisDyn.getDynamicObjectType();
            boolean flag = false;
            //岗位是否变更,用于判断工种是否处理
            boolean positionChangeFlag = false;

            for (String hasChangedCoreProp : hasChangedCoreProps) {
                if (sourceType.equals(erManFileType)) {
                    Date startdate = dataEntity.getDate("startdate");
                    Date enddate = dataEntity.getDate("enddate");
                    // Archive rows with file type 1050 ignore start-date changes. The continue
                    // also skips the generic copy below, so their startdate stays as stored.
                    if (hasChangedCoreProp.equals("startdate") && relHisDyn.getLong("filetype.id") == 1050L) {
                        continue;
                    }
                    // For such archives, an end-date change moves the archive's start date rather
                    // than copying the end date. Example: start 1 March and end 31 March give an
                    // archive start of 1 April, while start and end both on 31 March give 31
                    // March.
                    if (hasChangedCoreProp.equals("enddate") && relHisDyn.getLong("filetype.id") == 1050L) {
                        //开始日期和结束日期相同时,开始日期取结束日期
                        if (DateUtils.getIntervalDays(startdate, enddate) == 0) {
                            relHisDyn.set("startdate", enddate);
                            flag = true;
                            continue;
                        }
                        //开始日期取结束日期的后一天
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(enddate);
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                        relHisDyn.set("startdate", calendar.getTime());
                        flag = true;
                        continue;
                    }
                }
                // Generic rule: copy the value when the related entity has a property of the same
                // name and the same property type as on the employment entity.
                if (sourceType.findProperty(hasChangedCoreProp) != null && sourceType.findProperty(hasChangedCoreProp).getPropertyType().equals(((BillEntityType) dataEntity.getDataEntityType()).findProperty(hasChangedCoreProp).getPropertyType())) {
                    relHisDyn.set(hasChangedCoreProp, dataEntity.get(hasChangedCoreProp));
                    flag = true;
                }
                //处理主部门标识
                if (sourceType.equals(depType) && hasChangedCoreProp.equals("isprimary")) {
                    // isprimary is set explicitly on department-employee rows, on top of the
                    // generic copy.
                    relHisDyn.set("isprimary", dataEntity.get("isprimary"));
                    flag = true;
                }
                //处理工种
                if (sourceType.equals(workRoleType)) {
                    if (hasChangedCoreProp.equals("position") || hasChangedCoreProp.equals("positionvid")) {
                        // The role follows the new position's work role.
                        relHisDyn.set("role", dataEntity.get("position.workrole.id"));
                        positionChangeFlag = true;
                        flag = true;
                    }
                    //岗位变更为职位或标准岗位,工种字段置空
                    if (!positionChangeFlag) {
                        if (hasChangedCoreProp.equals("job") || hasChangedCoreProp.equals("jobvid")) {
                            relHisDyn.set("role", null);
                            flag = true;
                        } else if (hasChangedCoreProp.equals("stdposition") || hasChangedCoreProp.equals("stdpositionvid")) {
                            relHisDyn.set("role", null);
                            flag = true;
                        }
                    }
                }
                if (sourceType.equals(erManFileType)) {
                    // The status mapping matches buildErManFileDy: "1" stays "1" and every other
                    // value becomes "-1".
                    if (hasChangedCoreProp.equals("businessstatus")) {
                        Object status = dataEntity.get("businessstatus");
                        if ("1".equals(status)) {
                            relHisDyn.set("businessstatus", "1");
                        } else {
                            relHisDyn.set("businessstatus", "-1");
                        }
                        flag = true;
                    }
                    // A changed position type recomputes the archive's file type from the
                    // employee's labor relation type and the new position type, using the same key
                    // format as buildErManFileDy.
                    if (hasChangedCoreProp.equals("postype")) {
                        String labAndPosTypeStr = String.join("_", dataEntity.getString("employee.laborreltype.id"), dataEntity.getString("postype.id"));
                        Set<String> labAndPosTypes = Sets.newHashSetWithExpectedSize(16);
                        labAndPosTypes.add(labAndPosTypeStr);
                        Map<String, Long> fileTypeMaps = ErfiletypeRepository.getInstance().getFileTypeByLabAndPosType(labAndPosTypes);
                        relHisDyn.set("filetype", fileTypeMaps.get(labAndPosTypeStr));
                        relHisDyn.set("filetype_id", fileTypeMaps.get(labAndPosTypeStr));
                        flag = true;
                    }

                }

            }
            // Only rows that actually received a value enter the map, so untouched related rows
            // are not revised.
            if (flag) {
                Map<String, DynamicObject> relationDyns = relationDynMap.get(sourceType.getName()) != null
                        ? relationDynMap.get(sourceType.getName()) : Maps.newHashMapWithExpectedSize(16);
                relationDyns.put(relHisDyn.getString("id"), relHisDyn);
                relationDynMap.put(sourceType.getName(), relationDyns);
            }
        }
    }

    /**
     * Handles only the first related row. If the core pass already stored a row with the same id,
     * that instance is reused so its core edits are not overwritten by a fresh copy from the
     * database.
     */
    private void handleRelationEntityNoCoreProp(DynamicObject dataEntity, DynamicObject[] relHisDyns, Map<String, Map<String, DynamicObject>> relationDynMap, List<String> hasChangedNoCoreProps) {
        if (relHisDyns == null || relHisDyns.length <= 0) {
            return;
        }
        //避免修改数据被覆盖
        DynamicObject relHisDyn = relHisDyns[0];
        Map<String, DynamicObject> depEmpHisDynMap = relationDynMap.get(relHisDyns[0].getDynamicObjectType().getName());
        if (depEmpHisDynMap != null && depEmpHisDynMap.get(relHisDyns[0].getString("id")) != null) {
            relHisDyn = depEmpHisDynMap.get(relHisDyns[0].getString("id"));
        }

        BillEntityType sourceType = (BillEntityType) relHisDyn.getDynamicObjectType();
        boolean flag = false;
        for (String hasChangedNoCoreProp : hasChangedNoCoreProps) {
            //同步同名且类型相同的属性
            if (!ignoreProps.contains(hasChangedNoCoreProp) && sourceType.findProperty(hasChangedNoCoreProp) != null && sourceType.findProperty(hasChangedNoCoreProp).getPropertyType().equals(((BillEntityType) dataEntity.getDataEntityType()).findProperty(hasChangedNoCoreProp).getPropertyType())) {
                relHisDyn.set(hasChangedNoCoreProp, dataEntity.get(hasChangedNoCoreProp));
                flag = true;
            }
            //处理工种
            if (sourceType.equals(workRoleType) && (hasChangedNoCoreProp.equals("position") || hasChangedNoCoreProp.equals("positionvid"))) {
                relHisDyn.set("role", dataEntity.get("position.workrole.id"));
                flag = true;
            }
        }
        // As in the core pass, the row is stored under its entity name and id, replacing any
        // earlier entry for that id.
        if (flag) {
            Map<String, DynamicObject> relationDyns = relationDynMap.get(sourceType.getName()) != null
                    ? relationDynMap.get(sourceType.getName()) : Maps.newHashMapWithExpectedSize(16);
            relationDyns.put(relHisDyn.getString("id"), relHisDyn);
            relationDynMap.put(sourceType.getName(), relationDyns);
        }
    }

}
