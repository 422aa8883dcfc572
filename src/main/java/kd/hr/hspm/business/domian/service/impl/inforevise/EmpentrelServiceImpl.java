/*
 * Revises one employment history record (hrpi_empentrel) and carries its changed fields over to
 * related history rows, then sends all of them to one version revise call. revise loads the stored
 * row, keeps an unchanged copy for comparison, overlays the incoming values and splits the changed
 * properties into core and non-core using a revise configuration. Core changes go to effective
 * history of the same record, the employee and the service-length rows; non-core changes go to the
 * employee row of the old effective period; a new first start date is written to the person's
 * other employment and service-length rows. Touched rows gather in one map keyed by entity name
 * and id, service length is recalculated, and only after a successful revise are system users and
 * staff synced.
 */
package kd.hr.hspm.business.domian.service.impl.inforevise;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.HRPerserlenHelper;
import kd.hr.hbp.common.model.org.staff.StaffResponse;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hspm.business.domian.repository.inforevise.AttachreviseconRepository;
import kd.hr.hspm.business.domian.repository.inforevise.EmpentrelRepository;
import kd.hr.hspm.business.domian.repository.inforevise.EmployeeRepository;
import kd.hr.hspm.business.domian.repository.inforevise.PerserlenRepository;
import kd.hr.hspm.business.domian.service.inforevise.IInfoReviseService;
import kd.hr.hspm.business.multiview.AttacheHandlerService;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;
import kd.hr.hspm.business.util.infoclassify.DynamicPropValidateUtil;

/**
 * 员工信息修订：任职经历的修订实现
 */
public class EmpentrelServiceImpl implements IInfoReviseService {

    private static final Log LOGGER = LogFactory.getLog(EmpentrelServiceImpl.class);
    protected final AttacheHandlerService attacheHandlerService = AttacheHandlerService.getInstance();
    /**
     * Entity types resolved once from the metadata cache; they create the comparison copy and tell
     * the helpers which entity a history row belongs to.
     */
    private static DynamicObjectType empentrelType = EntityMetadataCache.getDataEntityType("hrpi_empentrel");
    private static DynamicObjectType perserlenType = EntityMetadataCache.getDataEntityType("hrpi_perserlen");

    @Override
    public HrpiServiceOperateResult saveBatch(DynamicObject modelEntity){
        return null;
    };

