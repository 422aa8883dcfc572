/*
 * Builds the revision timeline that a custom front-end control shows for an employee's
 * history-versioned HR records. Constructing with initFieldData true reads the entity metadata
 * once and fills both the set of compared fields and the select list, and every query here depends
 * on that select list. getHisVersions loads versions filtered by employee and status, and for
 * hrpi_empposorgrel also by the organisation settings of a file. customControlInitData then groups
 * the versions by boid, pairs each group with its current version, diffs consecutive versions and
 * sends the result to the control. The other customControl methods push small update events
 * through the same data envelope.
 */
package kd.hr.hspm.business.revise;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisDataVersionStatus;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hpfs.business.utils.HpfsPersonInfoParamUtil;
import kd.hr.hspm.business.domian.repository.ErmanFileRepository;
import kd.sdk.hr.hspm.business.revise.helper.DynamicConvertUtils;
import kd.sdk.hr.hspm.business.revise.helper.ReviseEntityNameHelperEnum;
import kd.hr.hspm.common.constants.utils.HspmDateUtils;

import org.apache.curator.shaded.com.google.common.collect.Maps;

/**
 * @Description: 人事信息修订服务类
 */
public class PersonReviseService {

    private static final Log logger = LogFactory.getLog(PersonReviseService.class);

    // 需要比较的树形字段列表
    private Set<String> needCompareTreeField = Sets.newHashSetWithExpectedSize(16);

    /**
     * Comma-joined field list built by initFieldData and used by every query here; it stays null
     * when the no-arg constructor is used or initFieldData is false.
     */
    private String selectFields;

    /**
     * Leaves the compared-field set empty and selectFields unset, so versions diffed by this
     * instance report no changed fields.
     */
    public PersonReviseService() {

    }

    /**
     * With initFieldData true, reads baseEntityName's metadata and the remote core-field list
     * straight away; with false, behaves like the no-arg constructor.
     */
    public PersonReviseService(boolean initFieldData, String baseEntityName) {
        if (initFieldData) {
            initFieldData(baseEntityName);
        }
    }

    /**
     * 获取历史修订版本
     *
     * @param customParams
     * @return 返回数据数组
     */
    public DynamicObject[] getHisVersions(Map<String, Object> customParams) {
        // Expects entityname as a String and the three ids as Long; values of another type fail
        // these casts with ClassCastException.
        final String entityName = (String) customParams.get("entityname");
        final Long employeeId = (Long) customParams.get("employeeid");
        final Long ermanFileId = (Long) customParams.get("ermanfileid");
        Long personId = (Long) customParams.get("personid");
        // Fixed flags: only status codes 1 and 2, current versions excluded, configuration filters
        // applied.
        return getHisVersions(entityName, employeeId, ermanFileId, personId, false, false, true);
    }

    /**
     * 获取历史版本，走配置过滤规则
     *
     * @param baseEntityName
     * @param employeeId
     * @param ermanFileId
     * @return
     */
    public DynamicObject[] getHisVersions(String baseEntityName, Long employeeId, Long ermanFileId, Long personId, boolean queryRevise, boolean containsCurVersion) {
        // Same query as the seven-argument overload with includeSystemConfigFilter fixed to true.
        List<QFilter> commonFilterList = Lists.newArrayListWithExpectedSize(16);
        // containsCurVersion false keeps only rows whose iscurrentversion is 0.
        if (!containsCurVersion) {
            commonFilterList.add(new QFilter("iscurrentversion", "=", "0"));
        }
        QFilter initStatusFilter = new QFilter("initstatus", "=", "2");
        QFilter dataFilter;
        if (queryRevise) {
            // 修订页面需要查询已生效、已终止、已修订、已作废的人事业务数据
            dataFilter = new QFilter("datastatus", "in", Arrays.asList(EnumHisDataVersionStatus.EFFECTING.getStatus(), EnumHisDataVersionStatus.INVALIDED.getStatus(), EnumHisDataVersionStatus.REVISED.getStatus(), EnumHisDataVersionStatus.DISCARDED.getStatus()));
        } else {
            dataFilter = new QFilter("datastatus", "in", Arrays.asList("1", "2"));
        }
        // This exact filter object is kept so appendDataForMoreEntry can remove it from the list
        // and put a person filter in its place.
        QFilter employeeIdFilter = new QFilter("employee", "=", employeeId);
        commonFilterList.add(employeeIdFilter);
        commonFilterList.add(initStatusFilter);
        commonFilterList.add(dataFilter);
        // getSystemConfigFilter may add to and remove from commonFilterList itself; its return
        // value is appended afterwards.
        List<QFilter> systemConfigFilter = getSystemConfigFilter(baseEntityName, ermanFileId, personId, commonFilterList, employeeIdFilter);
        commonFilterList.addAll(systemConfigFilter);

        HRBaseServiceHelper helper = new HRBaseServiceHelper(baseEntityName);
        // The sort order is looked up per entity in ReviseEntityNameHelperEnum.
        String orderBy = ReviseEntityNameHelperEnum.getReviseOrderByByBaseEntityName(baseEntityName);
        return helper.query(selectFields, commonFilterList.toArray(new QFilter[0]), orderBy);
    }

