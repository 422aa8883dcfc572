/*
 * Builds map-based views of employee files and copies files into new versions. The two list
 * methods load files through ErmanFileRepository and put one result map per file into a map keyed
 * by file id. Helpers then fill that shared map with contacts, credentials, base location, direct
 * superiors and org charge persons, all fetched from remote hrpi services. Helpers find the right
 * files through id mappings built in the first loop, so that loop must run before them. The import
 * lookups reduce rows to sets of codes for the repository, and hisVersionChange copies loaded
 * files, overlays a fixed set of editable fields, saves them in one batch and merges its own
 * failures into the save result.
 */
package kd.hr.hspm.business.domian.service.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.domian.service.HSPMServiceFactory;
import kd.hr.hspm.business.domian.service.IErmanFileService;
import kd.hr.hspm.business.domian.repository.ErmanFileRepository;
import kd.hr.hspm.business.util.DynamicTransformUtil;

import org.apache.commons.lang.time.StopWatch;

/**
 * Shared as one instance through getInstance. It keeps no per-call state, so every method works
 * only on its arguments and its locals.
 */
public class ErmanFileServiceImpl implements IErmanFileService {
    private static final Log LOGGER = LogFactory.getLog(ErmanFileServiceImpl.class);
    /**
     * volatile so that a thread seeing a non-null INSTANCE in the unlocked check also sees a fully
     * built object.
     */
    private static volatile ErmanFileServiceImpl INSTANCE;

    /**
     * Image path put into headsculpture when the person has no head picture of their own.
     */
    private static final String HEADSCULPTURE = "images/pc/emotion/default_person_82_82.png";

    /**
     * Private so that instances come only from getInstance.
     */
    private ErmanFileServiceImpl(){

    }

    public static ErmanFileServiceImpl getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from each building one.
        if (null == INSTANCE){
            synchronized (ErmanFileServiceImpl.class){
                if (null == INSTANCE){
                    INSTANCE = new ErmanFileServiceImpl();
                }
            }
        }

