/*
 * Moves the pending changes of a person's approval bill into the page cache and cleans up data
 * when approval entries are removed. initCacheFromEntry loads the bill in status B, D or G. It
 * stores each change entry as a JSON list under the key "<groupname>-entrycache" and the bill id
 * under "submitVerson". handleHeadsculptureAudit clears the "0000" cache keys of a status G bill,
 * and withdraws and deletes the bill when its only entry belongs to group "0000".
 * dealDataAfterDeleteEntry removes history-model business objects created by "isnew" entries, but
 * only those whose record has datastatus "-3".
 */
package kd.hr.hspm.business.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.JSONUtils;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 审批流相关操作方法
 */
@Deprecated
public class ApprovalEntityUtils {

    private static final Log LOGGER = LogFactory.getLog(ApprovalEntityUtils.class);

    /**
     * Bound to the approval bill entity. getDataStatus uses a local helper of the same name for
     * other entities instead.
     */
    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hspm_infoapproval");

    /**
     * 修改前后对比数据存入页面缓存
     */
    public static void initCacheFromEntry(IFormView view, Map<String, Object> infoGroupConfig) {
        IPageCache pageCache = view.getPageCache();

        // The page cache must hold a numeric "personId". A missing or non-numeric value makes
        // Long.valueOf throw NumberFormatException.
        Long personId = Long.valueOf(pageCache.get("personId"));
        QFilter personFilter = new QFilter("person", "=", personId);
        QFilter statusFilter = new QFilter("billstatus", "=", "B").or("billstatus", "=", "D").or("billstatus", "=", "G");
        // Expects at most one bill in these statuses for the person; with none there is nothing to
        // cache.
        DynamicObject entry = serviceHelper.loadDynamicObject(new QFilter[]{personFilter, statusFilter});
        if (entry == null) {
            return;
        }
        DynamicObjectCollection entryentity = entry.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(entryentity)) {
            return;
        }

