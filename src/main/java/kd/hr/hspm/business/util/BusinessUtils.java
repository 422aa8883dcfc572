/*
 * Static helpers for person-record form plugins. They collect the changed attachment
 * business-object ids and give new primary keys to unsaved rows. They copy a stored attachment
 * into the temporary file cache and build the upload-panel map for it. They check a birthday
 * against today and write the derived age, bound date pickers around today, record a head-picture
 * change into the home page cache, load certificate ids for an education record, and turn a day
 * span into years. Apart from the logger no state is held; model fields are checked for existence
 * before they are read or written, so forms without them are skipped.
 */
package kd.hr.hspm.business.util;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.ehcache.syncstatus.MemoryCacheSyncStatusMange;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.form.control.UrlUtil;
import kd.bos.form.field.DateEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMImpl;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.common.constants.utils.HspmDateUtils;

@Deprecated
public class BusinessUtils {
    private static final Log LOGGER = LogFactory.getLog(BusinessUtils.class);

    /**
     * 获取变化的附件的实体pkId
     *
     * @param attachMap 附件集合
     * @param genPkId   是否生成pkId
     * @return Set
     */
    public static Set<Long> getUpdateBoIdGenPkId(Map<String, DynamicObjectCollection> attachMap, boolean genPkId) {
        // Result set; a null or empty map returns it empty without touching any row.
        Set<Long> updateBoIdSet = new HashSet<>(16);
        if (null == attachMap || attachMap.size() == 0) {
            return updateBoIdSet;
        }
        for (Map.Entry<String, DynamicObjectCollection> entry : attachMap.entrySet()) {
            String tempName = entry.getKey();
            // The map key is the entity name, and it is passed to genLongId so a new id is
            // generated for that entity.
            DynamicObjectCollection dynamics = attachMap.get(tempName);
            for (DynamicObject dynamicObject : dynamics) {
                long boId = dynamicObject.getLong("boid");
                long pkId = dynamicObject.getLong("id");
                // A row already linked to a business object is only reported. A row with no link
                // and no id gets one only when genPkId is true, for example {boid 0, id 0} gets a
                // new id but is not added to the result. A row with boid 0 and an existing id is
                // neither reported nor changed.
                if (boId != 0) {
                    updateBoIdSet.add(boId);
                } else if (genPkId && pkId == 0) {
                    dynamicObject.set("id", getORMHelper().genLongId(tempName));
                }

            }
        }
        return updateBoIdSet;
    }

    /**
     * Gets ORM.
     *
     * @return the ORM
     */
    public static ORM getORMHelper() {
        // A new ORMImpl is created on each call; nothing is cached.
        return new ORMImpl();
    }