    /**
     * 获取历史版本，按参数决定是否走配置过滤规则
     *
     * @param baseEntityName
     * @param employeeId
     * @param ermanFileId
     * @param includeSystemConfigFilter
     * @return
     */
    public DynamicObject[] getHisVersions(String baseEntityName, Long employeeId, Long ermanFileId, Long personId, boolean queryRevise, boolean containsCurVersion, boolean includeSystemConfigFilter) {
        // Builds the same base filters as the six-argument overload; only the configuration step
        // is optional here.
        List<QFilter> commonFilterList = Lists.newArrayListWithExpectedSize(16);
        if (!containsCurVersion) {
            commonFilterList.add(new QFilter("iscurrentversion", "=", "0"));
        }
        QFilter initStatusFilter = new QFilter("initstatus", "=", "2");
        QFilter dataFilter;
        if (queryRevise) {
            // 修订页面需要查询已生效、已终止、已修订、已作废的人事业务数据
            dataFilter = new QFilter("datastatus", "in", Arrays.asList(EnumHisDataVersionStatus.EFFECTING.getStatus(), EnumHisDataVersionStatus.INVALIDED.getStatus(), EnumHisDataVersionStatus.REVISED.getStatus(), EnumHisDataVersionStatus.DISCARDED.getStatus()));
        } else {
            dataFilter = new QFilter("datastatus", "in", Arrays.asList("1", "2"));
        }
        QFilter employeeIdFilter = new QFilter("employee", "=", employeeId);
        commonFilterList.add(employeeIdFilter);
        commonFilterList.add(initStatusFilter);
        commonFilterList.add(dataFilter);
        // When false, no organisation-based date window or person widening is applied, so every
        // matching version of the employee is returned.
        if (includeSystemConfigFilter) {
            List<QFilter> systemConfigFilter = getSystemConfigFilter(baseEntityName, ermanFileId, personId, commonFilterList, employeeIdFilter);
            commonFilterList.addAll(systemConfigFilter);
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(baseEntityName);
        String orderBy = ReviseEntityNameHelperEnum.getReviseOrderByByBaseEntityName(baseEntityName);
        return helper.query(selectFields, commonFilterList.toArray(new QFilter[0]), orderBy);
    }

    /**
     * 获取系统配置相关的过滤
     */
    protected List<QFilter> getSystemConfigFilter(String entityName, Long erFileId, Long personId, List<QFilter> filterList, QFilter employeeIdFilter) {
        // Only the employee position/org relation entity gets configuration rules; for any other
        // entity the list is not touched and an empty list is returned.
        if ("hrpi_empposorgrel".equals(entityName)) {
            // Without a file id there is no organisation to read settings from, so the given list
            // itself is returned unchanged.
            if (erFileId == null || erFileId == 0) {
                return filterList;
            }
            // The file's start and end dates form the window that queryDataByConfig filters
            // against.
            DynamicObject ermanfile = ErmanFileRepository.getErmanfile(erFileId);
            Date startDate = ermanfile.getDate("startdate");
            Date endDate = ermanfile.getDate("enddate");
            // An open-ended file uses the maximum end date so the window still has an upper bound.
            if (endDate == null) {
                endDate = HspmDateUtils.getMaxEndDate();
            }
            Long orgId = ermanfile.getLong("org.id");
            logger.info("org===={}", orgId);
            Map<String, Object> paramMap = HpfsPersonInfoParamUtil.getEmpExpType(orgId);
            logger.info("empExpType===={},isincludebefore===={}", paramMap.get("empexptype"), paramMap.get("isincludebefore"));
            // Both helpers write into filterList in place; the method then returns an empty list,
            // so the caller appends nothing more.
            queryDataByConfig(filterList, startDate, endDate, paramMap);
            appendDataForMoreEntry(personId, employeeIdFilter, filterList, paramMap);

        }
        return new ArrayList<>();
    }

    /**
     * Turns the organisation's experience type into a date filter against the file window. With a
     * window from day 10 to day 20, ONLY_DEPT keeps a record from day 5 to day 12 (it ends on or
     * after 10 and starts on or before 20) but drops one from day 1 to day 9. Any other type, or a
     * missing one, adds nothing.
     */
    private void queryDataByConfig(List<QFilter> list, Date startDate, Date endDate, Map<String, Object> paramMap) {
        HpfsPersonInfoParamUtil.EmpExpTypeEnum empexptype = (HpfsPersonInfoParamUtil.EmpExpTypeEnum) paramMap.get("empexptype");
        if (empexptype == HpfsPersonInfoParamUtil.EmpExpTypeEnum.ONLY_DEPT) {
            // 只取与本部门期间有交集的
            QFilter filter = new QFilter("enddate", ">=", startDate).and(new QFilter("startdate", "<=", endDate));
            list.add(filter);
        } else if (empexptype == HpfsPersonInfoParamUtil.EmpExpTypeEnum.ONLY_AND_AFTER_DEPT) {
            // Keeps records still running at or after the file start, which includes later
            // records.
            QFilter filter = new QFilter("enddate", ">=", startDate);
            list.add(filter);
        } else if (empexptype == HpfsPersonInfoParamUtil.EmpExpTypeEnum.ONLY_AND_BEFORE_DEPT) {
            // Keeps records starting at or before the file end, which includes earlier records.
            QFilter filter = new QFilter("startdate", "<=", endDate);
            list.add(filter);
        }
    }

    /**
     * Only when isincludebefore is Boolean.TRUE and a non-zero personId is given does this widen
     * the query from one employee to every person sharing the same personindexid.
     */
    private void appendDataForMoreEntry(Long personId, QFilter idFilter, List<QFilter> list, Map<String, Object> paramMap) {
        if (paramMap.get("isincludebefore") != null && Boolean.TRUE.equals(paramMap.get("isincludebefore")) && personId != null && personId != 0) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("hrpi_person");
            // 获取personId 的人员pid
            DynamicObject[] objects = helper.query("personindexid", new QFilter[]{new QFilter("id", "=", personId)});
            if (objects != null && objects.length > 0) {
                // personindexid is the key shared by the person records grouped together below.
                long pid = objects[0].getLong("personindexid");
                QFilter curFilter = new QFilter("iscurrentversion", "=", "1");
                QFilter initstatusFilter = new QFilter("initstatus", "=", "2");
                QFilter dataFilter = new QFilter("datastatus", "=", "1");
                // 获取 pid 的所有人员Id
                DynamicObject[] allPerson = helper.query("id", new QFilter[]{curFilter, initstatusFilter, dataFilter, new QFilter("personindexid", "=", pid)});
                // 得到所有人员Id 组成的filter
                Set<Long> collect = Arrays.stream(allPerson).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
                // The set holds ids of person rows that are current, have initstatus 2 and
                // datastatus 1; when none match, the in-filter is built on an empty set.
                QFilter personFilter = new QFilter("person", "in", collect);
                // Dropping the employee filter is what widens the result; the status and date
                // filters already in the list stay.
                list.remove(idFilter);
                list.add(personFilter);
            }
        }
    }

