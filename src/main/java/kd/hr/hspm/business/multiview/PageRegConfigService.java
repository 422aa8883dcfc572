/*
 * Builds and caches a nested map describing one multi-view configuration record for a client
 * source: header fields, main-area and side-tab group entries with their fields, and linked page
 * registration numbers. getInfoGroupConfig reads only the record's modify time and forms a cache
 * key from source, id, modify time and language. It returns the cached map when that map's stored
 * modify time matches; otherwise it loads the record under a distributed lock through
 * getConfigFromDB. That load indexes sub rows under their parents, turns group rows into entries,
 * then adds page registration data. Working data passes between helpers as locals; only the
 * application cache is shared.
 */
package kd.hr.hspm.business.multiview;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dlock.DLock;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.common.constants.ConfigAreaEnum;
import kd.hr.hspm.common.constants.type.ClientTypeEnum;

/**
 * Holds no per-call state, so the one eager instance returned by getInstance can serve every
 * caller; every list and map used while building a result is created inside the call.
 */
@Deprecated
public class PageRegConfigService {

    private static final PageRegConfigService pageRegConfigService = new PageRegConfigService();

    private static final Log logger = LogFactory.getLog(PageRegConfigService.class);

    public static PageRegConfigService getInstance() {
        return pageRegConfigService;
    }

    /**
     * The cache key of one client's config in one language: "source:" + id + modify time + language tag.
     */
    public static String getConfCacheKey(String clientCode, Long confId, String modTime, Lang lang) {
        // Everything after the colon is joined with no separator, so id 5, modify time "T1" and
        // tag "L" give "<client>:5T1L"; because the modify time is in the key, saving the record
        // yields a new key and the older entry is no longer looked up.
        return clientCode + ":" + confId + modTime + lang.getLangTag();
    }

    /**
     * 获取配置信息
     */
    public Map<String, Object> getInfoGroupConfig(long cnfId, String source, String preView) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hspm_multiviewconfig");
        QFilter qFilter = new QFilter("id", "=", cnfId);
        // 如果在预览的情况下; 配置的状态不论启用[不启用] 都可以 不能按照状态过滤;
        if (HRStringUtils.isEmpty(preView)) {
            QFilter statusFilter = new QFilter("enable", "=", "1");
            qFilter.and(statusFilter);
        }

        QFilter statusFilter;
        // Only the PC code maps to employee "0"; every other source, including the employee PC and
        // mobile codes handled later, is matched against records with employee "1".
        if (ClientTypeEnum.PC.getCode().equals(source)) {
            statusFilter = new QFilter("employee", "=", "0");
        } else {
            statusFilter = new QFilter("employee", "=", "1");
        }
        qFilter.and(statusFilter);
        // 查询对比信息
        DynamicObject cnfDy =
            hrBaseServiceHelper.queryOriginalOne("modifytime", new QFilter[] {qFilter});
        // When no record passes the id, enable and employee filters, null is returned before any
        // cache or lock work.
        if (cnfDy == null) {
            return null;
        }
        String modTime = cnfDy.getString("modifytime");

        Lang lang = RequestContext.get().getLang();
        // 复合键 === source + id + modify + tag
        String cacheKey = getConfCacheKey(source, cnfId, modTime, lang);
        // The cached value is itself a map from cache key to detail map, so the detail is found
        // under the same key a second time; a missing value starts a fresh outer map.
        Map<String, Map<String, Object>> cnfMap =
            (Map<String, Map<String, Object>>)HRAppCache.get("hspm").get(cacheKey, Map.class);
        Map<String, Object> cnfDetailMap = null;
        if (cnfMap == null) {
            cnfMap = new HashMap<>(16);
        }