    /**
     * 将附件的地址换成临时URL地址
     *
     * @param entityNum 头像附件所在的实体
     * @param attachObj 附件信息
     */
    public static List<Map<String, Object>> getTempUrl(String entityNum, Map<String, Object> attachObj) {
        List<Map<String, Object>> attachDataList = new ArrayList<>();
        Map<String, Object> attachMap = new HashMap<>(16);
        attachMap.put("type", attachObj.get("type"));
        attachMap.put("name", attachObj.get("name"));
        String url = (String) attachObj.get("url");
        // Download links carry the file-service path in their "path" query parameter, and an empty
        // parameter raises KDBizException. Any other url is used directly as the path.
        if (url.contains("download.do")) {
            url = UrlUtil.getParam(url, "path");
            if (HRStringUtils.isEmpty(url)) {
                throw new KDBizException("url error");
            }
        }
        InputStream inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url);
        String url1;
        try {
            // The full-url save is tried first.
            url1 = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsFullUrl(String.valueOf(attachObj.get("name")),
                    new BufferedInputStream(inputStream), 7200);
        } catch (Exception e) {
            LOGGER.error("use saveAsFullUrl Exception", e);
            // The stream is opened again because the first save may already have read part of it.
            // A failure in saveAsUrl is not caught and reaches the caller.
            inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url);
            url1 = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(String.valueOf(attachObj.get("name")),
                    new BufferedInputStream(inputStream), 7200);
        }
        attachMap.put("url", url1);
        String uid = (String) attachObj.get("uid");
        // A missing or empty uid is replaced by a freshly generated one so the panel can still
        // identify the file.
        if (HRStringUtils.isEmpty(uid)) {
            uid = MemoryCacheSyncStatusMange.getUid() + "";
        }
        attachMap.put("uid", uid);
        attachMap.put("size", attachObj.get("size"));
        attachMap.put("fattachmentpanel", "attachmentpanelap_std");
        attachMap.put("entityNum", entityNum);
        attachMap.put("lastModified", System.currentTimeMillis());
        attachMap.put("status", "success");
        attachMap.put("client", null);
        // The returned list always holds exactly this one map.
        attachDataList.add(attachMap);
        return attachDataList;
    }


    /**
     * 校验传入日期与当前日期大小
     *
     * @param view    v
     * @param setAge  true则计算并设置传入日期与当前日期年差值
     * @return Boolean
     */
    public static boolean checkBirthday(IFormView view, boolean setAge) {
        // Returns true only when an error notification was shown; false means the caller may go
        // on. When the form has no birthday field the age is left untouched.
        if (notExistBirthday(view.getModel())) {
            return false;
        }
        Date birthday = (Date) view.getModel().getValue("hrpi_pernontsprop-birthday");
        Date midnight = HspmDateUtils.getMidnight();
        if (null != birthday) {
            // A birthday that is not strictly before the getMidnight value is rejected, and the
            // age is then not recalculated.
            if (!birthday.before(midnight)) {
                view.showErrorNotification(ResManager.loadKDString("出生日期需早于当前日期",
                        "PercreMobEditPlugin_1", "hr-hspm-formplugin", new Object[]{}));
                return true;
            }
        }
        if (setAge) {
            // A null birthday reaches here and sets the age to zero.
            setAge(view, birthday);
        }
        return false;
    }

    private static boolean notExistBirthday(IDataModel model) {
        return !model.getDataEntityType().getAllFields().containsKey("hrpi_pernontsprop-birthday");
    }

    /**
     * 设置年龄(截止到今天)
     *
     * @param view     视图
     * @param birthday 出生日期
     */
    private static void setAge(IFormView view, Date birthday) {
        if (!view.getModel().getDataEntityType().getAllFields().containsKey("hrpi_pernontsprop-age")) {
            return;
        }
        // Age is the year difference from the birthday to now, as computed by dateDiff with the
        // "yyyy" unit.
        BigDecimal age = null == birthday ? BigDecimal.ZERO :
                BigDecimal.valueOf(HRDateTimeUtils.dateDiff("yyyy", birthday, new Date()));
        if (view.getModel().getDataEntityType().getAllFields().containsKey("hrpi_pernontsprop-age")) {
            view.getModel().setValue("hrpi_pernontsprop-age", age);
        }
    }

    /**
     * 是否PC端编辑详情或详情页面
     *
     * @param pageId 页面标识
     * @return Boolean
     */
    public static boolean isPCFilePage(String pageId) {
        // Only the suffix is tested; a null pageId throws NullPointerException.
        return pageId.endsWith("pdv") || pageId.endsWith("pdg");
    }


    /**
     * 添加附件变更map到collection
     *
     * @param view       视图
     * @param pkId       主键ID
     * @param attachKey  附件标识(头像|附件)
     * @param newValue   数据新值
     * @param oldValue   数据旧值
     * @param collection 集合
     * @param entityName 实体名称
     */
    public static void addMapToCollect(IFormView view, Long pkId, String attachKey, Object newValue, Object oldValue,
                                       List<HashMap<String, Object>> collection, String entityName) {
        HashMap<String, Object> map = new HashMap<>();
        // The same "0000" group serves as group name, group number and cache key prefix, giving
        // the key "0000-entrycache".
        String groupName = "0000";
        map.put("entityName", entityName);
        map.put("dataid", pkId);
        map.put("isnew", false);
        map.put("groupname", groupName);
        map.put("groupnumber", "0000");
        map.put("fieldtype", "PictureProp");
        map.put("displayname", "headsculpture");
        map.put("fieldname", attachKey);
        map.put("newvalue", newValue);
        map.put("oldvalue", oldValue);
        map.put("reason", null);
        map.put("status", null);
        //当同一字段多次修改时，收集变化的数据，最后只保留最后一条数据
        PageCacheUtils.removeDataIfNeedUpdate(collection, pkId, attachKey, "0000");
        collection.add(map);
        if (collection.size() > 0) {
            // The whole collection, not only the new change, is serialized to JSON and replaces
            // the previous cached value.
            PageCacheUtils.getHomePageCache(view).put(groupName + "-" +
                    "entrycache", SerializationUtils.toJsonString(collection));
        } else {
            PageCacheUtils.getHomePageCache(view).remove(groupName + "-" +
                    "entrycache");
        }
    }

    /**
     * With isMax the latest selectable day is today, or yesterday when includeCurrentDay is false.
     * Otherwise the earliest day is today, or tomorrow. Both are offsets from the current moment
     * by whole days.
     */
    public static void setDateLimit(IFormView view, String field, boolean includeCurrentDay, boolean isMax) {
        if (!isFieldExist(view, field)) {
            return;
        }
        DateEdit day = view.getControl(field);
        if (isMax) {
            day.setMaxDate(HspmDateUtils.addDay(new Date(), includeCurrentDay ? 0 : -1));
            return;
        }
        day.setMinDate(HspmDateUtils.addDay(new Date(), includeCurrentDay ? 0 : 1));
    }

    public static boolean isFieldExist(IFormView view, String key) {
        return view.getModel().getDataEntityType().getAllFields().containsKey(key);
    }

    /**
     * 根据学历经历主键获取证书主键集合
     *
     * @param view 视图
     * @param pkid 学历主键
     * @return List
     */
    public static List<Long> getCertIds(IFormView view, Long pkid) {
        List<Long> certIdList = new ArrayList<>();
        if (view == null) {
            return certIdList;
        }
        // Only the two education-experience pages query certificates; any other page gets an empty
        // list.
        if (view.getEntityId().equals("hspm_pereduexp_mdg") || view.getEntityId().equals("hspm_pereduexp_pdg")) {
            QFilter VersionFilter = new QFilter("iscurrentversion", "=", "1");
            QFilter statusFilter = new QFilter("datastatus", "in", new String[]{"1", "-3"});
            HRBaseServiceHelper certHelper = new HRBaseServiceHelper("hrpi_pereduexpcert");
            // Certificates are matched by their pereduexp link to the given key, limited to the
            // current version and the two listed data statuses.
            DynamicObject[] certDys = certHelper.loadDynamicObjectArray("hrpi_pereduexpcert", new QFilter[]{new QFilter("pereduexp", "=", pkid), VersionFilter, statusFilter});
            certIdList = Arrays.stream(certDys).map(certDy -> {
                return certDy.getLong("id");
            }).collect(Collectors.toList());
        }
        return certIdList;
    }

    /**
     * Years from startDate to endDate as a decimal with one place (days / 365, rounded half up);
     * 0 when either date is missing.
     */
    public static BigDecimal calcYearsDiff(Date endDate, Date startDate) {
        if (endDate == null || startDate == null) {
            return BigDecimal.ZERO;
        }
        // Example: 400 days gives 400 / 365 = 1.0958, rounded to 1.1. An end date before the start
        // gives a negative result.
        long days = HRDateTimeUtils.dateDiff("d", startDate, endDate);
        return BigDecimal.valueOf(days).divide(BigDecimal.valueOf(365), 1, RoundingMode.HALF_UP);
    }
}