    /**
     * 修订
     * @param modelEntity  实体数据
     * @return  是否成功
     * 不仅是修改自身，还要同步更新与其关联的实体信息并且调用附件接口进行修订
     */
    @Override
    public HrpiServiceOperateResult revise(DynamicObject modelEntity) {

        // A null input returns a failure result before any query is made.
        if(modelEntity == null){
            return HrpiServiceOperateResult.build(Boolean.FALSE, ResManager.loadKDString("数据不能为空。", "EmpentrelServiceImpl_0", "hr-hspm-business", new Object[0]));
        }
        // Only the id of the incoming entity is used for loading; an empty result means the record
        // no longer exists.
        DynamicObject[] empentrelDyns = EmpentrelRepository.getInstance().queryByPkIdList(Collections.singletonList(modelEntity.getLong("id")));
        if(empentrelDyns == null || empentrelDyns.length == 0){
            return HrpiServiceOperateResult.build(false, ResManager.loadKDString("数据不存在或已被删除。", "EmpentrelServiceImpl_1", "hr-hspm-business", new Object[0]));
        }
        // empentrelFromDB holds the stored values in a new instance, so its bsed and bsled still
        // give the old effective period after the loaded row is overwritten.
        DynamicObject empentrelFromDB = (DynamicObject) empentrelType.createInstance();
        HRDynamicObjectUtils.copy(empentrelDyns[0], empentrelFromDB);
        empentrelFromDB.set("id",empentrelDyns[0].getLong("id"));

        /**
         *  经过不断的同步修改后的需要和原来内容一致但是最新的修改需要落库的数据和待用来校验变更数据的数据
         *  不能为了校验变化而把最开始从库里面取到的最新数据变成校验变化的 数据 这样的话实际落库保存就会变成 原始数据了 和最后一次校验的一样
         *  所以这里新生成一份数据去校验变味部分
         */
        DynamicObject dataEntity = empentrelDyns[0];
        // The incoming values overwrite the loaded row, which becomes the object that is saved;
        // the id is set again from the input.
        HRDynamicObjectUtils.copy(modelEntity, dataEntity);
        dataEntity.set("id",modelEntity.getLong("id"));

        //检查修改属性
        Map<String, List<String>> changedPropMap = DynamicPropValidateUtil.checkChangedPropMap(dataEntity, empentrelFromDB);

        //需要修订的属性 属于核心字段
        DynamicObject[] attachreviseconDyns =
                AttachreviseconRepository.getInstance().getAttachrevisecon(dataEntity.getDataEntityType().getExtendName()
                        , Collections.singletonList(1010L));
        // The core field tags come from entryentity of the first configuration row returned for
        // this entity's extend name and config id 1010.
        List<String> corePropNames = attachreviseconDyns[0].getDynamicObjectCollection("entryentity").stream()
                .map(dyn -> dyn.getString("fieldtag")).collect(Collectors.toList());

        //鉴于核心必填和非核心必填和可选属性放在一块的 所以需要再分开
        List<String> hasChangedCoreProps = new ArrayList<>(10);
        List<String> hasChangedNoCoreProps = new ArrayList<>(10);
        List<String> hasChangedProps = changedPropMap.get("hasChangedProps");
        // Each changed property lands in exactly one list; for example if startdate is configured
        // as core and a remark field is not, startdate goes to the core list and the remark to the
        // non-core list.
        for (String hasChangedProp : hasChangedProps) {
            if(corePropNames.contains(hasChangedProp)){
                hasChangedCoreProps.add(hasChangedProp);
            }else{
                hasChangedNoCoreProps.add(hasChangedProp);
            }
        }
        // Maps entity name to a map of row id to row; keying by id means a row touched by several
        // steps is kept once and later steps edit the same object.
        Map<String, Map<String, DynamicObject>> relationDynMap = Maps.newHashMapWithExpectedSize(16);
        // Core changes reach every effective history row of this record's boid, of its employee,
        // and of the employee's service-length data.
        if(!hasChangedCoreProps.isEmpty()){
            DynamicObject[] empentrelHisDyns = EmpentrelRepository.getInstance().
                    queryEffectiveHisDataByBoIds(dataEntity.getLong("boid"), dataEntity.getLong("id"));
            DynamicObject[] employeeHisDyns = EmployeeRepository.getInstance().
                    queryEffectiveHisDataByBoIds(dataEntity.getLong("employee.boid"));
            DynamicObject[] perserlenHisDyns = PerserlenRepository.getInstance().
                    queryEffectiveHisDataByEmpoyeeIds(Collections.singletonList(dataEntity.getLong("employee.boid")));
            handleRelationEntityCoreProp(dataEntity,empentrelHisDyns,hasChangedCoreProps,relationDynMap);
            handleRelationEntityCoreProp(dataEntity,employeeHisDyns,hasChangedCoreProps,relationDynMap);
            handleRelationEntityCoreProp(dataEntity,perserlenHisDyns,hasChangedCoreProps,relationDynMap);
        }
        // The employee row is looked up by the stored bsed and bsled, not the edited ones, so the
        // row of the old period receives the non-core values.
        if(!hasChangedNoCoreProps.isEmpty()){
            DynamicObject[] employeeHisDyns = EmployeeRepository.getInstance().
                    queryHisDataByBoIdAndBsed(dataEntity.getLong("employee.boid"), empentrelFromDB.getDate("bsed"),
                            empentrelFromDB.getDate("bsled"));
            handleRelationEntityNoCoreProp(dataEntity,employeeHisDyns,relationDynMap,hasChangedNoCoreProps);
        }
        if(hasChangedProps.contains("firststartdate")){
            /**
             * 当首次入职日期修改后 ，工龄和首次入职日期要跟着修改
             * 需要把历史任职经历中的 首次入职日期字段修改 对应数据的工龄字段需要根据首次入职日期重新计算
             */
            //拿的是本次变化的人员的所有员工信息
            DynamicObject[] employeeDynArr = EmployeeRepository.getInstance().queryDynArrayByMIdSet(new HashSet<>(Collections.singletonList(dataEntity.getLong("employee.mid"))),"startdate desc");
            // Keeps employee rows whose id differs from the current employee.boid and collects
            // their boid values, which then select the employment and service-length rows to
            // update.
            List<Long> employeeBoIds = Arrays.asList(employeeDynArr).stream().filter(dyn -> dyn.getLong("id") != dataEntity.getLong("employee.boid")).map(dyn -> dyn.getLong("boid")).collect(Collectors.toList());
            DynamicObject[] empentrelHisDyns = EmpentrelRepository.getInstance().
                    queryhisByEmployeeId(employeeBoIds);
            DynamicObject[] perserlenHisDyns = PerserlenRepository.getInstance().
                    queryEffectiveHisDataByEmpoyeeIds(employeeBoIds);
            // A map already filled by the core step is reused, so rows from both steps merge; an
            // entry with the same id is replaced by the row set here.
            Map<String, DynamicObject> relationEmpentrelMap = relationDynMap.get(empentrelType.getName())!=null?relationDynMap.get(empentrelType.getName()):Maps.newHashMapWithExpectedSize(16);
            for (DynamicObject empentrelDyn : empentrelHisDyns) {
                empentrelDyn.set("firststartdate",dataEntity.getDate("firststartdate"));
                relationEmpentrelMap.put(empentrelDyn.getString("id"),empentrelDyn);
            }
            relationDynMap.put(empentrelType.getName(),relationEmpentrelMap);
            //工龄数据的首次加入本公司时间同步为首次入职日期
            Map<String, DynamicObject> relationPerserlenMap = relationDynMap.get(perserlenType.getName())!=null?relationDynMap.get(perserlenType.getName()):Maps.newHashMapWithExpectedSize(16);
            for (DynamicObject perserlenHisDyn : perserlenHisDyns) {
                perserlenHisDyn.set("firstjoincomdate",dataEntity.getDate("firststartdate"));
                relationPerserlenMap.put(perserlenHisDyn.getString("id"),perserlenHisDyn);
            }
            relationDynMap.put(perserlenType.getName(),relationPerserlenMap);
        }
        //最后把属性已修改的工龄主数据 重新计算工龄
        Map<String, DynamicObject> perserlenMap = relationDynMap.get("hrpi_perserlen");
        // Every collected service-length row, whether from the core step or the firststartdate
        // step, gets comsercount recomputed from joincomdate, adjustcomtime, person and employee,
        // so a startdate copied into joincomdate is reflected.
        if(perserlenMap!=null && perserlenMap.size()>0){
            for (Map.Entry<String, DynamicObject> perserlen : perserlenMap.entrySet()) {
                BigDecimal comsercount = HRPerserlenHelper.calcComsercount(perserlen.getValue().getDate("joincomdate"), perserlen.getValue().getBigDecimal("adjustcomtime"), perserlen.getValue().getLong("person.id"), perserlen.getValue().getLong("employee.id"));
                perserlen.getValue().set("comsercount",comsercount);
            }
        }

        //数据参数准备
        Map<String,Object> paramMap = new HashMap<>(16);
        List<Map<String, Object>> datas = new ArrayList<>(10);
        // The revised record is put in last, so it replaces any history row with the same id
        // gathered earlier and the incoming values are what get saved.
        Map<String, DynamicObject> modelEntityMap = relationDynMap.get(dataEntity.getDataEntityType().getName());
        if(modelEntityMap == null){
            modelEntityMap = Maps.newHashMapWithExpectedSize(16);
        }
        //在历史数据中加入主信息
        modelEntityMap.put(dataEntity.getString("id"),dataEntity);
        relationDynMap.put(dataEntity.getDataEntityType().getName(),modelEntityMap);
        // One data item is built per entity type, holding all its collected rows under hisDyns.
        for(Map.Entry<String, Map<String, DynamicObject>> relationDynMapEntry : relationDynMap.entrySet()){
            Map<String, Object> personGenericDataEntityMap = new HashMap<>(16);
            DynamicObjectCollection hisDyns = new DynamicObjectCollection();
            hisDyns.addAll(relationDynMapEntry.getValue().values());
            personGenericDataEntityMap.put("hisDyns",hisDyns);
            datas.add(personGenericDataEntityMap);
        }
        //需要同步修改多个数据，所以需要是强时序的 mustAllSuccess = true
        paramMap.put("data", datas);
        paramMap.put("caller", "hspm");
        paramMap.put("mustAllSuccess", true);
        Map<String, Object> result = attacheHandlerService.invokeReviseVersion(paramMap);
        LOGGER.info(MessageFormat.format("invokeReviseEmpentrelresult:[{0}]", result));
        // The user and staff syncs run only on success; their results are only logged and do not
        // change the returned result.
        if((Boolean) result.get("success")){
            //同步变更信息到系统用户
            AttacheHandlerService.getInstance().sendChangeInfoSyncToSysUser(Collections.singletonList(dataEntity.getLong("person.id")));
            StaffResponse syncStaffResult = (StaffResponse) HRMServiceHelper.invokeHRMPService("haos", "IHAOSStaffService", "syncOnePersonStaff", new Object[]{dataEntity.getLong("person.id"),dataEntity.getDate("startdate")});
            LOGGER.info(MessageFormat.format("invokeReviseEmpentrelresult,syncOnePersonStaff:[{0}]", syncStaffResult));
        }
        return HrpiServiceOperateResult.build(result);
    }