        return INSTANCE;

    }

    /**
     * 可修改的属性
     */
    private static final Set<String> MODIFY_PROP_ERMANFILE = new HashSet<>(Arrays.asList("description",
            "startdate",
            "enddate",
            "sysenddate",
            "affiliateadminorg",
            "empgroup",
            "ismanaged",
            "dependency",
            "dependencytype",
            "filetype",
            "businessstatus",
            "org"));

    /**
     * 查询档案列表信息
     */
    @Override
    public List<Map<String,Object>> listErmanFileInfos(List<Long> ermanFileIds){
        // Returns one map per file found, in HashMap order rather than the order of ermanFileIds.
        // If any lookup step throws, the error is logged and the maps built so far are still
        // returned, possibly without some of the extra fields.
        LOGGER.info("getCardFields ermanFileIds {}",ermanFileIds);
        DynamicObject[] ermanDyList = ErmanFileRepository.listErmanfiles(ermanFileIds);
        List<Map<String, Object>> resultList = new ArrayList<>(ermanDyList.length);
        if(HRArrayUtils.isEmpty(ermanDyList)){
            return resultList;
        }
        // Person ids to fetch contact, credential and location data for. It is a set, so a person
        // with several files is asked for once.
        Set<Long> personIds = new HashSet<>(ermanDyList.length);
        // Admin org id to (file id to person id), the input for the charge-person lookup.
        Map<Long, Map<Long, Long>> orgMaps = new HashMap<>(ermanDyList.length);

        // Person id to all of that person's file ids, so one remote row per person can be copied
        // into every matching file map.
        Multimap<Long, Long> idMapping = ArrayListMultimap.create();
        // Keyed by depemp; every file of a shared depemp gets its superior info.
        Multimap<Long, Long> depempIdMapping = ArrayListMultimap.create();
        // File id to result map. Every helper writes into these same maps, and their values become
        // the result.
        Map<Long, Map<String, Object>> ermanIdMap = new HashMap<>(ermanDyList.length);
        try {
            for (DynamicObject ermanFileDy : ermanDyList) {
                Map<String, Object> ermanMap = setResultMap(ermanFileDy);
                personIds.add(ermanFileDy.getLong("person.id"));
                Object adminOrgObj = ermanMap.get("adminorg_id");
                // adminorg_id exists only when the file has a position admin org, because
                // setBaseData skips null base data. Files without one are grouped under org 0; for
                // example, two such files both land in orgMaps.get(0L).
                long adminorgId = (adminOrgObj == null) ? 0 : (long)adminOrgObj;
                getOrgPersonMap(orgMaps, ermanFileDy, adminorgId);
                idMapping.put(ermanFileDy.getLong("person.id"), ermanFileDy.getLong("id"));
                depempIdMapping.put(ermanFileDy.getLong("depemp.id"), ermanFileDy.getLong("id"));
                ermanIdMap.put(ermanFileDy.getLong("id"), ermanMap);
            }
            LOGGER.info("getCardFields idMapping {}",idMapping);
            LOGGER.info("getCardFields depempIdMapping {}",depempIdMapping);
            // These three run after the loop because they look up file maps through the mappings
            // it filled. Each adds keys to the maps in ermanIdMap and none replaces a map.
            getExtInfo(personIds, idMapping,ermanIdMap);
            getExtDepempInfo(depempIdMapping,ermanIdMap);
            getExtOrgRelationInfo(orgMaps,ermanIdMap);
        }catch (Exception ex){
            LOGGER.error("listErmanFileInfos getfileds",ex);
        }
        // When the loop failed before adding any map, the empty list made at the start is
        // returned.
        if(!ermanIdMap.isEmpty()){
            resultList = new ArrayList<>(ermanIdMap.values());
        }

        return resultList;

    }

    /**
     * 获取档案的关联信息
     */
    @Override
    public List<Map<String,Object>> listErmanFileRelationInfos(List<Long> ermanFileIds) {
        // A lighter variant: each map holds only id and person_id, plus superiorinfo and
        // chargeinfo from the same helpers, and no contacts or credentials are fetched. Errors are
        // logged and the partly filled maps are returned, as in listErmanFileInfos.
        LOGGER.info("listErmanFileRelationInfos ermanFileIds {}",ermanFileIds);
        DynamicObject[] ermanDyList = ErmanFileRepository.listErmanDepempfiles(ermanFileIds);
        List<Map<String, Object>> resultList = new ArrayList<>(ermanDyList.length);
        if(HRArrayUtils.isEmpty(ermanDyList)){
            return resultList;
        }
        Multimap<Long, Long> depempIdMapping = ArrayListMultimap.create();
        Map<Long, Map<Long, Long>> orgMaps = new HashMap<>(ermanDyList.length);
        Map<Long, Map<String, Object>> ermanIdMap = new HashMap<>(ermanDyList.length);
        try {
            for(DynamicObject ermanFileDy : ermanDyList){
                Map<String, Object> ermanMap = new HashMap<>(16);
                ermanMap.put("id", ermanFileDy.getLong("id"));
                ermanMap.put("person_id", ermanFileDy.getLong("person.id"));
                // The org for the charge lookup comes from depemp.adminorg here, not from the
                // position's admin org used in listErmanFileInfos.
                long adminOrgId = ermanFileDy.getLong("depemp.adminorg");
                getOrgPersonMap(orgMaps,ermanFileDy,adminOrgId);
                depempIdMapping.put(ermanFileDy.getLong("depemp.id"), ermanFileDy.getLong("id"));
                ermanIdMap.put(ermanFileDy.getLong("id"), ermanMap);
            }

            getExtDepempInfo(depempIdMapping,ermanIdMap);
            getExtOrgRelationInfo(orgMaps,ermanIdMap);

        }catch (Exception ex){
            LOGGER.error("listErmanFileRelationInfos getfileds",ex);
        }
        if(!ermanIdMap.isEmpty()){
            resultList = new ArrayList<>(ermanIdMap.values());
        }
        return resultList;
    }

    /**
     * 按行政组织分组档案与人员的对应关系
     * @param orgMaps 行政组织 - (档案Id - 人员Id)
     * @param ermanFileDy 档案数据
     * @param adminOrgId 行政组织Id
     */
    private void getOrgPersonMap(Map<Long, Map<Long, Long>> orgMaps, DynamicObject ermanFileDy, long adminOrgId) {
        // Get-or-create of the inner map; putting it back is harmless when it already existed.
        // Because the inner key is the file id, the same file seen twice keeps only its last
        // person id.
        Map<Long, Long> ermanPersonMapping = orgMaps.get(adminOrgId);
        if(ermanPersonMapping == null){
            ermanPersonMapping = new HashMap<>(16);
        }
        ermanPersonMapping.put(ermanFileDy.getLong("id"), ermanFileDy.getLong("person.id"));
        orgMaps.put(adminOrgId, ermanPersonMapping);
    }

    /**
     * 人员批量导入查询档案id
     * @param importList 导入数据
     */
    @Override
    public DynamicObject[] getErmanFileIdByEmporgRel(List<Map<String, Object>> importList) {
        // Each row is read by its keys number, position, stdposition, job and adminorg. The values
        // go into separate sets, so the repository receives flat sets and not per-row
        // combinations.
        Set<String> numberSet = new HashSet(importList.size());
        Set<String> positionNumberSet = new HashSet(importList.size());
        Set<String> stdPositionNumbersSet = new HashSet(importList.size());
        Set<String> jobNumberSet = new HashSet(importList.size());
        Set<String> orgNumberSet = new HashSet(importList.size());
        for (Map<String, Object> param : importList) {
            numberSet.add((String) param.get("number"));
            String positionNumber = (String) param.get("position");
            String stdPositionNumber = (String) param.get("stdposition");
            String jobNumber = (String) param.get("job");
            // Blank position, standard position and job codes are dropped, so these three sets may
            // be empty.
            if (!HRStringUtils.isEmpty(positionNumber)){
                positionNumberSet.add(positionNumber);
            }
            if (!HRStringUtils.isEmpty(stdPositionNumber)){
                stdPositionNumbersSet.add(stdPositionNumber);
            }
            if (!HRStringUtils.isEmpty(jobNumber)){
                jobNumberSet.add(jobNumber);
            }
            orgNumberSet.add((String) param.get("adminorg"));
        }
        // Missing numbers and admin orgs are left out, so rows without them fail the check below.
        numberSet.remove(null);
        orgNumberSet.remove(null);
        // The check covers the batch as a whole: it throws only when every row's number, or every
        // row's admin org, is null. An empty import list throws as well.
        if(numberSet.isEmpty() || orgNumberSet.isEmpty()){
            throw new KDBizException(" param error.");
        }
        return ErmanFileRepository.getErmanFileIdByEmporgRel(numberSet,orgNumberSet,positionNumberSet,stdPositionNumbersSet,jobNumberSet);
    }

    /**
     * Builds the same five code sets as getErmanFileIdByEmporgRel, with the same null removal and
     * batch check, and passes them to the repository's getAllErmanFileIdByEmporgRel query instead.
     */
    @Override
    public DynamicObject[] getAllErmanFileIdByEmporgRel(List<Map<String, Object>> importList){
        Set<String> numberSet = new HashSet(importList.size());
        Set<String> positionNumberSet = new HashSet(importList.size());
        Set<String> stdPositionNumbersSet = new HashSet(importList.size());
        Set<String> jobNumberSet = new HashSet(importList.size());
        Set<String> orgNumberSet = new HashSet(importList.size());
        for (Map<String, Object> param : importList) {
            numberSet.add((String) param.get("number"));
            String positionNumber = (String) param.get("position");
            String stdPositionNumber = (String) param.get("stdposition");
            String jobNumber = (String) param.get("job");
            if (!HRStringUtils.isEmpty(positionNumber)){
                positionNumberSet.add(positionNumber);
            }
            if (!HRStringUtils.isEmpty(stdPositionNumber)){
                stdPositionNumbersSet.add(stdPositionNumber);
            }
            if (!HRStringUtils.isEmpty(jobNumber)){
                jobNumberSet.add(jobNumber);
            }
            orgNumberSet.add((String) param.get("adminorg"));
        }
        numberSet.remove(null);
        orgNumberSet.remove(null);
        if(numberSet.isEmpty() || orgNumberSet.isEmpty()){
            throw new KDBizException(" param error.");
        }
        return ErmanFileRepository.getAllErmanFileIdByEmporgRel(numberSet,orgNumberSet,positionNumberSet,stdPositionNumbersSet,jobNumberSet);
    }

    /**
     * 复制档案版本数据
     * @param fileList key为档案Id,value为需要修改的值
     */
    @Override
    public Map<String, Object> hisVersionChange(Map<Long, Map<String, Object>> fileList) {
        // Keys of fileList are the file ids loaded below, but the loop finds each stored file by
        // the boId entry inside its value. Both must name the same record for a match.
        Set<Long> boIdList = fileList.keySet();
        // 根据主档ID查询档案数据
        DynamicObject[] erManFiles = ErmanFileRepository.loadOriginalErmanfiles(boIdList);
        // Index of loaded files by id; if the repository returns one id twice, the first object is
        // kept.
        Map<Long, DynamicObject> fileMap = Arrays.stream(erManFiles).collect(Collectors.toMap(dy -> (Long) dy.get("id"), dy -> dy, (dy1, dy2) -> dy1));
        MainEntityType erManFileType = EntityMetadataCache.getDataEntityType("hspm_ermanfile");
        DynamicObjectCollection erManFileList = new DynamicObjectCollection(erManFileType, null);
        // One new id is reserved per request up front. Ids are used in order only by requests that
        // pass validation: with three requests and one unknown boId, the two copies get ids[0] and
        // ids[1] and ids[2] is left unused.
        long[] ids = ORM.create().genLongIds("hspm_ermanfile", fileList.size());
        int i = 0;
        List<Map<String, Object>> errorMsg = Lists.newArrayListWithExpectedSize(fileList.size());

        for (Map.Entry<Long, Map<String, Object>> file : fileList.entrySet()) {
            Long boId = (Long) file.getValue().get("boId");
            DynamicObject oldFile = fileMap.get(boId);
            // 校验档案数据是否存在
            if(!validateFile(errorMsg, file.getValue(), oldFile, boId)){
                // A missing file adds an error row and produces no copy; the other requests still
                // go on to be saved.
                continue;
            }
            DynamicObject newFile = ErmanFileRepository.generateDynamic();
            // The copy starts as a full copy of the stored file, so every field not overwritten
            // below keeps its old value.
            HRDynamicObjectUtils.copy(oldFile, newFile);
            for (Map.Entry<String, Object> value : file.getValue().entrySet()) {
                // Only keys in MODIFY_PROP_ERMANFILE change the copy. Other keys in the value map,
                // boId among them, are ignored here.
                if(MODIFY_PROP_ERMANFILE.contains(value.getKey())){
                    DynamicTransformUtil.setLocalProp(erManFileType, newFile, value);
                }
            }
            // The fresh id is set after copying so that the copy does not carry the stored file's
            // id.
            newFile.set("id", ids[i]);
            erManFileList.add(newFile);
            i++;
        }
        // All copies go to one saveBatch call, and wrapResult then folds the lookup failures into
        // the map it returns.
        Map<String, Object> result = HSPMServiceFactory.outService.saveBatch(false, erManFileList);
        wrapResult(result, errorMsg);
        return result;
    }

    /**
     * 校验档案数据是否存在
     * @param errorMsg  失败数据
     * @param oldFile   需要修改的字段属性值
     * @param newFile   系统中已有的档案数据
     * @param boId      档案数据Id
     */
    private boolean validateFile(List<Map<String, Object>> errorMsg, Map<String, Object> oldFile, DynamicObject newFile, Long boId) {
        // Checks only that the stored file was found; the value map is not inspected. On a miss it
        // records the id with a localized message and returns false.
        boolean flag = true;
        if(newFile == null){
            Map<String, Object> msg = new HashMap<>(16);
            msg.put("id", boId);
            msg.put("errMsg", ResManager.loadKDString("系统中没有此档案ID。", "ErmanFileServiceImpl_0", "hr-hspm-business"));
            errorMsg.add(msg);
            flag = false;
        }
        return flag;
    }

    /**
     * 外部接口返回失败数据结构转化
     * @param result        外部接口返回结果
     * @param errorMsg      失败数据
     */
    private void wrapResult(Map<String, Object> result, List<Map<String, Object>> errorMsg) {
        // When errInfos is present, it is read as a list whose first element holds errorDatas, and
        // only that first element's rows are kept.
        Object errInfos = result.get("errInfos");
        List<Map<String, Object>> errorDatas;
        if(errInfos != null){
            errorDatas = (List<Map<String, Object>>) ((Map<String, Object>)((List) errInfos).get(0)).get("errorDatas");
        }else{
            errorDatas = new ArrayList<>();
        }
        // Local errors force success to false and message to fail even if the save itself
        // succeeded.
        if(!CollectionUtils.isEmpty(errorMsg)){
            result.put("success", false);
            result.put("message", "fail");
            errorDatas.addAll(errorMsg);
        }
        // errInfos is replaced by the flat list of error rows, so callers get a list of rows
        // rather than the nested shape the save returned.
        result.put("errInfos", errorDatas);
    }


    /**
     * 获取人员联系方式、证件、常驻地等信息
     * @param personIds 人员Id
     * @param idMapping 人员Id - 档案Id
     */
    private void getExtInfo(Set<Long> personIds, Multimap<Long, Long> idMapping,Map<Long, Map<String, Object>> ermanIdMap) {
        // Three remote hrpi lookups each return rows keyed by person_id, and every row is copied
        // into all files of that person through idMapping. A person with several rows of one kind
        // keeps the values of the last row. For a person id the mapping doesn't hold, the Multimap
        // returns an empty collection, so those rows change nothing.
        if(!personIds.isEmpty()){
            /*****************联系方式*****************/
            List<Map<String, Object>> percontactList = (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                    "listBatchPersonAttachs", new Object[]{new ArrayList(personIds),null,"hrpi_percontact"});

            if(null != percontactList && percontactList.size() > 0){
                LOGGER.info("getCardFields percontactList {}",percontactList.size());
                for(Map<String, Object> perContract : percontactList){
                    long personId = (Long) perContract.get("person_id");
                    Collection<Long> ermanIds = idMapping.get(personId);
                    ermanIds.forEach((Long id) ->{
                        Map<String, Object> tmpMapInfo = ermanIdMap.get(id);
                        tmpMapInfo.put("phone", perContract.get("phone"));
                        tmpMapInfo.put("peremail", perContract.get("peremail"));
                    });
                }
            }
            /*****************基本证件*****************/
            QFilter creQFilter = new QFilter("ismajor","=", "1");
            // Only credentials flagged ismajor = 1 are requested, and the credential's number is
            // stored under identitynumber.
            List<Map<String, Object>> percreList = (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
                    "listBatchPersonAttachs", new Object[]{new ArrayList(personIds),creQFilter,"hrpi_percre"});

            if(null != percreList && percreList.size() > 0){
                LOGGER.info("getCardFields percreList {}",percreList.size());

                for(Map<String, Object> percre : percreList){
                    long personId = (Long) percre.get("person_id");
                    Collection<Long> ermanIds = idMapping.get(personId);
                    ermanIds.forEach((Long id) ->{
                        Map<String, Object> tmpMapInfo = ermanIdMap.get(id);

                        tmpMapInfo.put("credentialstype", percre.get("credentialstype"));
                        tmpMapInfo.put("credentialstype_id", percre.get("credentialstype_id"));
                        tmpMapInfo.put("identitynumber", percre.get("number"));
                    });

                }
            }
            /*****************常驻地*****************/
            List<Map<String, Object>> locationList = (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService",
                    "listBatchEmployeeByPerson", new Object[]{new ArrayList(personIds),null,"hrpi_baselocation"});
            // Base location rows come from the employee service; only each row's id is kept, as
            // baselocation.
            if(null != locationList && locationList.size() > 0){
                for(Map<String, Object> location : locationList){
                    long personId = (Long) location.get("person_id");
                    Collection<Long> ermanIds = idMapping.get(personId);
                    ermanIds.forEach((Long id) ->{
                        Map<String, Object> tmpMapInfo = ermanIdMap.get(id);
                        tmpMapInfo.put("baselocation", location.get("id"));
                    });
                }
            }



        }

    }

    /**
     * Asks the work-role service for the direct superiors of every requested depemp in one call.
     * Each superior appears once per depemp: the first row for a superior person id wins, and
     * later rows for the same person are dropped. The reduced rows carry id, name, number, head
     * picture, position data, the superior's admin org name and the depemp id.
     */
    private void getExtDepempInfo(Multimap<Long,Long> depempIdMapping,Map<Long, Map<String, Object>> ermanIdMap) {
        Map<Long,List<Map<String, Object>>> superiorInfo = (Map<Long,List<Map<String, Object>>>)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIWorkRoleService",
                "getDirectSuperiorByDepempId", new Object[]{new ArrayList(depempIdMapping.keySet())});

        if(!superiorInfo.isEmpty()) {
            for (Map.Entry<Long, List<Map<String, Object>>> superior : superiorInfo.entrySet()) {
                Long depempId = superior.getKey();
                List<Map<String, Object>> value = superior.getValue();
                List<Map<String, Object>> tmpList = new ArrayList<>(value.size());
                Set<Long> superiorPersonSet = new HashSet<>(value.size());
                value.forEach(sup -> {
                    Long personId = (Long) sup.get("person.id");
                    // Set.add returns false for a person id already seen; for example, rows for
                    // persons 7, 7 and 9 give two entries.
                    if (superiorPersonSet.add(personId)) {
                        Map<String, Object> simpleMap = new HashMap<>(16);
                        simpleMap.put("id", personId);
                        simpleMap.put("name", sup.get("superior.name"));
                        simpleMap.put("number", sup.get("superior.number"));
                        simpleMap.put("headsculpture", sup.get("superior.headsculpture"));
                        simpleMap.put("postype", sup.get("postype"));
                        simpleMap.put("position", sup.get("position"));
                        simpleMap.put("adminorg.name", sup.get("superioradminorg.name"));
                        simpleMap.put("depemp", sup.get("depemp.id"));
                        tmpList.add(simpleMap);
                    }
                });
                // A depemp that was not requested has no files and is skipped.
                for (Long ermanId : depempIdMapping.get(depempId)) {
                    // Every file of the depemp receives the same list object, not a copy.
                    ermanIdMap.get(ermanId).put("superiorinfo", tmpList);
                }
            }
        }
    }

    private void putValues(List<Map<String, Object>> list, Multimap<Long, Long> idMapping,String ermanKey, String mapkey ,Map<Long, Map<String, Object>> ermanIdMap){
    }

    /**
     * 获取组织关系信息
     * @param orgMaps org-person
     */
    private void getExtOrgRelationInfo(Map<Long, Map<Long, Long>> orgMaps,Map<Long, Map<String, Object>> ermanIdMap){
        // Does nothing when there are no orgs. Otherwise one call passes every org id together
        // with the current date.
        if(!orgMaps.isEmpty()) {
            LOGGER.info("getExtOrgRelationInfo IHRPIChargeService orgMaps:{}", orgMaps.keySet());
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            Map<Long, List<Map<String, Object>>> result = (Map<Long, List<Map<String, Object>>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIChargeService",
                    "queryChargeWithParentByOrgId", new Object[]{new ArrayList(orgMaps.keySet()), new Date()});
            stopWatch.stop();
            for(Map.Entry<Long,List<Map<String, Object>>> entry : result.entrySet()){
                Long orgId = entry.getKey();
                List<Map<String, Object>> entryValue = entry.getValue();
                if(entryValue == null){
                    LOGGER.info("getExtOrgRelationInfo queryChargeWithParentByOrgId Empty,orgId:{}", orgId);
                    continue;
                }
                // Only rows carrying both person and adminorg count as charge persons. An org with
                // none is skipped, and its files get no chargeinfo key.
                List<Map<String, Object>> currentCollect = entryValue.stream().filter(map -> map.containsKey("person") && map.containsKey("adminorg")).collect(Collectors.toList());
                if(currentCollect == null || currentCollect.size()==0){
                    LOGGER.info("getExtOrgRelationInfo queryChargeWithParentByOrgId currentCollect is null,orgId:{}", orgId);
                    continue;
                }
                // id is set on every row of the org, including the filtered-out ones. The filtered
                // lists hold the same map objects, so the id also shows in lists handed to other
                // files.
                for(Map<String, Object> map : entryValue){
                    map.put("id", map.get("person"));
                }
                // Person ids of this org's charge persons.
                Set<Long> person = currentCollect.stream().map(map -> (Long)map.get("person")).collect(Collectors.toSet());
                Map<Long, Long> ermanPersonMap = orgMaps.get(orgId);
                if(ermanPersonMap == null){
                    LOGGER.info("getExtOrgRelationInfo queryChargeWithParentByOrgId orgMaps null,orgId:{}", orgId);
                    continue;
                }
                // A file whose parent lookup finds nothing gets an empty list.
                for (Iterator<Map.Entry<Long, Long>> iterator = ermanPersonMap.entrySet().iterator(); iterator.hasNext();) {
                    Map.Entry<Long, Long> ermanfile = iterator.next();
                    List<Map<String,Object>> chargeResultList = new ArrayList<>();
                    Map<String, Object> tmpMapInfo = ermanIdMap.get(ermanfile.getKey());
                    Long ermanfileValue = ermanfile.getValue();
                    // A file whose person is a charge person of its own org gets the charge
                    // persons of the parent org instead. The parent is read from the first row of
                    // the org's list and is used only if the same result map also holds that
                    // parent. For example, if org 10's charge person is p1 and its parentorg is 5,
                    // a file of p1 gets org 5's filtered rows while a file of p2 gets org 10's.
                    if(person.contains(ermanfileValue)){
                        LOGGER.info("getExtOrgRelationInfo contains currentPersonId :{}", ermanfileValue);
                        Long parentOrg = (Long) entryValue.get(0).get("parentorg");
                        if(parentOrg != null && result.get(parentOrg) != null){
                            chargeResultList = result.get(parentOrg).stream().filter(map -> map.containsKey("person") && map.containsKey("adminorg")).collect(Collectors.toList());
                        }
                    }else{
                        chargeResultList = currentCollect;
                        LOGGER.info("getExtOrgRelationInfo not contains currentPersonId personId,ermanId,resultSize:{},{},{}", ermanfile.getValue(), ermanfile.getKey(), chargeResultList.size());
                    }
                    tmpMapInfo.put("chargeinfo", chargeResultList);
                }
            }
        }

    }

    /**
     * 设置 人员档案返回值
     *
     * @param ermanFileDy 档案数据
     */
    private Map<String, Object> setResultMap(DynamicObject ermanFileDy) {
        // Flattens one file into a map of display values and ids, reading nested values by dotted
        // paths. Each base-data field becomes up to three keys through setBaseData, and a field
        // whose value is null adds none.
        Map<String, Object> map = new HashMap<>(16);
        map.put("id", ermanFileDy.getLong("id"));
        map.put("name", ermanFileDy.getString("name"));
        map.put("number", ermanFileDy.getString("number"));
        // An empty or missing head picture is replaced by the default image path.
        String headPicture = ermanFileDy.getString("person.headsculpture");
        // 头像
        map.put("headsculpture",
                HRStringUtils.isEmpty(headPicture) ? HEADSCULPTURE : headPicture);
        // 司龄
        map.put("entservicelen",
                ermanFileDy.getBigDecimal("pernontsprop.entservicelen"));
        // 性别
        setBaseData("gender", ermanFileDy.getDynamicObject("pernontsprop.gender"), map);
        // 国籍
        setBaseData("nationality", ermanFileDy.getDynamicObject("pernontsprop.nationality"),
                map);
        // 人员状态 劳动关系状态
        setBaseData("laborrelstatus",
                ermanFileDy.getDynamicObject("empentrel.laborrelstatus"), map);
        // 劳动关系信息 劳动关系类型
        setBaseData("laborreltype", ermanFileDy.getDynamicObject("empentrel.laborreltype"), map);
        // 劳动关系信息 公司
        setBaseData("enterprise", ermanFileDy.getDynamicObject("empentrel.enterprise"), map);
        // 劳动关系信息 开始日期
        map.put("startdate", ermanFileDy.getDate("empentrel.startdate"));
        // 劳动关系信息 结束日期
        map.put("enddate", ermanFileDy.getDate("empentrel.enddate"));
        // 档案开始日期
        map.put("filestartdate", ermanFileDy.getDate("startdate"));
        // 档案结束日期
        map.put("fileenddate", ermanFileDy.getDate("enddate"));
        // 任职信息 行政组织
        setBaseData("adminorg", ermanFileDy.getDynamicObject("empposrel.adminorg"), map);
        // 任职信息 职位
        setBaseData("position", ermanFileDy.getDynamicObject("empposrel.position"), map);
        // 任职信息 标准职位
        setBaseData("stdposition", ermanFileDy.getDynamicObject("empposrel.stdposition"), map);
        // 任职信息 暗职位
        map.put("darkposition_id", ermanFileDy.getLong("empposrel.darkposition.id"));
        // 任职信息 职务
        setBaseData("job", ermanFileDy.getDynamicObject("empposrel.job"), map);
        // 任职信息 主任职
        map.put("isprimary", ermanFileDy.getBoolean("empposrel.isprimary"));
        // 任职信息 任职状态
        setBaseData("posstatus", ermanFileDy.getDynamicObject("empposrel.posstatus"), map);
        // 任职信息 职位类型
        setBaseData("postype", ermanFileDy.getDynamicObject("empposrel.postype"), map);
        // 任职信息 地点
        setBaseData("location", ermanFileDy.getDynamicObject("empposrel.workplace"), map);
        // 任职信息 公司
        setBaseData("company", ermanFileDy.getDynamicObject("empposrel.company"), map);
        // 管理范围
        setBaseData("managingscope", ermanFileDy.getDynamicObject("cmpemp.managingscope"), map);
        // 任职信息 最新任职 标准职位类型
        getPostionType(ermanFileDy.getString("empposrel.apositiontype"), map);
        // 任职信息 最新任职 国家
        getLocationCountry((ermanFileDy.getDynamicObject("empposrel.workplace")), map);
        // 组织关系信息 组织
        setBaseData("org", ermanFileDy.getDynamicObject("org"), map);
        // 组织关系信息 挂靠行政组织
        setBaseData("affiliateadminorg", ermanFileDy.getDynamicObject("affiliateadminorg"), map);
        // 组织关系信息 人员组
        setBaseData("empgroup", ermanFileDy.getDynamicObject("empgroup"), map);
        // 组织关系信息 是否受管
        map.put("ismanaged", ermanFileDy.getBoolean("ismanaged"));
        // 组织关系信息 档案关联方案
        setBaseData("dependency", ermanFileDy.getDynamicObject("dependency"), map);
        // 组织关系信息 档案关联方案类型
        setBaseData("dependencytype", ermanFileDy.getDynamicObject("dependencytype"), map);
        // 组织关系信息 档案类型
        setBaseData("filetype", ermanFileDy.getDynamicObject("filetype"), map);
        // 组织关系信息 业务状态
        map.put("businessstatus", ermanFileDy.getString("businessstatus"));


        // Raw ids of the linked records are kept alongside the display values.
        map.put("person_id", ermanFileDy.getLong("person.id"));
        map.put("depemp_id", ermanFileDy.getLong("depemp.id"));
        map.put("cmpemp_id", ermanFileDy.getLong("cmpemp.id"));
        map.put("employee_id", ermanFileDy.getLong("employee.id"));
        return map;
    }


    /**
     * 获取最新任职的标准职位类型
     *
     * @param positionType 职位类型
     */
    private void getPostionType(String positionType, Map<String, Object> map) {
        // 1 企管职位
        // 0 标准职位
        // 2 企管职务
        String positionDesc = "";
        // Reads the names that setBaseData already put under position, stdposition and job, so it
        // must run after those calls in setResultMap. Type 1 takes the position name, 0 the
        // standard position name and 2 the job name; any other value leaves the description empty.
        // A type whose base data was null gives null: type 2 with no job puts apositiontypedesc
        // null.
        if ("1".equals(positionType)) {
            positionDesc = (String) map.get("position");
        }
        if ("0".equals(positionType)) {
            positionDesc = (String) map.get("stdposition");
        }
        if ("2".equals(positionType)) {
            positionDesc = (String) map.get("job");
        }
        map.put("apositiontype", positionType);
        map.put("apositiontypedesc", positionDesc);
    }

    /**
     * 获取最新任职的工作地点的国家信息
     *
     * @param workPlaceDy 工作地点
     */
    private void getLocationCountry(DynamicObject workPlaceDy, Map<String, Object> map) {
        // Looks the workplace up again by id through the cache, reading its country, and adds no
        // country keys when nothing matches. The first entry found supplies the localized name, id
        // and number.
        if (null != workPlaceDy) {
            long workPlaceId = workPlaceDy.getLong("id");
            QFilter qf = new QFilter("id","=",workPlaceId);
            Map<Object, DynamicObject> entityCfMap = BusinessDataServiceHelper
                    .loadFromCache("hbss_workplace", "country.id,country.name,country.number", new QFilter[] {qf});
            if(!CollectionUtils.isEmpty(entityCfMap)){
                map.put("location_country",
                        entityCfMap.values().stream().findFirst().get().getLocaleString("country.name").getLocaleValue());

                map.put("location_country_id",
                        entityCfMap.values().stream().findFirst().get().get("country.id"));

                map.put("location_country_number",
                        entityCfMap.values().stream().findFirst().get().get("country.number"));
            }

        }
    }

    /**
     * 设置基础资料
     *
     * @param mapKey 返回值的键
     */
    private void setBaseData(String mapKey, DynamicObject baseData, Map<String, Object> map) {
        // Null base data adds no keys, so callers must allow for a missing key_id as well as a
        // missing name. For mapKey gender, the keys are gender, gender_number and gender_id.
        if (null != baseData) {
            DataEntityPropertyCollection properties = baseData.getDataEntityType().getProperties();
            // name and number are written only if the entity type declares those properties.
            if (null != properties.get("name")) {
                Object name = baseData.get("name");
                // A multilingual name uses the current locale's value and falls back to the
                // Simplified Chinese value when that is empty.
                if(name instanceof  ILocaleString){
                    String localeValue = ((ILocaleString) name).getLocaleValue();
                    if(HRStringUtils.isEmpty(localeValue)){
                        localeValue = ((ILocaleString) name).getLocaleValue_zh_CN();
                    }
                    map.put(mapKey, localeValue);
                }else{
                    map.put(mapKey, baseData.getString("name"));
                }
            }

            if (null != properties.get("number")) {
                map.put(mapKey + "_number", baseData.getString("number"));
            }
            map.put(mapKey+"_id", baseData.getLong("id"));
        }
    }
}