    /**
     * 根据Id获取历史版本
     */
    public DynamicObject getHisVersionById(String entityName, Long id) {
        // Uses the same selectFields as the list queries, so the detail row carries the fields
        // needed for display and diffing.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
        QFilter idFilter = new QFilter("id", "=", id);
        return helper.queryOne(selectFields, new QFilter[]{idFilter});
    }

    private List<String> getSettingField() {
        return null;
    }

    /**
     * 打开详情修订页
     */
    public void openDetailEditRevise(String id, String reviseEntityName, IFormView view, Map<String, Object> customParams) {
        // Opens the revise form in ADDNEW status inside the container with key revise_info on the
        // given view.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setFormId(reviseEntityName);
        showParameter.setCustomParams(customParams);
        // A fresh page id for each opening; it is also written into the caller's customParams
        // under revPageId so the caller can read it back.
        String pageId = UUID.randomUUID().toString();
        showParameter.setPageId(pageId);
        customParams.put("revPageId", pageId);
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.getOpenStyle().setTargetKey("revise_info");
        view.showForm(showParameter);
    }

    /**
     * 打开详情查看修订页
     */
    public void openDetailViewRevise(String id, String reviseEntityName, IFormView view, Map<String, Object> customParams) {
        // Same as openDetailEditRevise, but loads the bill whose primary key is id, in VIEW
        // status.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setFormId(reviseEntityName);
        showParameter.setCustomParams(customParams);
        showParameter.setPkId(id);
        String pageId = UUID.randomUUID().toString();
        showParameter.setPageId(pageId);
        customParams.put("revPageId", pageId);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setTargetKey("revise_info");
        view.showForm(showParameter);
    }