    @Override
    public HrpiServiceOperateResult discardBo(List<Long> boIdList){
        return null;
    };

    /**
     * For each history row, copies every changed core property that the row's type has under the
     * same name with the same property type as the revised entity; laborrelstatus is never copied
     * to employment rows. For service-length rows, firststartdate also sets firstjoincomdate and
     * startdate sets joincomdate. Only rows that received a value are added to relationDynMap,
     * replacing any earlier entry with the same id.
     */
    private void handleRelationEntityCoreProp(DynamicObject dataEntity,DynamicObject[] hisDyns,List<String> hasChangedCoreProps, Map<String, Map<String, DynamicObject>> relationDynMap) {
        for (DynamicObject hisDyn : hisDyns) {
            BillEntityType sourceType = (BillEntityType) hisDyn.getDynamicObjectType();
            boolean flag = false;
            for (String hasChangedCoreProp : hasChangedCoreProps) {
                if (sourceType.equals(empentrelType) && "laborrelstatus".equals(hasChangedCoreProp)){
                    continue;
                }
                if (sourceType.findProperty(hasChangedCoreProp)!=null && sourceType.findProperty(hasChangedCoreProp).getPropertyType().equals(((BillEntityType) dataEntity.getDataEntityType()).findProperty(hasChangedCoreProp).getPropertyType())) {
                    hisDyn.set(hasChangedCoreProp,dataEntity.get(hasChangedCoreProp));
                    flag = true;
                }
                if(sourceType.equals(perserlenType)){
                    if ("firststartdate".equals(hasChangedCoreProp)){
                        //当首次入职日期修改时同步修改任职经历工龄表中的首次加入本公司时间
                        hisDyn.set("firstjoincomdate",dataEntity.get(hasChangedCoreProp));
                        flag = true;
                    }
                    if ("startdate".equals(hasChangedCoreProp)){
                        //入职日期同步修改入司时间
                        hisDyn.set("joincomdate",dataEntity.get(hasChangedCoreProp));
                        flag = true;
                    }
                }
            }
            if(flag){
                Map<String, DynamicObject> relationDyns = relationDynMap.get(sourceType.getName())!=null?relationDynMap.get(sourceType.getName()):Maps.newHashMapWithExpectedSize(16);
                relationDyns.put(hisDyn.getString("id"),hisDyn);
                relationDynMap.put(sourceType.getName(),relationDyns);
            }
        }
    }