        Map<String, Object> cacheMap = cnfMap.get(cacheKey);
        // A hit needs a detail map under the key that also carries the same modify time as the one
        // just read from the database.
        if (cacheMap != null && modTime.equals(cacheMap.get("modifytime"))) {
            // key已经存在; 直接返回; 不需要重复查询;
            showLogForQuery("0", cnfMap.get(cacheKey), cacheKey, source);
            return cnfMap.get(cacheKey);
        } else {
            // 不存在; 重新从数据库查询;
            String key = "hspm_multiviewconfig/" + cnfId;
            // The lock name depends only on the configuration id, so loads of the same record for
            // different sources or languages wait on each other.
            DLock dl = DLock.create(key);
            dl.lock();
            try {
                logger.info(MessageFormat.format("getInfoGroupConfig_required_Lock==>{0}", cacheKey));
                // 从数据库中获取
                cnfDetailMap = getConfigFromDB(cnfId, source);
                // 重新放入缓存
                cnfMap.put(cacheKey, cnfDetailMap);
                // The whole outer map is written back under the cache key, replacing whatever
                // value was stored there.
                HRAppCache.get("hspm").put(cacheKey, cnfMap);
            } catch (Exception esc) {
                // 放入一个空的map;防止缓存穿透;不会太长时间;当数据变化的时候,缓存就无效了;
                HRAppCache.get("hspm").put(cacheKey, new HashMap<>(16));
                logger.error(MessageFormat.format("getInfoGroupConfigException==>{0}", cacheKey), esc);
            } finally {
                // Runs on success and on failure, so a database load is always logged with type
                // "1" and the lock is always released; after an exception cnfDetailMap is still
                // null and the method returns null.
                showLogForQuery("1", cnfDetailMap, cacheKey, source);
                dl.unlock();
            }
        }