    /**
     * 自定义控件初始化数据 封装数据
     *
     * @param hisVersions      人员历史版本及当前版本记录
     * @param selectedBoId     选中记录boid
     * @param selectId         选中版本记录id
     * @param sendFrontType    发送前端数据类型 init 前端初始化；newbo 新增记录；其余为后台更新列表
     * @param view             当前视图
     */
    public void customControlInitData(DynamicObject[] hisVersions, String selectedBoId, String selectId, String sendFrontType, IFormView view) {
        // 获取当前记录信息
        Map<Long, DynamicObject> boIdVsCurDynMap = Arrays.stream(hisVersions).filter(version -> "true".equals(version.getString("iscurrentversion"))).collect(Collectors.toMap(version -> version.getLong("boid"), version -> version));
        // Current versions, whose iscurrentversion reads as the string true, are mapped by boid
        // above, and Collectors.toMap throws IllegalStateException if two of them share a boid;
        // history versions are those reading false.
        List<DynamicObject> hisVersionList = Arrays.stream(hisVersions).filter(version -> "false".equals(version.getString("iscurrentversion"))).collect(Collectors.toList());
        // boIdList keeps boids in first-seen order, so the control follows the query's sort order;
        // a boid with only a current version gets no entry.
        List<Long> boIdList = new ArrayList<>();
        for (DynamicObject boDyn : hisVersionList) {
            long boId = boDyn.getLong("boid");
            if (!boIdList.contains(boId)) {
                boIdList.add(boId);
            }
        }

        // 按boid分组历史版本
        Map<Long, List<DynamicObject>> boIdVsDynListMap = hisVersionList.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("boid")));
        List<Map<String, Object>> initData = new ArrayList<>(hisVersions.length);
        // boindex is incremented before the missing-current-version check, so a skipped boid
        // leaves a gap in the index sequence.
        int boIndex = 0;
        for (Long boId : boIdList) {
            List<DynamicObject> hisDynList = boIdVsDynListMap.get(boId);

            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(16);
            dataMap.put("boid", String.valueOf(boId));
            dataMap.put("boindex", boIndex++);

            // selectedBoId is compared as text with String.equals, so it must not be null; only
            // the matching boid gets selectboflag true.
            Boolean selectBoFlag = Boolean.TRUE;  // 前端默认显示选中
            List<String> labelList = Lists.newArrayListWithExpectedSize(16);

            // 是否选中当前修订record主记录
            if (selectedBoId.equals(String.valueOf(boId))) {
                selectBoFlag = Boolean.TRUE;
                // The New label is added only for the selected boid, and only when the update
                // comes from adding a record.
                if ("newbo".equals(sendFrontType)) {
                    labelList.add(ResManager.loadKDString("新增","PersonReviseService_5","hr-hspm-business",new Object[0]));
                }
                dataMap.put("selectboflag", selectBoFlag);
            } else {
                selectBoFlag = Boolean.FALSE;
                dataMap.put("selectboflag", selectBoFlag);
            }
            // label
            DynamicObject firstDyn = hisDynList.get(0);
            String name = firstDyn.getDataEntityType().getName();
            // Position-relation records without a New label show the first two characters of the
            // position type name; names of two characters or fewer give no label.
            if ("hrpi_empposorgrel".equals(name) && labelList.isEmpty()) {
                String posTypeName = firstDyn.getString("postype.name");
                if (!HRStringUtils.isEmpty(posTypeName) && posTypeName.length() > 2) {
                    labelList.add(posTypeName.substring(0, 2));
                }
            }
            dataMap.put("label", labelList);

            // 最新版本数据
            DynamicObject curDyn = boIdVsCurDynMap.get(boId);
            // A boid that has history but no current version is logged and left out of the result.
            if (Objects.isNull(curDyn)) {
                logger.error("boIdVsCurDynMap.get(boId) get null, boid={}", boId);
                continue;
            }
            putFirstLineInfo(dataMap, curDyn);
            putSecondLineInfo(dataMap, curDyn);

            // 拼装历史版本数据
            List<Map<String, Object>> dataVersionList = getDataVersionList(hisDynList, selectBoFlag, selectId, view);
            dataMap.put("dataversonlist", dataVersionList);

            initData.add(dataMap);
        }
        // init sends the full list as the init event; any other type, including newbo, sends it as
        // an updatelist update.
        if ("init".equals(sendFrontType)) {
            setDataToCustomControl(initData, "init", "init", view);
        } else {
            setDataToCustomControl(initData, "update", "updatelist", view);
        }
    }

    /**
     * 历史版本数据拼接
     * @param hisDynList 同一个boid的所有历史版本
     * @param keyBoFlag 该boid记录是否选中
     * @return
     */
    private List<Map<String, Object>> getDataVersionList(List<DynamicObject> hisDynList, Boolean keyBoFlag, String selectId, IFormView view) {
        // Sorts the group newest first by bsed, in place in the caller's list, then numbers the
        // entries from 0. For versions A, B and C with increasing bsed the order becomes C, B, A:
        // C is compared with B, B with A, and A, the oldest, gets the creation text. A group with
        // one version gets only the creation text.
        List<Map<String, Object>> dataVersionList = Lists.newArrayListWithExpectedSize(hisDynList.size());
        Collections.sort(hisDynList, new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                return o2.getDate("bsed").compareTo(o1.getDate("bsed"));
            }
        });
        for (int i = 0; i < hisDynList.size(); i++) {
            Map<String, Object> dataVersionMap = Maps.newHashMapWithExpectedSize(16);
            DynamicObject curDyn = hisDynList.get(i);
            String id = curDyn.getString("id");
            dataVersionMap.put("id", String.valueOf(id));
            // Only the version whose id equals selectId inside the selected boid is flagged;
            // selectId must not be null when keyBoFlag is true.
            if (keyBoFlag && selectId.equals(id)) {
                dataVersionMap.put("selectversionflag", Boolean.TRUE);
            } else {
                dataVersionMap.put("selectversionflag", Boolean.FALSE);
            }
            dataVersionMap.put("index", i);
            // bsed is formatted according to its own entity and field through HRInteDateTimeUtil.
            dataVersionMap.put("bsed", HRInteDateTimeUtil.formatDate(curDyn.getDataEntityType().getName(), "bsed", curDyn.getDate("bsed")));
            // 最后一个修订信息为创建 其余为与上一版本的变更信息
            if (i == hisDynList.size() - 1) {
                // groupname is read from the hosting form's custom parameters to build the
                // creation text.
                String groupName = (String) view.getFormShowParameter().getCustomParams().get("groupname");
                dataVersionMap.put("revisedesc", String.format(ResManager.loadKDString("创建%s","PersonReviseService_1","hr-hspm-business",new Object[0]),groupName));
            } else {
                // The next entry is the next older version and is passed to the diff as the
                // earlier version.
                DynamicObject nextDyn = hisDynList.get(i + 1);
                compareChangeInfo(curDyn, nextDyn, dataVersionMap);
            }
            dataVersionList.add(dataVersionMap);
        }
        return dataVersionList;
    }

    /**
     * 设置当前版本数据第一行
     */
    private void putFirstLineInfo(Map<String, Object> dataMap, DynamicObject firstDyn) {
        // These casts assume startdate and enddate are date-time properties of the entity.
        DateTimeProp startDateProp = (DateTimeProp) firstDyn.getDynamicObjectType().getProperty("startdate");
        DateTimeProp endDateProp = (DateTimeProp) firstDyn.getDynamicObjectType().getProperty("enddate");
        dataMap.put("startdate", HRInteDateTimeUtil.formatDateByFieldProp(startDateProp, firstDyn.getDate("startdate"), 0l));
        Date endDate = firstDyn.getDate("enddate");
        // An end date that is not before today is shown as "until now" instead of a date.
        if (!HRDateTimeUtils.dayBefore(endDate, new Date())) {
            dataMap.put("enddate", ResManager.loadKDString("至今","PersonReviseService_0","hr-hspm-business",new Object[0]));
        } else {
            dataMap.put("enddate", HRInteDateTimeUtil.formatDateByFieldProp(endDateProp, endDate, 0l));
        }
    }

    /**
     * 设置当前版本数据第二行
     */
    private void putSecondLineInfo(Map<String, Object> dataMap, DynamicObject firstDyn) {
        // Builds the second line from base-data names chosen per entity; any other entity,
        // including hrpi_trialperiod, gets an empty list.
        String entityName = firstDyn.getDataEntityType().getName();
        dataMap.put("entityname", entityName);
        List<String> infoList = Lists.newArrayListWithExpectedSize(16);
        if ("hrpi_empposorgrel".equals(entityName)) {
            infoList.add(getBaseDataNameValue(firstDyn, "adminorg"));
            String aPositionType = firstDyn.getString("apositiontype");
            // apositiontype decides whether the standard position, position or job name follows
            // the org name; any other value leaves only the org name.
            if ("0".equals(aPositionType)) {
                infoList.add(getBaseDataNameValue(firstDyn, "stdposition"));
            } else if ("1".equals(aPositionType)) {
                infoList.add(getBaseDataNameValue(firstDyn, "position"));
            } else if ("2".equals(aPositionType)) {
                infoList.add(getBaseDataNameValue(firstDyn, "job"));
            }
        } else if ("hrpi_empentrel".equals(entityName)) {
            infoList.add(getBaseDataNameValue(firstDyn, "enterprise"));
            infoList.add(getBaseDataNameValue(firstDyn, "laborreltype"));
            infoList.add(getBaseDataNameValue(firstDyn, "laborrelstatus"));
        } else if ("hrpi_trialperiod".equals(entityName)) {
        }
        dataMap.put("empinfo", infoList);
    }

    /**
     * Returns the base-data name, or an empty string when the field is empty or reading it throws,
     * in which case the field name is logged.
     */
    private String getBaseDataNameValue(final DynamicObject dyn, final String fieldName) {
        try {
            DynamicObject valueDyn = dyn.getDynamicObject(fieldName);
            if (!Objects.nonNull(valueDyn)) {
                return "";
            }
            return valueDyn.getString("name");
        } catch (Exception ex) {
            logger.error("there aren't fieldName:{}", fieldName);
            return "";
        }
    }

    /**
     * 变更信息比较
     */
    private void compareChangeInfo(DynamicObject curDyn, DynamicObject prevDyn, Map<String, Object> dataVersionMap) {
        // Reports only fields in needCompareTreeField that differ. With two changed fields named A
        // and B, the summary becomes 变更了A、B, and the detail holds one sentence per field, each
        // ending in a comma, with the last separator removed. Any exception is logged and leaves
        // the map without revisedesc.
        try {
            Map<String, String> fieldVsNameMap = getFieldVsNameMap(curDyn);
            String baseEntityName = curDyn.getDynamicObjectType().getName();
            StringBuilder changeInfoSb = new StringBuilder();
            StringBuilder changeDetailSb = new StringBuilder();
            // The entity's exclusion list is handed to the comparer, so excluded fields are never
            // diffed.
            List<String> compareExcludeFieldList = ReviseEntityNameHelperEnum.getCompareExcludeFieldList(baseEntityName);
            DynamicConvertUtils dynamicCompareUtils = new DynamicConvertUtils(compareExcludeFieldList);
            List<DynamicConvertUtils.CompareResult> compareResults = dynamicCompareUtils.compareAndGetAllDiffCol(curDyn, prevDyn);
            for (DynamicConvertUtils.CompareResult compareResult : compareResults) {
                if (!compareResult.isSame() && needCompareTreeField.contains(compareResult.getPropKey())) {
                    // The prefix is added once, before the first changed field.
                    if (HRStringUtils.isEmpty(changeInfoSb.toString())) {
                        changeInfoSb.append(ResManager.loadKDString("变更了","PersonReviseService_2","hr-hspm-business",new Object[0]));
                    }
                    String fieldName = fieldVsNameMap.get(compareResult.getPropKey());
                    changeInfoSb.append(fieldName).append("、");
                    changeDetailSb.append(String.format(ResManager.loadKDString("将%1$s由“%2$s”变更为“%3$s”,","PersonReviseService_3","hr-hspm-business",new Object[0]), fieldName, compareResult.getBeforeValue(), compareResult.getAfterValue()));
                }
            }
            // deleteCharAt drops the trailing separator; an empty builder is left as it is.
            if (HRStringUtils.isNotEmpty(changeInfoSb.toString())) {
                changeInfoSb.deleteCharAt(changeInfoSb.length() - 1);
            }
            if (HRStringUtils.isNotEmpty(changeDetailSb.toString())) {
                changeDetailSb.deleteCharAt(changeDetailSb.length() - 1);
            }
            dataVersionMap.put("revisedesc", changeInfoSb.toString());
            dataVersionMap.put("revisedescdeatil", changeDetailSb.toString());
        } catch (Exception ex) {
            logger.error("compareChangeInfo Error!", ex);
        }
    }

    /**
     * 获取字段名称key-value
     */
    private Map<String, String> getFieldVsNameMap(final DynamicObject curDyn) {
        // Maps property names to their localized display names; properties without a display name
        // are skipped.
        DataEntityPropertyCollection properties = curDyn.getDataEntityType().getProperties();
        Map<String, String> fieldVsNameMap = Maps.newHashMapWithExpectedSize(properties.size());
        for (IDataEntityProperty property : curDyn.getDataEntityType().getProperties()) {
            if (Objects.nonNull(property.getDisplayName())) {
                fieldVsNameMap.put(property.getName(), property.getDisplayName().getLocaleValue());
            }
        }
        return fieldVsNameMap;
    }

    /**
     * 切换选中的版本
     * @param selectId 选中的版本id
     */
    public void customControlChangeSelect(String selectId, IFormView view) {
        Map<String, Object> selectDataMap = Maps.newHashMapWithExpectedSize(8);
        // An empty or null selectId tells the control that no version can be selected.
        if (HRStringUtils.isEmpty(selectId)) {
            selectDataMap.put("canselect", Boolean.FALSE);
        } else {
            selectDataMap.put("canselect", Boolean.TRUE);
        }
        setDataToCustomControl(selectDataMap, "update", "changeselect", view);
    }

    /**
     * 取消新增数据
     */
    public void customControlCancelNewBo(IFormView view) {
        // Tells the control to drop the pending new record through a cancelnewbo update.
        Map<String, Object> selectDataMap = Maps.newHashMapWithExpectedSize(8);
        selectDataMap.put("iscancel", Boolean.TRUE);
        setDataToCustomControl(selectDataMap, "update", "cancelnewbo", view);
    }

    /**
     * 新增数据信息
     */
    public void customControlNewBo(IFormView view, String groupName) {
        Map<String, Object> selectDataMap = Maps.newHashMapWithExpectedSize(8);
        // The caption is the localized New text followed by the group name.
        selectDataMap.put("newbocaption", String.format(ResManager.loadKDString("新建%s","PersonReviseService_4","hr-hspm-business",new Object[0]),groupName));
        setDataToCustomControl(selectDataMap, "update", "newbo", view);
    }

    /**
     * 设置数据到自定义控件中
     */
    private void setDataToCustomControl(Object data, String eventStatus, String eventName, IFormView view) {
        Map<String, Object> controlData = buildCustomControlData(data, eventStatus, eventName);
        // The control key customcontrolap must exist on the given view.
        CustomControl customcontrol = view.getControl("customcontrolap");
        customcontrol.setData(controlData);
    }

    /**
     * 初始化需要显示的字段
     */
    private void initFieldData(String baseEntityName) {
        // The compared fields are every entity property except the core fields returned by the
        // hrpi service, the entity's exclusion list and names ending in _id. selectFields is then
        // the union of those, the fields every query needs and the entity's tree fields, joined by
        // commas. Because a set is used, duplicates collapse and the order is not fixed.
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(baseEntityName);
        Set<String> propNameSet = dataEntityType.getProperties().stream().map(prop -> prop.getName()).collect(Collectors.toSet());
        List<String> excludeProp = ReviseEntityNameHelperEnum.getCompareExcludeFieldList(baseEntityName);
        // Remote call to the hrmp/hrpi revise configuration service; the result is cast to a list
        // of field names and must not be null for the loop below.
        List<String> coreFieldList = (List<String>) DispatchServiceHelper
                .invokeBizService("hrmp", "hrpi",
                        "IHRPIAttachReviseConService",
                        "getFieldsByEntityNameAndType",
                        new Object[]{baseEntityName, Collections.singletonList(1010L)});
        for (String settingField : propNameSet) {
            if (coreFieldList.contains(settingField)) {
                continue;
            }
            if (excludeProp.contains(settingField)) {
                continue;
            }
            if (settingField.endsWith("_id")) {
                continue;
            }
            needCompareTreeField.add(settingField);
        }
        Set<String> selectFieldSet = new HashSet<>();
        selectFieldSet.addAll(needCompareTreeField);
        selectFieldSet.addAll(getMustField());
        selectFieldSet.addAll(getTreeRequiredField(baseEntityName));
        selectFields = String.join(",", selectFieldSet);
    }
    /**
     * 需要建立变更信息的样式树的列表
     */
    protected List<String> getTreeRequiredField(String baseEntityName){
        // Protected so a subclass can change which extra fields are selected.
        return ReviseEntityNameHelperEnum.getTreeFieldList(baseEntityName);
    }

    /**
     * 获取查询必要的字段
     */
    private List<String> getMustField() {
        // Always selected because grouping, sorting, version flags and labels read these fields.
        List<String> fieldList = new ArrayList<>();
        fieldList.add("id");
        fieldList.add("boid");
        fieldList.add("bsed");
        fieldList.add("bsled");
        fieldList.add("datastatus");
        fieldList.add("iscurrentversion");
        fieldList.add("postype");
        return fieldList;
    }

    /**
     * 构建自定义控件相关返回前端数据
     */
    private Map<String, Object> buildCustomControlData(final Object data, final String eventStatus, final String eventName) {
        // Every update carries code 200 and an empty error message; time is the send time in
        // milliseconds.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("data", data);
        dataMap.put("code", "200");
        dataMap.put("errorMessage", "");
        dataMap.put("eventStatus", eventStatus);
        dataMap.put("eventName", eventName);
        dataMap.put("time", System.currentTimeMillis());
        return dataMap;
    }
    /**
     * 格式化日期
     * @param date
     * @param regionType
     * @return
     */
    private String formatDateTimeField(Date date, int regionType) {
        // A null date gives an empty string; regionType 1 gives the date only, and any other value
        // gives date and time.
        if (date == null) {
            return "";
        }
        if (regionType == 1) {
            return HRDateTimeUtils.format(date, "yyyy-MM-dd");
        }
        return HRDateTimeUtils.format(date, "yyyy-MM-dd HH:mm:ss");
    }
}