    /**
     * Uses only the first row of relHisDyns and does nothing for a null or empty array. If the
     * core step already collected a row with that id, that collected object is edited instead, so
     * both sets of changes end up on one object.
     */
    private void handleRelationEntityNoCoreProp(DynamicObject dataEntity, DynamicObject[] relHisDyns, Map<String, Map<String, DynamicObject>> relationDynMap, List<String> hasChangedNoCoreProps) {
        if(relHisDyns!=null && relHisDyns.length>0){
            DynamicObject relHisDyn = relHisDyns[0];
            Map<String, DynamicObject> depEmpHisDynMap = relationDynMap.get(relHisDyns[0].getDynamicObjectType().getName());
            if(depEmpHisDynMap!=null && depEmpHisDynMap.get(relHisDyns[0].getString("id"))!=null){
                relHisDyn = depEmpHisDynMap.get(relHisDyns[0].getString("id"));
            }
            BillEntityType sourceType = (BillEntityType) relHisDyn.getDynamicObjectType();
            boolean flag = false;
            for (String hasChangedNoCoreProp : hasChangedNoCoreProps) {
                // Properties listed in ignoreProps are never copied; the rest are copied whenever
                // the row's type has them, without the property type check the core step uses.
                if(ignoreProps.contains(hasChangedNoCoreProp)){
                    continue;
                }
                if (sourceType.findProperty(hasChangedNoCoreProp)!=null){
                    relHisDyn.set(hasChangedNoCoreProp,dataEntity.get(hasChangedNoCoreProp));
                    flag = true;
                }
            }
            if(flag){
                Map<String, DynamicObject> relationDyns = relationDynMap.get(sourceType.getName())!=null?relationDynMap.get(sourceType.getName()):Maps.newHashMapWithExpectedSize(16);
                relationDyns.put(relHisDyn.getString("id"),relHisDyn);
                relationDynMap.put(sourceType.getName(),relationDyns);
            }
        }
    }
}