        return cnfDetailMap;
    }

    /**
     * The type argument marks the map's origin, "0" for a cache hit and "1" for a database load; a
     * null or empty map is logged as such and nothing more, otherwise the number, name, modify
     * time and one line per header, main and side entry are logged.
     */
    private void showLogForQuery(String type, Map<String, Object> cnfDetailMap, String cacheKey, String source) {
        logger.info(MessageFormat.format("getInfoGroupConfig_release_Lock==>{0}==>{1}==>{2}", cacheKey, type, source));
        if (cnfDetailMap == null || cnfDetailMap.size() == 0) {
            logger.info(MessageFormat.format("getInfoGroupConfig_emptyMap==>{0}==>{1}", cacheKey, type));
            return;
        }

        String number = (String)cnfDetailMap.get("number");
        String name = (String)cnfDetailMap.get("name");
        String modifyTime = (String)cnfDetailMap.get("modifytime");
        logger.info(MessageFormat.format("getInfoGroupConfig_Key==>{0}==>{1}==>{2}", number, name, modifyTime));
        List<Map<String, Object>> headList = (List<Map<String, Object>>)cnfDetailMap.get("headentity");
        List<Map<String, Object>> mainList = (List<Map<String, Object>>)cnfDetailMap.get("mainentry");
        List<Map<String, Object>> tabList = (List<Map<String, Object>>)cnfDetailMap.get("tabentry");
        if (headList != null) {
            for (Map<String, Object> headMap : headList) {
                logger.info(MessageFormat.format("getInfoGroupConfig_Head==>{0}", headMap));
            }
        }

        if (mainList != null) {
            for (Map<String, Object> mainMap : mainList) {
                logger.info(MessageFormat.format("getInfoGroupConfig_Main==>{0}", mainMap));
            }
        }

        if (tabList != null) {
            for (Map<String, Object> tabMap : tabList) {
                logger.info(MessageFormat.format("getInfoGroupConfig_Tab==>{0}", tabMap));
            }
        }
    }

    /**
     * 从数据库中获取配置;
     */
    private Map<String, Object> getConfigFromDB(long cnfId, String source) {
        HRBaseServiceHelper configHelper = new HRBaseServiceHelper("hspm_multiviewconfig");
        // The full record is loaded by id alone, without the enable and employee filters applied
        // in getInfoGroupConfig, so the result depends only on the id and the source passed in.
        DynamicObject cnfDy = configHelper.loadDynamicObject(new QFilter("id", "=", cnfId));

        Map<String, Object> dbInfo = new HashMap<>(16);
        dbInfo.put("number", cnfDy.getString("number"));
        dbInfo.put("name", cnfDy.getString("name"));

        DynamicObjectCollection groupEntity = cnfDy.getDynamicObjectCollection("groupentity");
        // With no group rows the main and side parsing is skipped, so the map then has no
        // "mainentry" or "tabentry" keys, which showLogForQuery tolerates through its null checks.
        if (!groupEntity.isEmpty()) {
            parsePageRegConfigMainMap(dbInfo, groupEntity, source);
        }
        parsePageRegConfigHeadMap(dbInfo, cnfDy);
        // 设置修改时间
        String modTime = cnfDy.getString("modifytime");
        // This stored modify time is what getInfoGroupConfig compares against on later cache
        // lookups.
        dbInfo.put("modifytime", modTime);
        // The file type name is a localized value in the current request language, matching the
        // language tag that is part of the cache key.
        String erFileName = cnfDy.getDynamicObject("erfiletype").getLocaleString("name").getLocaleValue();
        dbInfo.put("erfiletype", erFileName);
        return dbInfo;
    }

    /**
     * 解析头部信息
     *
     */
    private void parsePageRegConfigHeadMap(Map<String, Object> dbInfo, DynamicObject cnfDy) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        DynamicObjectCollection headEntity = cnfDy.getDynamicObjectCollection("headentity");
        // Each header row adds one entry in order; a row whose field reference is empty still adds
        // an empty map, so the list length equals the header row count.
        for (DynamicObject head : headEntity) {
            Map<String, Object> headMap = new HashMap<>(16);
            DynamicObject dynamicObject = head.getDynamicObject("fieldname");
            if (dynamicObject != null) {
                headMap.put("number", dynamicObject.getString("number"));
                headMap.put("name", dynamicObject.getString("name"));
                headMap.put("configurable", dynamicObject.getBoolean("configurable"));
                headMap.put("source", dynamicObject.getString("source.number"));
                headMap.put("istagshow", dynamicObject.getBoolean("istagshow"));
                // The edit and audit flags come from the header row itself, while the other values
                // come from the referenced field.
                headMap.put("isedit", head.getBoolean("headisedit"));
                headMap.put("isaudit", head.getBoolean("headisaudit"));
            }
            list.add(headMap);
        }
        dbInfo.put("headentity", list);
    }

    /**
     * 解析主区域和侧边页签的分组配置;
     *
     */
    private void parsePageRegConfigMainMap(Map<String, Object> dbInfo, DynamicObjectCollection groupEntity,
        String source) {
        // Entries for MAIN and COMMON rows go to mainTempList and those for SIDE rows to
        // tabTempList; a row in any other area builds an entry map that is never added.
        List<Map<String, Object>> tabTempList = new ArrayList<>();
        List<Map<String, Object>> mainTempList = new ArrayList<>();
        Map<String, String> groupMap = new HashMap<>(16);
        Set<String> childSet = new HashSet<>();
        Map<String, Object> subMap = new HashMap<>(16);
        // Collects group ids of parent rows whose sub rows were already merged; a sub row is
        // skipped only when its parent appeared earlier in the collection.
        Set<Long> handlerIds = new HashSet<>();
        // Must run before the loop, because the loop chooses between the merged and single paths
        // by looking each row up in childSet and subMap.
        childGroup(groupEntity, childSet, groupMap, subMap);

        Map<String, Object> mChildMap = new HashMap<>(16);
        Map<String, Object> tChildMap = new HashMap<>(16);
        List<DynamicObject> commonDys = new ArrayList<>();
        for (DynamicObject dynamicObject : groupEntity) {
            if (handlerIds.contains(dynamicObject.getLong("parentgroupid"))) {
                continue;
            }

            String configArea = dynamicObject.getString("configarea");
            String cKey = dynamicObject.getString("groupid") + configArea;
            Map<String, Object> map = new HashMap<>(16);
            // A row registered as a parent becomes one entry built from its sub rows: the parent
            // contributes only its name, through groupMap, and its id, while the fields come from
            // each sub row; all its sub rows share the same map, so the first creates the entry
            // and later ones add groups.
            if (childSet.contains(cKey)) {
                Object subData = subMap.get(dynamicObject.getString("groupid"));
                List<DynamicObject> alreadyData = (List<DynamicObject>)subData;
                if (alreadyData != null && alreadyData.size() != 0) {
                    for (DynamicObject subDy : alreadyData) {
                        // The parent's area picks the target list; MAIN and COMMON share mChildMap
                        // and the main list, and a COMMON parent also queues each sub row for the
                        // side tabs.
                        if (ConfigAreaEnum.MAIN.getValue().equals(configArea)
                            || ConfigAreaEnum.COMMON.getValue().equals(configArea)) {
                            setMultiGroupField(mChildMap, subDy, map, mainTempList, groupMap,
                                ConfigAreaEnum.MAIN.getValue());
                            if (ConfigAreaEnum.COMMON.getValue().equals(configArea)) {
                                // Inserting at the front reverses the order, and
                                // handlerCommonGroup prepends again, which restores it: rows A
                                // then B give commonDys [B, A], and prepending B then A leaves [A,
                                // B] at the head of the tab list.
                                commonDys.add(0, subDy);
                            }
                        } else if (ConfigAreaEnum.SIDE.getValue().equals(configArea)) {
                            setMultiGroupField(tChildMap, subDy, map, tabTempList, groupMap,
                                    ConfigAreaEnum.SIDE.getValue());
                        }
                        // Adds the same parent id for every sub row, so later rows naming this
                        // parent are skipped by the check at the top of the loop.
                        handlerIds.add(dynamicObject.getLong("groupid"));
                    }
                }
            } else {
                // A COMMON row is queued here and also added to the main list by addList, so for
                // the PC source it appears in both areas.
                if (ConfigAreaEnum.COMMON.getValue().equals(configArea)) {
                    commonDys.add(0, dynamicObject);
                }

                setOnlyOneGroupField(dynamicObject, map);
                addList(tabTempList, mainTempList, configArea, map);
            }
        }

        // Common groups are copied into the side tabs only for the PC source; other sources keep
        // them in the main list alone.
        if (ClientTypeEnum.PC.getCode().equals(source)) {
            handlerCommonGroup(commonDys, tabTempList, childSet, groupMap);
        }
        setFieldPageNumber(mainTempList, tabTempList, dbInfo, source, subMap);
    }

    private void addList(List<Map<String, Object>> tabTempList, List<Map<String, Object>> mainTempList,
        String configArea, Map<String, Object> map) {
        // A row in an area other than MAIN, COMMON or SIDE is ignored here.
        if (ConfigAreaEnum.MAIN.getValue().equals(configArea) || ConfigAreaEnum.COMMON.getValue().equals(configArea)) {
            mainTempList.add(map);
        } else if (ConfigAreaEnum.SIDE.getValue().equals(configArea)) {
            tabTempList.add(map);
        }
    }

    /**
     * 处理公共分组, 放到侧边页签列表的前面
     */
    private void handlerCommonGroup(List<DynamicObject> commonDy, List<Map<String, Object>> tabTempList,
        Set<String> repSet, Map<String, String> groupMap) {
        // A fresh tChildMap means merging of common rows starts anew here, independent of the
        // entries created for the main list.
        Map<String, Object> tChildMap = new HashMap<>(16);
        for (DynamicObject dynamicObject : commonDy) {
            Map<String, Object> map = new HashMap<>(16);
            String configArea = dynamicObject.getString("configarea");
            String parentKey = dynamicObject.getString("parentgroupid") + configArea;
            // A row whose parent id plus area has sub rows is merged under that parent at the
            // front of the tab list; any other row becomes a single entry of its own.
            if (repSet.contains(parentKey)) {
                setMultiGroupField(tChildMap, dynamicObject, map, tabTempList, groupMap, ConfigAreaEnum.COMMON.getValue());
            } else {
                setOnlyOneGroupField(dynamicObject, map);
                // 处理成只有一个的;
                List<Map<String, Object>> tempList = new ArrayList<>();
                tempList.add(map);
                // Adding a one-element list at index zero puts the entry at the head of the tab
                // list.
                tabTempList.addAll(0, tempList);
            }
        }
    }

    /**
     * 对解析的页面信息进行补充.
     */
    private void setFieldPageNumber(List<Map<String, Object>> mainTempList, List<Map<String, Object>> tabTempList,
        Map<String, Object> dbInfo, String source, Map<String, Object> subMap) {
        Map<String, DynamicObject> pageNumberMap = new HashMap<>(16);
        Map<String, DynamicObject> numberMap = new HashMap<>(16);
        // 存放分组id
        Set<Long> set = new HashSet<>(16);
        // 存放字段所属分组编码
        Set<String> numberSet = new HashSet<>(16);

        // Both lists feed the same two sets, so each registration is queried once however many
        // entries reference it.
        getPageNumber(mainTempList, source, subMap, set, numberSet, "maintab");
        getPageNumber(tabTempList, source, subMap, set, numberSet, "sidetab");

        // A query runs only when something was collected; otherwise its lookup map stays empty and
        // setCommonInfo changes nothing for that key type.
        if (set.size() > 0) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hspm_infogrouppagereg");
            DynamicObject[] query = serviceHelper.query(
                "number,name,pageinfo.number,pageinfo.name,pagetype,dyviewpc,dialogpc,"
                    + "dyviewmobile,dialogmobile",
                new QFilter[] {new QFilter("id", "in", set)});

            // The merge function keeps the first record for a duplicate key, where
            // Collectors.toMap without one would throw.
            pageNumberMap = Arrays.stream(query)
                .collect(Collectors.toMap(dy -> dy.getString("id"), dy -> dy, (key1, key2) -> key1));
        }

        if (numberSet.size() > 0) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hspm_infogrouppagereg");
            DynamicObject[] query = serviceHelper.query(
                "number,name,pageinfo.number,pageinfo.name,pagetype,dyviewpc,dialogpc,"
                    + "dyviewmobile,dialogmobile",
                new QFilter[] {new QFilter("number", "in", numberSet)});
            // This map is keyed by registration number, matching the field group numbers collected
            // into numberSet.
            numberMap = Arrays.stream(query)
                .collect(Collectors.toMap(dy -> dy.getString("number"), dy -> dy, (key1, key2) -> key1));
        }

        // Runs after both lookups and rewrites the entry maps in place, so the lists stored below
        // already carry the page data.
        setCommonInfo(mainTempList, source, pageNumberMap, numberMap);
        setCommonInfo(tabTempList, source, pageNumberMap, numberMap);

        dbInfo.put("mainentry", mainTempList);
        dbInfo.put("tabentry", tabTempList);
    }

    private void setCommonInfo(List<Map<String, Object>> mainTempList, String source,
        Map<String, DynamicObject> pageNumberMap, Map<String, DynamicObject> numberMap) {
        for (Map<String, Object> manMap : mainTempList) {
            List<Map<String, Object>> groups = (List<Map<String, Object>>)manMap.get("groups");
            // 处理每一个字段
            for (Map<String, Object> group : groups) {
                List<Map<String, Object>> fields = (List<Map<String, Object>>)group.get("fields");
                for (Map<String, Object> fieldMap : fields) {
                    // A field's pnumber starts as its group number and is replaced by the linked
                    // page number when a registration with that number exists; otherwise it keeps
                    // the group number.
                    String pNumber = (String)fieldMap.get("pnumber");
                    DynamicObject mapNumber = numberMap.get(pNumber);
                    if (mapNumber != null) {
                        fieldMap.put("pnumber", mapNumber.getString("pageinfo.number"));
                        setViewAndDialogNumber(source, fieldMap, mapNumber);
                    }
                }
            }

            // 处理组元素
            String gid = (String)manMap.get("gid");
            // Entries are matched on gid, which for merged entries is the parent group id, and
            // gain page and dialog numbers, the linked form id, the page type and the registration
            // number as targetkey.
            DynamicObject mapNumber = pageNumberMap.get(gid);
            if (mapNumber != null) {
                String pageType = mapNumber.getString("pagetype");
                String number = mapNumber.getString("number");
                setViewAndDialogNumber(source, manMap, mapNumber);
                manMap.put("mappingFormid", mapNumber.getString("pageinfo.number"));
                manMap.put("pagetype", pageType);
                manMap.put("targetkey", number);
            }
        }
    }

    private void setViewAndDialogNumber(String source, Map<String, Object> manMap, DynamicObject mapNumber) {
        // Both PC codes read the PC view and dialog columns and the employee mobile code reads the
        // mobile ones; any other source leaves pagenumber and dialogpagenumber unset.
        if (ClientTypeEnum.PC.getCode().equals(source) || ClientTypeEnum.EMPLOYEE_PC.getCode().equals(source)) {
            // 获取pc端的pagenumber和dialog
            manMap.put("pagenumber", mapNumber.getString("dyviewpc"));
            manMap.put("dialogpagenumber", mapNumber.getString("dialogpc"));
        } else if (ClientTypeEnum.EMPLOYEE_MOBILE.getCode().equals(source)) {
            // 获取移动端
            manMap.put("pagenumber", mapNumber.getString("dyviewmobile"));
            manMap.put("dialogpagenumber", mapNumber.getString("dialogmobile"));
        }
    }

    /**
     * 收集分组id和字段所属分组编码, 用于查询页面注册信息
     *
     */
    private void getPageNumber(List<Map<String, Object>> mainTempList, String source, Map<String, Object> subMap,
        Set<Long> set, Set<String> numberSet, String mainTab) {
        // For the employee mobile source side tabs are not collected, so their ids and field group
        // numbers are queried only if main entries reference them too.
        if (ClientTypeEnum.EMPLOYEE_MOBILE.getCode().equals(source) && "sidetab".equals(mainTab)) {
            return;
        }
        if (mainTempList.size() == 0) {
            return;
        }
        for (Map<String, Object> manMap : mainTempList) {
            String groupId = (String)manMap.get("gid");
            // A plain group id is parsed for the id query, so it must be numeric or Long.parseLong
            // throws.
            if (HRStringUtils.isNotEmpty(groupId) && !groupId.startsWith("sub_")) {
                set.add(Long.parseLong(groupId));
            } else {
                Object subObj = subMap.get(groupId);
                if (subObj instanceof DynamicObject) {
                    DynamicObject subGroupDy = (DynamicObject)subObj;
                    set.add(Long.parseLong(subGroupDy.getString("parentgroupid")));
                }
            }

            List<Map<String, Object>> groups = (List<Map<String, Object>>)manMap.get("groups");
            for (Map<String, Object> group : groups) {
                List<Map<String, Object>> fields = (List<Map<String, Object>>)group.get("fields");
                for (Map<String, Object> field : fields) {
                    // Every field's group number is collected, with duplicates collapsing in the
                    // set.
                    numberSet.add((String)field.get("pnumber"));
                }
            }
        }
    }

    /**
     * 解析多个分组
     *
     */
    private void setMultiGroupField(Map<String, Object> mChildMap, DynamicObject dynamicObject, Map<String, Object> map,
        List<Map<String, Object>> allList, Map<String, String> groupMap, String value) {
        String configArea = dynamicObject.getString("configarea");
        // pKey ties a row to its parent within one area; when mChildMap already holds it, groups
        // go into the existing entry instead of a new one.
        String pKey = dynamicObject.getString("parentgroupid") + configArea;
        String cKey = dynamicObject.getString("groupid") + configArea;
        List<Map<String, Object>> groupList = new ArrayList<>();
        if (mChildMap.get(pKey) != null) {
            for (Map<String, Object> tempMap : allList) {
                // An entry qualifies only if it was built as merged, with single not "1", and its
                // groupid equals the parent key; cKey begins with "sub_" only when the row's own
                // group id does.
                boolean isThis = !"1".equals(tempMap.get("single")) && cKey.startsWith("sub_") && pKey.equals(tempMap.get("groupid"));
                if (isThis) {
                    tempMap.put("groupname", groupMap.get(pKey));
                    // The old groups list is read before setOneGroupField runs, because that call
                    // overwrites the passed map's groups; when map and tempMap are the same
                    // object, putting oldList back restores the accumulated list.
                    List<Map<String, Object>> oldList = (List<Map<String, Object>>)tempMap.get("groups");
                    setOneGroupField(dynamicObject, groupList, map, pKey, "0", groupMap);
                    // COMMON entries get new groups at the front, in line with common entries
                    // being prepended to their list.
                    if (ConfigAreaEnum.COMMON.getValue().equals(value)) {
                        oldList.addAll(0, groupList);
                    } else {
                        oldList.addAll(groupList);
                    }
                    tempMap.put("groups", oldList);
                }
            }
        } else {
            setOneGroupField(dynamicObject, groupList, map, pKey, "0", groupMap);
            // Marks the parent key so the next row with this parent key passed with the same
            // mChildMap is merged into this entry.
            mChildMap.put(pKey, pKey);
            if (ConfigAreaEnum.COMMON.getValue().equals(value)) {
                List<Map<String, Object>> tempList = new ArrayList<>();
                tempList.add(map);
                allList.addAll(0, tempList);
            } else {
                allList.add(map);
            }
        }
    }

    /**
     * 解析只有一个分组
     *
     */
    private void setOnlyOneGroupField(DynamicObject dynamicObject, Map<String, Object> map) {
        String configArea = dynamicObject.getString("configarea");
        String parentKey = dynamicObject.getString("parentgroupid") + configArea;
        List<Map<String, Object>> groupList = new ArrayList<>();
        // Flag "1" and no parent name map make setOneGroupField use the row's own group name and
        // mark the entry single.
        setOneGroupField(dynamicObject, groupList, map, parentKey, "1", null);
    }

    /**
     * 设置一个分组及其字段
     *
     */
    private void setOneGroupField(DynamicObject dynamicObject, List<Map<String, Object>> groupList,
        Map<String, Object> map, String pKey, String pageFlag, Map<String, String> fatherGroupMap) {
        Map<String, Object> groupMap = new HashMap<>(16);
        List<Map<String, Object>> fieldList = new ArrayList<>();
        DynamicObjectCollection fieldDys = dynamicObject.getDynamicObjectCollection("fieldentity");
        for (DynamicObject field : fieldDys) {
            DynamicObject fieldDb = field.getDynamicObject("field");
            if (fieldDb == null) {
                continue;
            }
            int showNum = field.getInt("shownum");
            // A show number of zero is stored as maxcount 1, so each field allows at least one
            // value.
            if (showNum == 0) {
                showNum = 1;
            }
            Map<String, Object> fieldMap = new HashMap<>(16);
            fieldMap.put("isedit", field.get("isedit"));
            fieldMap.put("isrequired", field.get("isrequired"));
            fieldMap.put("refkey", fieldDb.get("refkey"));
            // An empty display name on the configuration row falls back to the field's own
            // localized name.
            if (HRStringUtils.isEmpty(field.getLocaleString("displayname").getLocaleValue())) {
                fieldMap.put("displayname", fieldDb.getLocaleString("name").getLocaleValue());
            } else {
                fieldMap.put("displayname", field.getLocaleString("displayname").getLocaleValue());
            }
            fieldMap.put("number", fieldDb.get("number"));
            fieldMap.put("type", fieldDb.get("type"));
            fieldMap.put("pnumber", fieldDb.getString("group.number"));
            // The group name is taken as a localized value when a locale string is available, else
            // as a plain string.
            ILocaleString localeString = fieldDb.getLocaleString("group.name");
            String localName;
            if (localeString != null) {
                localName = localeString.getLocaleValue();
            } else {
                localName = fieldDb.getString("group.name");
            }
            fieldMap.put("pname", localName);
            fieldMap.put("maxcount", showNum);
            fieldMap.put("scale", fieldDb.get("scale"));
            fieldMap.put("max", fieldDb.get("max"));
            fieldMap.put("min", fieldDb.get("min"));
            fieldMap.put("precision", fieldDb.get("precision"));
            fieldMap.put("isaudit", field.get("isaudit"));
            if (fieldMap.size() > 0) {
                fieldList.add(fieldMap);
            }
        }

        groupMap.put("fields", fieldList);
        groupMap.put("gname", dynamicObject.getLocaleString("groupname").getLocaleValue());
        groupList.add(groupMap);

        // Merged entries (flag "0" with a parent name map) take the parent's name looked up by
        // pKey and are marked single "0"; all others use the row's own name and are marked single
        // "1".
        if (fatherGroupMap != null && "0".equals(pageFlag)) {
            map.put("groupname", fatherGroupMap.get(pKey));
            map.put("single", "0");
        } else {
            map.put("groupname", dynamicObject.getLocaleString("groupname").getLocaleValue());
            map.put("single", "1");
        }
        String groupId = dynamicObject.getString("groupid");
        // 不是合并关系的话
        if (!groupId.startsWith("sub_")) {
            map.put("gid", groupId);
        } else {
            String pid = dynamicObject.getString("parentgroupid");
            map.put("gid", pid);
        }

        // groupid holds the parent id plus area, not the row's own id, and is the key
        // setMultiGroupField matches entries on.
        map.put("groupid", pKey);
        map.put("groups", groupList);
        // Each call overwrites seq, so when several sub rows share one entry map, the last one
        // merged leaves its seq.
        map.put("seq", dynamicObject.getString("seq"));
    }

    /**
     * 处理清单子集的对应关系
     *
     */
    private void childGroup(DynamicObjectCollection groupEntity, Set<String> repSet, Map<String, String> groupMap,
        Map<String, Object> subMap) {
        for (DynamicObject dynamicObject : groupEntity) {
            String groupId = dynamicObject.getString("groupid");
            String parentGroupId = dynamicObject.getString("parentgroupid");
            String configArea = dynamicObject.getString("configarea");

            String pKey = parentGroupId + configArea;
            String cKey = groupId + configArea;

            // Sub rows are listed in subMap by bare parent id without the area, while repSet keys
            // include the area, so sub rows of the same parent id in two areas share one list.
            if (groupId.startsWith("sub_")) {
                repSet.add(pKey);
                Object child = subMap.get(parentGroupId);
                if (child != null) {
                    List<DynamicObject> alreadyData = (List<DynamicObject>)child;
                    alreadyData.add(dynamicObject);
                    subMap.put(parentGroupId, alreadyData);
                } else {
                    List<DynamicObject> newData = new ArrayList<>();
                    newData.add(dynamicObject);
                    subMap.put(parentGroupId, newData);
                }
            } else {
                // Only non-sub rows supply names, keyed by their own id plus area, which lets sub
                // rows find their parent's name through pKey.
                groupMap.put(cKey, dynamicObject.getLocaleString("groupname").getLocaleValue());
            }
        }
    }

    /**
     * Copies the listed custom parameters from the current view's show parameter onto the show
     * parameter of a form about to open, so the new form receives the same values under the same
     * keys.
     */
    public void setCommonCustomParam(FormShowParameter formShowParameter, IFormView view) {
        String formId = formShowParameter.getFormId();
        // A form id containing hspm_ermanfile also gets a fixed entity number and permission item
        // id, set before the copied values.
        if (HRStringUtils.isNotEmpty(formId) && formId.contains("hspm_ermanfile")) {
            formShowParameter.setCustomParam("customHREntityNumber", "hspm_erfilequery");
            formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
        }
        formShowParameter.setCustomParam("businessstatus",
            view.getFormShowParameter().getCustomParam("businessstatus"));
        formShowParameter.setCustomParam("name", view.getFormShowParameter().getCustomParam("name"));
        formShowParameter.setCustomParam("filetypenumber",
            view.getFormShowParameter().getCustomParam("filetypenumber"));
        formShowParameter.setCustomParam("filetype", view.getFormShowParameter().getCustomParam("filetype"));
        formShowParameter.setCustomParam("adminorgid", view.getFormShowParameter().getCustomParam("adminorgid"));
        formShowParameter.setCustomParam("empentrel", view.getFormShowParameter().getCustomParam("empentrel"));
        formShowParameter.setCustomParam("person", view.getFormShowParameter().getCustomParam("person"));
        formShowParameter.setCustomParam("employee", view.getFormShowParameter().getCustomParam("employee"));
        formShowParameter.setCustomParam("depemp", view.getFormShowParameter().getCustomParam("depemp"));
        formShowParameter.setCustomParam("cmpemp", view.getFormShowParameter().getCustomParam("cmpemp"));
        formShowParameter.setCustomParam("empposrel", view.getFormShowParameter().getCustomParam("empposrel"));
    }
}