        // Maps targetkey to groupname for the "mainentry" list. Collectors.toMap throws if two
        // items share a targetkey or a groupname is null.
        Map<String, String> groupMap = ((List<Map<String, String>>) infoGroupConfig.get("mainentry")).stream()
                .collect(Collectors.toMap(val -> val.get("targetkey"), val -> val.get("groupname")));
        try {
            for (DynamicObject object : entryentity) {
                List<HashMap<String, Object>> collection = new ArrayList<>();
                // String.valueOf turns a missing group number into the text "null" rather than
                // null, so the equals calls below cannot fail on it.
                String targetkey = String.valueOf(object.get("firstgroupnum"));
                String reason = HRStringUtils.isNotEmpty(object.getString("reason")) ? object.getString("reason")
                        : ResManager.loadKDString("未填写不通过理由", "AbstractMobileFormDrawEdit_3", "hr-hspm-formplugin");
                String groupname = groupMap.get(targetkey);
                //针对提交走审批不过需要头像也在变更页请求面生效
                if (targetkey.equals("0000")) {
                    // 若处于单据已提交&& 审批不通过状态 弹出审批驳回理由
                    if ("G".equals(entry.getString("billstatus"))) {
                        if (object.getBoolean("status")) {
                            view.setVisible(true, "headtipspanel");
                            if (!BusinessUtils.isPCFilePage(view.getEntityId())) {
                                Label label = (Label) view.getControl("notpassinfo");
                                if (label != null) {
                                    label.setText(reason);
                                }
                            }
                        }
                    }
                    // Group "0000" is cached under its own number instead of a configured group
                    // name.
                    groupname = targetkey;
                }
                // Groups absent from the configuration fall back to the entry's own firstgroup
                // value.
                if (HRStringUtils.isEmpty(groupname)) {
                    groupname = String.valueOf(object.get("firstgroup"));
                }
                //核验重复数据
                if (pageCache.getAll().containsKey(groupname + "-" + "entrycache")) {
                    String entrycache = pageCache.get(groupname + "-" + "entrycache");
                    if (HRStringUtils.isNotEmpty(entrycache)) {
                        // Starts from the list already cached for this group, so several entries
                        // of one group accumulate in a single JSON list.
                        collection = (List<HashMap<String, Object>>) JSONUtils.cast(entrycache,
                                List.class);
                        // An entry is a duplicate when fieldname, dataid and group number all
                        // match an item already cached.
                        boolean anyMatch = collection.stream()
                                .anyMatch(arg -> object.get("fieldname").equals(arg.get("fieldname"))
                                        && object.get("dataid").equals(arg.get("dataid"))
                                        && targetkey.equals(arg.get("groupnumber")));
                        //重复数据不必在添加
                        if (anyMatch) {
                            continue;
                        }
                    }

                }
                // When the group had no cache yet, collection is still the new empty list, so the
                // first entry of group X writes [e1]. The next entry of X reads [e1] back and
                // writes [e1, e2].
                addMapToCollect(object, groupname, targetkey, collection);
                pageCache.put(groupname + "-" + "entrycache", JSONUtils.toString(collection));
            }
            // Reached only if the whole loop finishes without an IOException.
            pageCache.put("submitVerson", entry.getString("id"));
        } catch (IOException e) {
            // A parse failure ends the loop: groups handled so far stay cached and "submitVerson"
            // is not written.
            LOGGER.info("pageCache-init-error:{}", e);
        }

    }

    /**
     * Returns true only when the bill was deleted. A bill not in status G, or with no entries, is
     * left alone and the method returns false.
     */
    private static boolean handleHeadsculptureAudit(DynamicObject bill, IPageCache pageCache) {
        if (!"G".equals(bill.getString("billstatus"))) {
            return false;
        }
        DynamicObjectCollection entryentity = bill.getDynamicObjectCollection("entryentity");
        if (!CollectionUtils.isEmpty(entryentity)) {
            List<String> delList = new ArrayList<>();
            delList.add("0000-entrycache");
            delList.add("submitVerson");
            // Cache keys are cleared whenever entries exist, even when the bill is then kept
            // because it has other groups.
            pageCache.batchRemove(delList);
            if (entryentity.size() == 1 && "0000".equals(entryentity.get(0).getString("firstgroupnum"))) {
                try {
                    // A failed workflow withdrawal is only logged, so the delete is still
                    // attempted.
                    WorkflowServiceHelper.withdraw(bill);
                } catch (Exception exception) {
                    LOGGER.error("withdraw ex:", exception);
                }
                OperationResult result = new OperationServiceImpl().localInvokeOperation("delete", new DynamicObject[]{bill},
                        OperateOption.create());
                // No successful primary keys means the delete failed. The first error, if present,
                // becomes the message of the thrown exception.
                if (CollectionUtils.isEmpty(result.getSuccessPkIds())) {
                    StringBuilder tip = new StringBuilder();
                    List<IOperateInfo> errors = result.getAllErrorOrValidateInfo();
                    if (!CollectionUtils.isEmpty(errors) && errors.get(0) != null) {
                        tip.append("\r\n").append(errors.get(0));
                    }
                    throw new KDBizException(tip.toString());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Copies one entry into a map. "groupnumber" holds the target key and is what the duplicate
     * check in initCacheFromEntry compares against.
     */
    private static void addMapToCollect(DynamicObject object, String groupname, String targetkey, List<HashMap<String,
            Object>> collection) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("entityName", object.get("entityname"));
        map.put("dataid", object.get("dataid"));
        map.put("isnew", object.get("isnew"));
        map.put("groupname", groupname);
        map.put("groupnumber", targetkey);
        map.put("fieldtype", object.get("fieldtype"));
        map.put("displayname", object.get("displayname"));
        map.put("fieldname", object.get("fieldname"));
        map.put("newvalue", object.get("newvalue"));
        map.put("oldvalue", object.get("oldvalue"));
        map.put("reason", object.get("reason"));
        map.put("status", object.get("status"));
        collection.add(map);
    }

    public static void dealDataAfterDeleteEntry(List<Long> entryIdList, DynamicObject entry, Long pkid,
                                                boolean isFromBill) {
        // Treats a null id list as empty, so only pkid can match in the non-zero branch.
        if (entryIdList == null) {
            entryIdList = new ArrayList<>();
        }
        DynamicObjectCollection entryentity = entry.getDynamicObjectCollection("entryentity");
        HisModelController controller = HisModelController.getInstance();
        // pkid is unboxed here, so it must not be null. A non-zero pkid selects the new entries
        // whose dataid equals pkid or appears in entryIdList.
        if (pkid != 0L) {
            List<Long> finalEntryIdList = entryIdList;
            List<DynamicObject> collect = entryentity.stream().filter(dynamicObject -> dynamicObject.getBoolean("isnew")
                            && (pkid.equals(dynamicObject.getLong("dataid")) || finalEntryIdList.contains(dynamicObject.getLong("dataid"))))
                    .collect(Collectors.toList());
            if (collect == null || collect.size() <= 0) {
                return;
            }
            for (DynamicObject object : collect) {
                String entityName = object.getString("entityname");
                Set<Long> set = new HashSet<>();
                set.add(object.getLong("dataid"));
                // Each matching entry is checked and deleted on its own, one deleteBo call per
                // dataid.
                DynamicObject[] arrayDy = getDataStatus(entityName, set);
                if (HRArrayUtils.isEmpty(arrayDy)) {
                    continue;
                }
                HisBaseBo hisBaseBo = new HisBaseBo();
                hisBaseBo.setEntityNumber(entityName);
                hisBaseBo.setBoIdList(Collections.singletonList(object.getLong("dataid")));
                controller.deleteBo(hisBaseBo);
            }
        } else {
            // With a zero pkid, deletion happens only when called from the bill.
            if (!isFromBill) {
                return;
            }
            // Groups all new entries by entity so each entity is queried and deleted once. New
            // entries {A:1, A:2, B:3} give one query for A with {1,2} and one for B with {3}.
            Map<String, List<DynamicObject>> listMap = entryentity.stream()
                    .filter(dynamicObject -> dynamicObject.getBoolean("isnew"))
                    .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getString("entityname")));

            for (Map.Entry<String, List<DynamicObject>> listEntry : listMap.entrySet()) {
                Set<Long> dataid = listEntry.getValue().stream().map(dynamicObject -> dynamicObject.getLong("dataid"))
                        .collect(Collectors.toSet());
                DynamicObject[] objects = getDataStatus(listEntry.getKey(), dataid);
                if (objects == null || objects.length == 0) {
                    continue;
                }
                // Only the ids returned by the status query are deleted, not every dataid in the
                // group.
                List<Long> longList = Arrays.stream(objects).map(dy -> dy.getLong("id"))
                        .collect(Collectors.toList());
                HisBaseBo hisBaseBo = new HisBaseBo();
                hisBaseBo.setEntityNumber(listEntry.getKey());
                hisBaseBo.setBoIdList(longList);
                controller.deleteBo(hisBaseBo);
            }
        }
    }

    /**
     * Returns the rows of the given entity whose id is in the set and whose datastatus equals
     * "-3".
     */
    private static DynamicObject[] getDataStatus(String entityName, Set<Long> set) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        QFilter idFilter = new QFilter("id", "in", set);
        QFilter statusFilter = new QFilter("datastatus", "=", "-3");
        return serviceHelper.query(new QFilter[]{idFilter, statusFilter});
    }


}
