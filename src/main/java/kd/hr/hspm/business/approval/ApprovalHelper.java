/*
 * Turns the profile edits held in a form's page cache into an hspm_infoapproval bill, submits it,
 * and supports the surrounding screens: record lists, submit-button visibility, attachment
 * clean-up and withdrawal. Each page-cache key ending in "-entrycache" holds a JSON list of
 * changed-field maps for one info group, and getAuditFieldMap gathers them by group name.
 * submitConfirm and submit then rebuild the bill's rows from that map and the "cnfjson" group
 * configuration. They reuse the person's bill in status G when getInProcessWorkFlowBill finds one;
 * if none is found they start a new bill (submit) or go straight to the confirm prompt
 * (submitConfirm). When a bill is reused, its old rows are backed up before clearing so that check
 * can carry reasons over and block an unchanged rejected group. The "submitVerson" cache key holds
 * the id of the last submitted bill, and removeOldVersonData, existConflict and removeFieldCache
 * use it to drop cached edits that belong to an earlier submission.
 */
package kd.hr.hspm.business.approval;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.ProgressBarAp;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.domian.repository.ErmanFileRepository;
import kd.hr.hspm.business.multiview.AttacheHandlerService;
import kd.hr.hspm.business.util.InfoGroupApprovalUtil;
import kd.hr.hspm.business.util.ParamAnalysisUtil;
import kd.hr.hspm.common.constants.FieldTypeEnum;
import kd.hr.hspm.common.constants.utils.CommonUtil;

/**
 * Only static members; every method takes its state from the IFormView passed in, mainly the page
 * cache keys "personId", "cnfjson", "submitVerson" and the "-entrycache" entries, plus bills read
 * through INFOAPPROVAL_HELPER.
 */
@Deprecated
public class ApprovalHelper {

    private static final Log LOGGER = LogFactory.getLog(ApprovalHelper.class);
    /**
     * Shared helper bound to the hspm_infoapproval entity; every bill query and the new empty bill
     * in submit go through it.
     */
    private final static HRBaseServiceHelper INFOAPPROVAL_HELPER =
            new HRBaseServiceHelper("hspm_infoapproval");
    /**
     * Callback id given to the ConfirmCallBackListener in handleTip, so the form plugin can tell
     * the answer to the submit confirmation apart from other confirms.
     */
    public static final String KEY_APPROVAL_SUMBIT_CALLBACK = "ApprovalSubmitCallBack";
    public static final String KEY_HOMEPAGE_CLOSE_CALLBACK = "HomePageCloseCallBack";

    /**
     * Opens the change-record form for the person in the page cache; the permission check runs
     * only on desktop views, and mobile views open a floating form instead of a new main tab.
     */
    public static void viewChangeRecord(IFormView view) {
        LOGGER.info("viewAuditRecord");
        if (!isMobile(view) && !CommonUtil.hasPerm("hspm_changerecord", "47150e89000000ac", "hssc")) {
            //没有权限时提前提示
            view.showErrorNotification(HRBaseUtils.getNoPermMsg());
            return;
        }
        FormShowParameter showParameter;
        if (isMobile(view)) {
            showParameter = new MobileFormShowParameter();
            showParameter.setFormId("hspm_changerecordmob");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
        } else {
            showParameter = new FormShowParameter();
            showParameter.setFormId("hspm_changerecord");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // Long.valueOf throws NumberFormatException when "personId" is missing from the page
            // cache, so the caller must have stored it first.
            Long personId = Long.valueOf(view.getPageCache().get("personId"));
            // The page id joins parent page id, form id and person id, so opening the record twice
            // for one person from the same page gives the same page id.
            showParameter.setPageId(view.getPageId() + "hspm_changerecord" + personId);
        }
        view.showForm(showParameter);
    }

    /**
     * @description: To view the audit record
     */
    public static void viewAuditRecord(IFormView view) {
        LOGGER.info("viewAuditRecord");
        if (!isMobile(view) && !CommonUtil.hasPerm("hspm_infoapproval", "47150e89000000ac", "hssc")) {
            //没有权限时提前提示
            view.showErrorNotification(HRBaseUtils.getNoPermMsg());
            return;
        }
        // Parsed before the branch because both the desktop page id and the list filter below need
        // the person id.
        Long personId = Long.valueOf(view.getPageCache().get("personId"));
        ListShowParameter showParameter;
        if (isMobile(view)) {
            showParameter = new MobileListShowParameter();
            showParameter.setFormId("bos_moblist");
            showParameter.setBillFormId("hspm_infoapproval");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            // 不过滤企业数据范围权限
            showParameter.setHasRight(true);
        } else {
            showParameter = new ListShowParameter();
            showParameter.setFormId("bos_list");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setPageId(view.getPageId() + "viewAuditRecord" + personId);
        }
        // Set again for both branches; the mobile branch also set it above, and the desktop list
        // needs it here.
        showParameter.setBillFormId("hspm_infoapproval");
        ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
        // Restricts the approval bill list to bills whose person field equals the cached person
        // id.
        listFilterParameter.getQFilters().add(new QFilter("person", "=", personId));
        showParameter.setListFilterParameter(listFilterParameter);
        view.showForm(showParameter);
    }

    /**
     * Mobile detection rests only on the view class; it decides permission skipping, which forms
     * open and which controls hold the submit button.
     */
    private static boolean isMobile(IFormView view) {
        return view instanceof MobileFormView;
    }

    /**
     * @description: front end cache data
     */
    @SuppressWarnings("unchecked")
    public static Map<String, List<Map<String, Object>>> getAuditFieldMap(IFormView view) {
        // 前端缓存数据
        Map<String, List<Map<String, Object>>> updateFieldMap = new HashMap<>();
        // 从页面缓存拉取所有变更记录
        Map<String, String> allCache = view.getPageCache().getAll();
        // 生成审核分录集合的数据
        for (Map.Entry<String, String> entry : allCache.entrySet()) {
            // Empty keys are skipped so endsWith below never runs on them.
            String key = entry.getKey();
            if (HRStringUtils.isEmpty(key)) {
                continue;
            }
            //装配当前页面中所有缓存分录的情况
            if (key.endsWith("-entrycache")) {
                String cacheValue = entry.getValue();
                // The value is a JSON list of change maps; the keys read elsewhere are entityName,
                // fieldname, dataid, isnew, oldvalue, newvalue, reason, groupnumber and status.
                List<Map<String, Object>> groupFields = (List<Map<String, Object>>) SerializationUtils.fromJsonString(cacheValue, List.class);
                // The group name is the key without the suffix, so "0000-entrycache" becomes
                // "0000", the key used for head changes throughout.
                updateFieldMap.put(key.replace("-entrycache", ""), groupFields);
            }
        }
        return updateFieldMap;
    }

    /**
     * @description: Whether the current page has field changes, that is, whether the current page has approval content
     */
    public static boolean existAuditInfo(IFormView view) {
        // Returns true only when the cache has edits and either no bill in status B, G or D exists
        // and no stale submitted version was cleared, or the bill is in status G and the cached
        // edits differ from its rows.
        Map<String, List<Map<String, Object>>> auditMap = getAuditFieldMap(view);
        if (auditMap.size() == 0) {
            // 当前页面没有被编辑过的字段
            return false;
        }
        String personIdStr = view.getPageCache().get("personId");
        // Long.parseLong throws NumberFormatException if "personId" is missing or not numeric.
        DynamicObject bill = getInProcessWorkFlowBill(Long.parseLong(personIdStr));
        if (bill == null) {
            // 库里没有在审核中的数据，缓存中存在的数据为已经提交未删除的旧版本数据，需要删除
            return !removeOldVersonData(view);
        }
        if (!"G".equals(bill.getString("billstatus"))) {
            // 单据不是驳回状态
            return false;
        }
        // 被驳回的数据如果被修改了，可编辑
        return isChange(bill, auditMap);
    }

    /**
     * Compares the bill rows with the cached edits group by group: first the number of groups,
     * then the number of rows per group, then a signature per row; any difference returns true,
     * and a bill with no rows returns false.
     */
    private static boolean isChange(DynamicObject bill, Map<String, List<Map<String, Object>>> auditMap) {
        boolean exsitChange = false;
        DynamicObjectCollection dynamicObjects = bill.getDynamicObjectCollection("entryentity");
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            LOGGER.info(MessageFormat.format("compare_auditMap:{0}", auditMap));
            Map<String, List<DynamicObject>> auditDbMap = new HashMap<>(dynamicObjects.size());
            for (DynamicObject dynamicObject : dynamicObjects) {
                String firstGroup;
                // Head rows store a localized label in firstgroup, so they are grouped under their
                // firstgroupnum "0000" to match the cache key "0000".
                if ("0000".equals(dynamicObject.getString("firstgroupnum"))) {
                    // 档案头部统一设置分组名称
                    firstGroup = "0000";
                } else {
                    firstGroup = dynamicObject.getString("firstgroup");
                }
                List<DynamicObject> list = auditDbMap.computeIfAbsent(firstGroup, val -> new ArrayList<>());
                list.add(dynamicObject);
            }

            // Different group counts mean a group was added or dropped since the bill was built.
            if (auditMap.size() != auditDbMap.size()) {
                // 分组数量不一致
                return true;
            }
            for (Map.Entry<String, List<DynamicObject>> entry : auditDbMap.entrySet()) {
                List<Map<String, Object>> mapList = auditMap.get(entry.getKey());
                if (mapList == null) {
                    // 缓存中没有这个字段组
                    return true;
                }
                List<DynamicObject> dbList = entry.getValue();
                LOGGER.info(MessageFormat.format("mapList:{0}, dbList:{1}", mapList, dbList));
                // A differing row count in one group is a change without comparing values.
                if (mapList.size() != dbList.size()) {
                    // 字段数不一致
                    return true;
                }
                // Signature is entityname + fieldname + dataid + newvalue with no separator; for
                // example entity "e", field "f", dataid 7 and new value "v" give "ef7v".
                Set<String> set = dbList.stream().map(val -> {
                    StringBuilder sb1 = new StringBuilder();
                    sb1.append(val.getString("entityname"));
                    sb1.append(val.getString("fieldname"));
                    sb1.append(val.getLong("dataid"));
                    sb1.append(val.getString("newvalue"));
                    return sb1.toString();
                }).collect(Collectors.toSet());

                // Builds the same signature from the cached map, whose entity key is spelled
                // "entityName"; a null newvalue adds nothing to it.
                for (Map<String, Object> map : mapList) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(map.get("entityName"));
                    sb.append(map.get("fieldname"));
                    sb.append(map.get("dataid"));
                    Object newValue = map.get("newvalue");
                    if (newValue != null) {
                        sb.append(newValue.toString());
                    }
                    // One cached field without an identical bill row marks the whole comparison as
                    // changed, and both loops stop.
                    if (!set.contains(sb.toString())) {
                        // 有一个字段不一样，整组都是有变更
                        exsitChange = true;
                        LOGGER.info(MessageFormat.format("change--set:{0}, sb:{1}", set, sb));
                        break;
                    }
                }
                if (exsitChange) {
                    break;
                }
            }
        }
        return exsitChange;
    }

    /**
     * @description: 删除已提交的旧版本缓存数据
     */
    public static boolean removeOldVersonData(IFormView view) {
        // "submitVerson" holds the id of the bill last submitted from this page; with no id
        // nothing is cleared and false is returned.
        String billId = view.getPageCache().get("submitVerson");
        if (HRStringUtils.isNotEmpty(billId)) {
            DynamicObject bill = INFOAPPROVAL_HELPER.queryOne("billstatus", Long.parseLong(billId));
            // Only a bill found by that id with billstatus C causes the cache to be cleared; any
            // other status, or no bill, returns false.
            if (!HRObjectUtils.isEmpty(bill) && "C".equals(bill.getString("billstatus"))) {
                // 已提交未删除的旧版本，需要删除
                removeFieldCache(view);
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    public static void submitConfirm(IFormView view, IFormPlugin formPlugin) {
        // Uses the view's own entity id as the permission target, unlike the fixed form ids in the
        // record viewers; mobile views skip the check.
        if (!isMobile(view) && !CommonUtil.hasPerm(view.getEntityId(), "3+IV9XQ9HIYA", "hssc")) {
            //没有权限时提前提示
            view.showErrorNotification(HRBaseUtils.getNoPermMsg());
            return;
        }
        Map<String, List<Map<String, Object>>> updateFieldMap = getAuditFieldMap(view);
        if (updateFieldMap.size() == 0) {
            // 当前页面没有被编辑过的字段
            view.showConfirm(ResManager.loadKDString("暂无需要审核的信息。", "ApprovalHelper_1", "hr-hspm-business"), MessageBoxOptions.None);
            return;
        }

        // The page configuration is JSON; "mainentry" lists the info groups, each with a
        // "groupname", and "headentity" lists the head fields.
        String configJson = view.getPageCache().get("cnfjson");
        Map<String, Object> infoGroupConfig = (Map<String, Object>) SerializationUtils.fromJsonString(configJson, Map.class);
        List<Map<String, Object>> mainentry = (List<Map<String, Object>>) infoGroupConfig.get("mainentry");
        String personIdStr = view.getPageCache().get("personId");
        Long personId = Long.parseLong(personIdStr);
        // 校验当前是否有处于审批中的单据在审批中
        DynamicObject bill = getInProcessWorkFlowBill(personId);
        if (bill != null) {
            // 单据已在审批流程中
            if ("B".equals(bill.getString("billstatus")) || "D".equals(bill.getString("billstatus"))) {
                view.showConfirm(ResManager.loadKDString("该审批单据已在审批流程中，暂时无法提交该审批单。",
                        "ApprovalHelper_5", "hr-hspm-business"), MessageBoxOptions.None);
                return;
            }
            // 草稿或者已驳回，检验当前缓存的数据是否跟单据上一致
            DynamicObjectCollection entity = bill.getDynamicObjectCollection("entryentity");
            // Backup is taken before clear so check can compare the rebuilt rows with what the
            // bill held.
            DynamicObjectCollection backUpEntity = backUpEntity(entity);
            entity.clear();
            // Rows are rebuilt in the loaded bill object only to validate; nothing is saved here.
            handleHeadAudit(entity, updateFieldMap, infoGroupConfig);
            for (Map<String, Object> entry : mainentry) {
                String gName = (String) entry.get("groupname");
                List<Map<String, Object>> groupFields = updateFieldMap.get(gName);
                if (!CollectionUtils.isEmpty(groupFields)) {
                    List<Map<String, Object>> groups = ParamAnalysisUtil.getGroups(entry);
                    // Non-new rows are added first and new rows second, the same order submit
                    // uses, so this dry run sees the same rows submit would build.
                    addDataToEntity(gName, Boolean.FALSE, groups, groupFields, entity);
                    addDataToEntity(gName, Boolean.TRUE, groups, groupFields, entity);
                }
            }
            // Edits may exist in the cache yet match no configured field, leaving no rows.
            if (entity.size() == 0) {
                // 字段长度为0
                LOGGER.error("entity is null");
                view.showConfirm(ResManager.loadKDString("数据异常，异常原因：暂无需要审核的字段。", "ApprovalHelper_0", "hr-hspm-business"), MessageBoxOptions.None);
                return;
            }
            // check shows its own message when it refuses, so this method just stops.
            if (backUpEntity != null && !check(view, entity, backUpEntity)) {
                return;
            }
        } else {
            // 没有找到单据，但是缓存里面有记录，按脏数据处理
            if (existConflict(view)) {
                return;
            }
        }
        // Only shows the OK/Cancel prompt; the answer reaches the given plugin under
        // KEY_APPROVAL_SUMBIT_CALLBACK.
        handleTip(view, formPlugin, updateFieldMap, infoGroupConfig);
    }

    @SuppressWarnings("unchecked")
    private static void handleTip(IFormView view, IFormPlugin formPlugin, Map<String, List<Map<String, Object>>> updateFieldMap, Map<String, Object> infoGroupConfig) {
        // The listener ties the prompt's answer to formPlugin under the callback key above.
        ConfirmCallBackListener confirm = new ConfirmCallBackListener(KEY_APPROVAL_SUMBIT_CALLBACK, formPlugin);
        StringBuilder sb = new StringBuilder();
        sb.append(ResManager.loadKDString("需审核信息组：", "ApprovalHelper_8", "hr-hspm-business"));
        // Tracks whether a name has been written yet, so "、" goes only between names.
        boolean firstGroup = false;
        // Head changes are listed first; with head, X and Y edited the text ends in "档案头部、X、Y".
        List<Map<String, Object>> headFields = updateFieldMap.get("0000");
        if (!CollectionUtils.isEmpty(headFields)) {
            firstGroup = true;
            sb.append(ResManager.loadKDString("档案头部", "ApprovalHelper_9", "hr-hspm-business"));
        }
        // Other groups follow in configuration order, not cache order, and groups with no cached
        // edits are left out.
        List<Map<String, Object>> mainentry = (List<Map<String, Object>>) infoGroupConfig.get("mainentry");
        for (Map<String, Object> entry : mainentry) {
            String gName = (String) entry.get("groupname");
            List<Map<String, Object>> groupFields = updateFieldMap.get(gName);
            if (!CollectionUtils.isEmpty(groupFields)) {
                if (!firstGroup) {
                    firstGroup = true;
                    sb.append(gName);
                } else {
                    sb.append("、").append(gName);
                }
            }
        }
        view.showConfirm(sb.toString(), MessageBoxOptions.OKCancel, confirm);
    }

    /**
     * @description: submit
     */
    @SuppressWarnings("unchecked")
    public static void submit(IFormView view) {
        // Same permission gate as submitConfirm, repeated because submit can be called directly.
        if (!isMobile(view) && !CommonUtil.hasPerm(view.getEntityId(), "3+IV9XQ9HIYA", "hssc")) {
            //没有权限时提前提示
            view.showErrorNotification(HRBaseUtils.getNoPermMsg());
            return;
        }
        String personIdStr = view.getPageCache().get("personId");
        Long personId = Long.parseLong(personIdStr);
        LOGGER.info(MessageFormat.format("ApprovalHelper#submit:{0}", personId));

        // The primary file supplies the employee and cmpemp ids for a new bill; without it or
        // without "cnfjson" nothing is submitted.
        DynamicObject erFileDy = ErmanFileRepository.getPrimaryErmanFile(personId);
        String configJson = view.getPageCache().get("cnfjson");
        if (HRObjectUtils.isEmpty(erFileDy) || HRStringUtils.isEmpty(configJson)) {
            LOGGER.error("data_exception_person:{0},configJson:{1}", personId, configJson);
            view.showConfirm(ResManager.loadKDString("数据异常", "ApprovalHelper_2", "hr-hspm-business"), MessageBoxOptions.None);
            return;
        }
        // Same gathering as getAuditFieldMap, with each cached group also logged as JSON.
        Map<String, String> allCache = view.getPageCache().getAll();
        Map<String, List<Map<String, Object>>> updateFieldMap = new HashMap<>(allCache.size());
        // 生成审核分录集合的数据
        for (Map.Entry<String, String> entry : allCache.entrySet()) {
            String key = entry.getKey();
            if (HRStringUtils.isEmpty(key)) {
                continue;
            }
            //装配当前页面中所有缓存分录的情况
            if (key.endsWith("-entrycache")) {
                String cacheValue = entry.getValue();
                LOGGER.info(MessageFormat.format("grougCache:{0}", SerializationUtils.toJsonString(entry)));
                List<Map<String, Object>> groupFields = (List<Map<String, Object>>) SerializationUtils.fromJsonString(cacheValue, List.class);
                updateFieldMap.put(key.replace("-entrycache", ""), groupFields);
            }
        }
        if (updateFieldMap.size() == 0) {
            // 当前页面没有被编辑过的字段
            view.showConfirm(ResManager.loadKDString("暂无需要审核的信息。", "ApprovalHelper_1", "hr-hspm-business"), MessageBoxOptions.None);
            return;
        }

        Map<String, Object> infoGroupConfig = (Map<String, Object>) SerializationUtils.fromJsonString(configJson, Map.class);

        OperationServiceImpl operationService = new OperationServiceImpl();

        // Stays null for a new bill, which skips check below since there is nothing to compare
        // with.
        DynamicObjectCollection backUpEntity = null;
        // 校验当前是否有处于审批中的单据在审批中
        DynamicObject bill = getInProcessWorkFlowBill(personId);
        LOGGER.info(MessageFormat.format("personid:{0}, bill:{1} ", personId, bill == null ? null : bill.get("billno")));
        // 获取分录集合
        DynamicObjectCollection entity;
        if (bill == null) {
            // Stale edits from an earlier submission are cleared and submission stops before a new
            // bill is created.
            if (existConflict(view)) {
                return;
            }
            // 单据不存在，生成一个空的
            bill = INFOAPPROVAL_HELPER.generateEmptyDynamicObject();
            bill.set("person", personId);
            bill.set("employee", erFileDy.getLong("employee.id"));
            bill.set("cmpemp", erFileDy.getLong("cmpemp.id"));
            // The new bill starts with billstatus and auditstatus B before the submit operation
            // runs.
            bill.set("billstatus", "B");
            bill.set("auditstatus", "B");
            bill.set("creator", RequestContext.get().getCurrUserId());
            bill.set("modifier", RequestContext.get().getCurrUserId());

            // The new bill's row collection starts empty, so no clear is needed here.
            entity = bill.getDynamicObjectCollection("entryentity");
        } else {
            // 单据已在审批流程中
            if ("B".equals(bill.getString("billstatus")) || "D".equals(bill.getString("billstatus"))) {
                view.showConfirm(ResManager.loadKDString("该审批单据已在审批流程中，暂时无法提交该审批单。",
                        "ApprovalHelper_5", "hr-hspm-business"), MessageBoxOptions.None);
                return;
            }
            entity = bill.getDynamicObjectCollection("entryentity");
            // Backup precedes clear; after clear the bill holds only the rows rebuilt from the
            // cache.
            backUpEntity = backUpEntity(entity);
            entity.clear();
        }
        // Head row first, then the configured groups, each adding existing-record changes before
        // new-record changes.
        handleHeadAudit(entity, updateFieldMap, infoGroupConfig);

        List<Map<String, Object>> mainentry = (List<Map<String, Object>>) infoGroupConfig.get("mainentry");
        for (Map<String, Object> entry : mainentry) {
            String gName = (String) entry.get("groupname");
            List<Map<String, Object>> groupFields = updateFieldMap.get(gName);
            // 取到数据再处理
            if (!CollectionUtils.isEmpty(groupFields)) {
                // entry为页面配置的单组，父组
                List<Map<String, Object>> groups = ParamAnalysisUtil.getGroups(entry);

                addDataToEntity(gName, Boolean.FALSE, groups, groupFields, entity);
                addDataToEntity(gName, Boolean.TRUE, groups, groupFields, entity);
            }
        }
        if (entity.size() == 0) {
            // 字段长度为0
            LOGGER.error("entity is null");
            view.showConfirm(ResManager.loadKDString("数据异常，异常原因：暂无需要审核的字段。", "ApprovalHelper_0", "hr-hspm-business"), MessageBoxOptions.None);
            return;
        }
        // check also sets change, status and reason on the rebuilt rows, so these flags are
        // submitted with the bill.
        if (backUpEntity != null && !check(view, entity, backUpEntity)) {
            return;
        }

        // Runs the "submit" operation locally on this single bill; success is judged by
        // handleSubmitResult from the returned primary keys.
        OperationResult result = operationService.localInvokeOperation("submit", new DynamicObject[]{bill}, OperateOption.create());
        if (handleSubmitResult(view, result)) {
            // Only the mobile branch opens the success page and records the bill id in
            // "submitVerson"; the desktop branch notifies and refreshes the view.
            if (isMobile(view)) {
                // 移动端跳转至成功页面
                MobileFormShowParameter showParameter = new MobileFormShowParameter();
                showParameter.setFormId("hspm_approvalsuccess");
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.setCustomParam("person", personId);
                view.showForm(showParameter);
                // 回写当前提交的单据id
                view.getPageCache().put("submitVerson", bill.getString("id"));
            } else {
                // 提示提交成功
                view.showSuccessNotification(ResManager.loadKDString("提交成功", "ApprovalHelper_4", "hr-hspm-business"));
                // 刷新页面
                view.updateView();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void handleHeadAudit(DynamicObjectCollection entity, Map<String, List<Map<String, Object>>> updateFieldMap, Map<String, Object> infoGroupConfig) {
        // 从缓存中获取头像的变更记录
        List<Map<String, Object>> headFields = updateFieldMap.get("0000");
        // Both a head change in the cache and a head configuration are needed; without either no
        // head row is added.
        List<Map<String, Object>> headConfig = (List<Map<String, Object>>) infoGroupConfig.get("headentity");
        if (!CollectionUtils.isEmpty(headFields) && !CollectionUtils.isEmpty(headConfig)) {
            // 头像修改
            Optional<Map<String, Object>> headOpt = headConfig.stream().filter(val -> "headsculpture".equals(val.get("number"))).findAny();
            if (headOpt.isPresent()) {
                // Only the first cached head change becomes a row, even if the list holds more.
                Map<String, Object> updateField = headFields.get(0);
                DynamicObject newDy = entity.addNew();
                newDy.set("entityname", updateField.get("entityName"));
                newDy.set("fieldname", updateField.get("fieldname"));
                newDy.set("displayname", headOpt.get().get("name"));
                newDy.set("fieldtype", FieldTypeEnum.PICTURE.getType());
                newDy.set("isnew", updateField.get("isnew"));
                newDy.set("oldvalue", updateField.get("oldvalue"));
                newDy.set("newvalue", updateField.get("newvalue"));
                newDy.set("dataid", updateField.get("dataid"));
                newDy.set("reason", updateField.get("reason"));
                newDy.set("firstgroupnum", updateField.get("groupnumber"));
                // 档案头部
                newDy.set("firstgroup", ResManager.loadKDString("档案头部", "ApprovalHelper_7", "hr-hspm-business"));
                // A single space, matching what addDataToEntity writes when a group has no second
                // level.
                newDy.set("secondgroup", " ");
            }
        }
    }

    /**
     * @description: Check the agreed content of this version
     */
    private static boolean check(IFormView view, DynamicObjectCollection newEntity, DynamicObjectCollection backUpEntity) {
        // Backup rows are keyed by getFullKey; two backup rows with the same key make
        // Collectors.toMap throw IllegalStateException.
        Map<String, DynamicObject> entityMap = backUpEntity.stream().collect(Collectors.toMap(val -> getFullKey(val), val -> val));
        // Group keys of rejected rows whose value is unchanged; insertion order fixes the order of
        // names in the message.
        Set<String> notAgreeGroup = new LinkedHashSet<>(newEntity.size());
        // 被驳回的新增字段值已修改的信息组
        Set<String> newTypeAgreeGroup = new LinkedHashSet<>(newEntity.size());
        for (DynamicObject dynamicObject : newEntity) {
            String key = getFullKey(dynamicObject);
            DynamicObject oldDy = entityMap.get(key);
            // No matching backup row means the field was first added in this round, so it is a
            // change and not rejected.
            if (oldDy == null) {
                // 这个字段本次操作添加的，肯定是变更
                dynamicObject.set("change", Boolean.TRUE);
                dynamicObject.set("status", Boolean.FALSE);
                continue;
            }
            // status true in the backup marks a row the approver rejected; the new row keeps that
            // flag and its reason.
            if (oldDy.getBoolean("status")) {
                // 原单据中该字段被驳回
                dynamicObject.set("change", Boolean.TRUE);
                dynamicObject.set("status", Boolean.TRUE);
                dynamicObject.set("reason", oldDy.getString("reason"));
                String newValue = oldDy.getString("newvalue");
                if (HRStringUtils.isNotEmpty(newValue)) {
                    String gName = dynamicObject.getString("firstgroup");
                    Long dataId = dynamicObject.getLong("dataid");
                    // Key is dataid + isText result + ":" + group name, so the same group under
                    // different dataids yields separate entries.
                    String group = new StringBuilder().append(dataId)
                            .append(InfoGroupApprovalUtil.isText(dynamicObject)).append(":").append(gName).toString();
                    // A new row whose value was edited after rejection counts as reworked; a
                    // rejected row with the same value as before counts as not reworked.
                    if (dynamicObject.getBoolean("isnew") && !newValue.equals(dynamicObject.getString("newvalue"))) {
                        newTypeAgreeGroup.add(group);
                    } else if (newValue.equals(dynamicObject.getString("newvalue"))) {
                        // 被驳回后值未修改
                        notAgreeGroup.add(group);
                    }
                }
            } else {
                // 原单据中该字段未被驳回，比较值
                String newValue = oldDy.getString("newvalue");
                // Unrejected rows are flagged as changed only when the old value is non-empty and
                // differs from the new one.
                if (HRStringUtils.isNotEmpty(newValue) && !newValue.equals(dynamicObject.getString("newvalue"))) {
                    dynamicObject.set("change", Boolean.TRUE);
                }
                dynamicObject.set("reason", oldDy.getString("reason"));
            }
        }
        // A group key reworked through any new row is no longer reported, even if another row
        // under the same key is unchanged.
        notAgreeGroup.removeAll(newTypeAgreeGroup);
        if (notAgreeGroup.size() > 0) {
            StringBuilder tip = new StringBuilder(ResManager.loadKDString("请修改完全部被驳回的信息后再提交\r\n未修改的驳回信息组字段：",
                    "ApprovalHelper_6", "hr-hspm-business"));
            boolean first = true;
            Set<String> groupNameSet = new HashSet<>(notAgreeGroup.size());
            for (String gName : notAgreeGroup) {
                // Keeps the text after the first colon, the group name; groupNameSet drops repeats
                // from other dataids.
                gName = gName.substring(gName.indexOf(":") + 1);
                if (!groupNameSet.add(gName)) {
                    continue;
                }
                if (first) {
                    first = false;
                } else {
                    tip.append("、");
                }
                tip.append(gName);
            }
            view.showConfirm(tip.toString(), MessageBoxOptions.None);
            // Returning false tells both callers to stop; the message has already been shown.
            return false;
        }
        return true;
    }

    /**
     * Key is firstgroupnum + entityname + fieldname + dataid joined with no separator, used to
     * match a rebuilt row with its backup row.
     */
    public static String getFullKey(DynamicObject dynamicObject) {
        StringBuilder sb = new StringBuilder();
        sb.append(dynamicObject.getString("firstgroupnum"))
                .append(dynamicObject.getString("entityname"))
                .append(dynamicObject.getString("fieldname"))
                .append(dynamicObject.getString("dataid"));
        return sb.toString();
    }

    /**
     * Builds a separate collection of the same row type with no parent and one new row per
     * original, filled by HRDynamicObjectUtils.copy; the later clear empties only the bill's
     * collection.
     */
    private static DynamicObjectCollection backUpEntity(DynamicObjectCollection entity) {
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection(entity.getDynamicObjectType(), null);
        for (DynamicObject dynamicObject : entity) {
            HRDynamicObjectUtils.copy(dynamicObject, dynamicObjects.addNew());
        }
        return dynamicObjects;
    }

    /**
     * Called only when no bill in status B, G or D exists; a recorded "submitVerson" then means
     * the cached edits are left over from an earlier submission.
     */
    private static boolean existConflict(IFormView view) {
        String billId = view.getPageCache().get("submitVerson");
        // 当前缓存中存有数据，但是库里却没有单据数据，按脏数据清除
        if (HRStringUtils.isNotEmpty(billId)) {
            LOGGER.error("existConflict");
            removeFieldCache(view);
            view.showConfirm(ResManager.loadKDString("暂无需要审核的信息。", "ApprovalHelper_1", "hr-hspm-business"), MessageBoxOptions.None);
            // true tells the caller to stop; the cache is cleared and the "nothing to audit"
            // message shown.
            return true;
        }
        return false;
    }

    private static void removeFieldCache(IFormView view) {
        // 从页面缓存拉取所有变更记录
        Map<String, String> allCache = view.getPageCache().getAll();
        List<String> delList = new ArrayList<>();
        // "submitVerson" is always removed along with the edits, so the page no longer links to
        // the old bill.
        delList.add("submitVerson");
        for (Iterator<String> it = allCache.keySet().iterator(); it.hasNext(); ) {
            String key = it.next();
            if (HRStringUtils.isEmpty(key)) {
                continue;
            }
            // 当前页面中所有缓存分录
            if (key.endsWith("-entrycache")) {
                delList.add(key);
            }
        }
        // 页面缓存清除数据
        view.getPageCache().batchRemove(delList);
    }

    private static boolean handleSubmitResult(IFormView view, OperationResult result) {
        LOGGER.info(MessageFormat.format("sumbit_result:{0}", SerializationUtils.toJsonString(result)));
        // An empty list of successful primary keys is the only failure test; the operation result
        // is otherwise only logged.
        List<Object> successPkIds = result.getSuccessPkIds();
        if (CollectionUtils.isEmpty(successPkIds)) {
            StringBuilder tip = new StringBuilder(ResManager.loadKDString("提交失败",
                    "ApprovalHelper_3", "hr-hspm-business"));
            List<IOperateInfo> errors = result.getAllErrorOrValidateInfo();
            // Only the first error or validation message is appended, after a line break.
            if (!CollectionUtils.isEmpty(errors) && errors.get(0) != null) {
                tip.append("\r\n").append(errors.get(0).toString());
            }
            view.showConfirm(tip.toString(), MessageBoxOptions.None);
            return false;
        }
        return true;
    }

    /**
     * @description: 装配分录数据
     */
    private static void addDataToEntity(String gName, Boolean isNew, List<Map<String, Object>> groups, List<Map<String, Object>> groupFields, DynamicObjectCollection entity) {

        // 遍历分组，生成分录行
        boolean hasChildGroup = groups.size() > 1;

        for (Map<String, Object> group : groups) {
            String SecondGroupName = hasChildGroup ? (String) group.get("gname") : " ";
            // 分组中的字段
            List<Map<String, Object>> fields = ParamAnalysisUtil.getFields(group);
            // Page field keys are pnumber + number, matched against cache entityName + fieldname;
            // for example "e" + "f1" gives "ef1".
            Set<String> pageFields = fields.stream().map(val -> String.valueOf(val.get("pnumber")) + val.get("number")).collect(Collectors.toSet());
            // 找到属于当前组字段并且新增标识一致的缓存变更数据，按照ID分组
            Map<Long, List<Map<String, Object>>> updateMap = groupFields.stream()
                    .filter(val -> pageFields.contains(String.valueOf(val.get("entityName")) + val.get("fieldname")))
                    .filter(val -> isNew.equals(val.get("isnew")))
                    .collect(Collectors.groupingBy(val -> (Long) val.get("dataid")));

            if (updateMap.size() > 0) {
                for (List<Map<String, Object>> updateFieldList : updateMap.values()) {
                    // One change per field and dataid is expected; two for the same field and
                    // dataid make toMap throw IllegalStateException.
                    Map<String, Map<String, Object>> fieldMap = updateFieldList.stream().collect(Collectors.toMap(val -> String.valueOf(val.get("entityName")) + val.get("fieldname"), val -> val));
                    // Rows follow the configured field order, not cache order; with fields f1 and
                    // f2 both edited for dataid 3, the f1 row comes before the f2 row.
                    for (Map<String, Object> field : fields) {
                        String pnumber = (String) field.get("pnumber");
                        String number = (String) field.get("number");
                        Map<String, Object> updateField = fieldMap.get(pnumber + number);
                        if (updateField != null) {
                            DynamicObject newDy = entity.addNew();
                            newDy.set("entityname", pnumber);
                            newDy.set("fieldname", number);
                            newDy.set("displayname", field.get("displayname"));
                            newDy.set("fieldtype", field.get("type"));
                            newDy.set("isnew", updateField.get("isnew"));
                            newDy.set("oldvalue", updateField.get("oldvalue"));
                            newDy.set("newvalue", updateField.get("newvalue"));
                            newDy.set("dataid", updateField.get("dataid"));
                            newDy.set("reason", updateField.get("reason"));
                            newDy.set("firstgroupnum", updateField.get("groupnumber"));
                            newDy.set("firstgroup", gName);
                            newDy.set("secondgroup", SecondGroupName);
                            // The field's "refkey" setting is stored on the row as extra
                            // information.
                            newDy.set("extrainfo", field.get("refkey"));
                        }
                    }
                }
            }
        }
    }

    public static DynamicObject getInProcessWorkFlowBill(Long personId) {
        // A null or zero person id returns null without querying, which callers treat as "no
        // bill".
        if (personId == null || personId == 0L) {
            LOGGER.warn("personId is null");
            return null;
        }
        // 校验当前是否有处于审批中的单据在审批中
        QFilter personFilter = new QFilter("person", "=", personId);
        // Statuses B and D are the ones the submit guards treat as in the approval flow, and G is
        // the one treated as rejected.
        QFilter statusFilter = new QFilter("billstatus", "=", "B")
                .or("billstatus", "=", "G")
                .or("billstatus", "=", "D");
        // Selects the header fields and every row field that isChange, check, submit and
        // delCacheData read from the bill.
        return INFOAPPROVAL_HELPER.queryOne("billno,auditstatus,billstatus,isexistsworkflow,entryentity.entityname," +
                        "entryentity.fieldname,entryentity.displayname,entryentity.fieldtype,entryentity.isnew,entryentity.oldvalue," +
                        "entryentity.newvalue,entryentity.change,entryentity.status,entryentity.reason,entryentity.firstgroupnum," +
                        "entryentity.firstgroup,entryentity.secondgroup,entryentity.dataid,entryentity.extrainfo",
                new QFilter[]{personFilter, statusFilter});
    }

    /**
     * @description: To delete attachments
     */
    @SuppressWarnings("unchecked")
    public static void delCacheData(IFormView view) {
        LOGGER.info("delCacheData");
        Map<String, List<Map<String, Object>>> updateFieldMap = getAuditFieldMap(view);
        // Without cached edits there are no new records whose attachments could be deleted.
        if (CollectionUtils.isEmpty(updateFieldMap)) {
            return;
        }
        // 获取需要删除的附件
        Map<String, Set<Long>> delMap = new HashMap<>(updateFieldMap.size());
        for (Map.Entry<String, List<Map<String, Object>>> entry : updateFieldMap.entrySet()) {
            for (Map<String, Object> field : entry.getValue()) {
                // 是新增数据
                if (Boolean.TRUE.equals(field.get("isnew"))) {
                    String entityName = (String) field.get("entityName");
                    Set<Long> set = delMap.get(entityName);
                    // A missing set is created on first use for that entity name.
                    if (CollectionUtils.isEmpty(set)) {
                        set = new HashSet<>();
                        delMap.put(entityName, set);
                    }
                    set.add((Long) field.get("dataid"));
                }
            }
        }
        if (CollectionUtils.isEmpty(delMap)) {
            return;
        }
        String personIdStr = view.getPageCache().get("personId");
        Long personId = Long.parseLong(personIdStr);
        DynamicObject bill = getInProcessWorkFlowBill(personId);
        // Rows already on the person's bill for new records keep their attachments, so their ids
        // are removed from the delete sets.
        if (bill != null) {
            DynamicObjectCollection entity = bill.getDynamicObjectCollection("entryentity");
            for (DynamicObject dy : entity) {
                // 已经提交到单据的新增数据不删除
                if (dy.getBoolean("isnew")) {
                    String entityName = dy.getString("entityname");
                    Set<Long> set = delMap.get(entityName);
                    if (set != null) {
                        set.remove(dy.getLong("dataid"));
                    }
                }
            }
        }
        if (CollectionUtils.isEmpty(delMap)) {
            return;
        }
        // One invokeDel call per entity name, with that entity's remaining ids; the result is only
        // logged.
        for (Map.Entry<String, Set<Long>> entry : delMap.entrySet()) {
            // 获取附件业务处理服务
            AttacheHandlerService attacheHandlerService = AttacheHandlerService.getInstance();
            Map<String, Object> resultMap = attacheHandlerService.invokeDel(new ArrayList<>(entry.getValue()), entry.getKey(), Boolean.TRUE);
            LOGGER.info(MessageFormat.format("del_result:{0}", SerializationUtils.toJsonString(resultMap)));
        }
    }

    public static void handleSubmitButtonVisible(IFormView view) {
        Map<String, List<Map<String, Object>>> auditMap = getAuditFieldMap(view);
        // removeOldVersonData runs only when edits exist, and clears them when they belong to a
        // bill in status C.
        if (auditMap.size() == 0 || removeOldVersonData(view)) {
            // 已经提交的旧版本数据或者从来没有编辑过，不展示提交按钮
            setSubmitButtonVisible(view, Boolean.FALSE);
            return;
        }
        String personIdStr = view.getPageCache().get("personId");
        DynamicObject bill = getInProcessWorkFlowBill(Long.parseLong(personIdStr));
        if (bill != null) {
            // With a bill, the button shows only in status G and when the edits changed or some
            // row is still rejected.
            if (!"G".equals(bill.getString("billstatus")) || (!isChange(bill, auditMap) && !allFieldsAuditPass(bill))) {
                setSubmitButtonVisible(view, Boolean.FALSE);
                return;
            }
        } else {
            // No B, G or D bill but a recorded "submitVerson" means the edits were already
            // submitted, so they are cleared.
            if (HRStringUtils.isNotEmpty(view.getPageCache().get("submitVerson"))) {
                // 已经提交的旧版本数据，清除缓存后不展示提交按钮
                removeFieldCache(view);
                setSubmitButtonVisible(view, Boolean.FALSE);
                return;
            }
        }
        // Reached with edits and either no bill and no recorded version, or a G bill that can be
        // resubmitted.
        setSubmitButtonVisible(view, Boolean.TRUE);
    }

    private static void setSubmitButtonVisible(IFormView view, Boolean visible) {
        if (isMobile(view)) {
            // Mobile views hide or show the "toolbar" and "blankflex" controls; desktop views
            // toggle the "submit" control.
            view.setVisible(visible, "toolbar", "blankflex");
        } else {
            view.setVisible(visible, "submit");
        }
    }

    private static boolean allFieldsAuditPass(DynamicObject bill) {
        DynamicObjectCollection dynamicObjects = bill.getDynamicObjectCollection("entryentity");
        for (DynamicObject dynamicObject : dynamicObjects) {
            // A row with status true is one the approver rejected; an empty row collection counts
            // as all passed.
            if (dynamicObject.getBoolean("status")) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotPasss(IFormView view, String regNumber) {
        // A null view or empty group number returns false without reading the cache.
        if (view == null || HRStringUtils.isEmpty(regNumber)) {
            return false;
        }
        String billId = view.getPageCache().get("submitVerson");
        if (HRStringUtils.isNotEmpty(billId)) {
            // Reads the bill recorded in "submitVerson", not the one from
            // getInProcessWorkFlowBill, so the answer concerns the last submission from this page.
            DynamicObject bill = INFOAPPROVAL_HELPER.queryOne("billstatus,entryentity.firstgroupnum,entryentity.status", Long.parseLong(billId));
            if (bill == null) {
                return false;
            }
            if (!"G".equals(bill.getString("billstatus"))) {
                // 单据不是驳回状态
                return false;
            }
            DynamicObjectCollection entity = bill.getDynamicObjectCollection("entryentity");
            if (entity != null) {
                for (DynamicObject dynamicObject : entity) {
                    // True as soon as one row of the given group number is rejected on a bill in
                    // status G.
                    if (regNumber.equals(dynamicObject.getString("firstgroupnum")) && dynamicObject.getBoolean("status")) {
                        // 存在该组中的字段有被驳回的数据
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Whether the group still has rejected fields: the bill has rejected rows of the group, and its
     * change cache ("groupName-entrycache"), where there is one, still holds a rejected row. An edit
     * replaces the cached row with one that carries no status.
     */
    public static boolean isNotPasss(IFormView view, String regNumber, String groupName) {
        if (!isNotPasss(view, regNumber)) {
            return false;
        }
        // Same key form that getAuditFieldMap strips, "groupName-entrycache".
        String cacheValue = view.getPageCache().get(groupName + "-" + "entrycache");
        if (HRStringUtils.isEmpty(cacheValue)) {
            return true;
        }
        List<Map<String, Object>> groupFields = (List<Map<String, Object>>) SerializationUtils.fromJsonString(cacheValue, List.class);
        return groupFields.stream().anyMatch(val -> regNumber.equals(val.get("groupnumber")) && Boolean.TRUE.equals(val.get("status")));
    }

    public static void setSubmitButtonVisibleListener(IFormView view, ProgresssListener listener) {
        // Does nothing when the view has no "progressbar" control.
        ProgressBar bar = (ProgressBar) view.getControl("progressbar");
        if (bar != null) {
            bar.addProgressListener(listener);
            bar.start();
            // 设置进度条更新时间间隔
            ProgressBarAp progressBarAp = new ProgressBarAp();
            progressBarAp.setKey("progressbar");
            progressBarAp.setIntervalTime(3000);
            view.updateControlMetadata(progressBarAp.getKey(), progressBarAp.createControl());
        }
    }

    /**
     * Maps message-box results to button captions: Cancel becomes "返回编辑" and Yes becomes "直接退出",
     * keyed by the results' integer values.
     */
    public static HashMap<Integer, String> getChangeBtnNameMaps() {
        HashMap<Integer, String> btnNameMaps = new HashMap<>(16);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "ApprovalHelper_10", "hr-hspm-business"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "ApprovalHelper_11", "hr-hspm-business"));
        return btnNameMaps;
    }

    public static Tuple<Boolean, String> widthDraw(DynamicObject bill) {
        // A bill without a primary key cannot be withdrawn or deleted, so a failure tuple with a
        // fixed text is returned.
        if (bill == null || bill.getPkValue() == null) {
            return Tuple.create(Boolean.FALSE, "bill is null");
        }
        // 1.撤回流程
        try {
            // Any exception from the workflow withdrawal is logged and swallowed, so deletion is
            // still attempted.
            WorkflowServiceHelper.withdraw(bill);
        } catch (Exception exception) {
            LOGGER.error("withdraw ex:", exception);
        }
        // 2. 删除单据
        OperationServiceImpl operationService = new OperationServiceImpl();
        // Success is judged only from the delete operation's primary keys; the message carries the
        // first error when it fails.
        OperationResult result = operationService.localInvokeOperation("delete", new DynamicObject[]{bill}, OperateOption.create());
        LOGGER.info(MessageFormat.format("deletebill_result:{0}", SerializationUtils.toJsonString(result)));
        List<Object> successPkIds = result.getSuccessPkIds();
        if (CollectionUtils.isEmpty(successPkIds)) {
            StringBuilder tip = new StringBuilder(ResManager.loadKDString("撤销失败",
                    "ApprovalHelper_12", "hr-hspm-business"));
            List<IOperateInfo> errors = result.getAllErrorOrValidateInfo();
            if (!CollectionUtils.isEmpty(errors) && errors.get(0) != null) {
                tip.append("\r\n").append(errors.get(0).toString());
            }
            return Tuple.create(Boolean.FALSE, tip.toString());
        }
        return Tuple.create(Boolean.TRUE, ResManager.loadKDString("撤销成功",
                "ApprovalHelper_13", "hr-hspm-business"));
    }

    public static boolean isCanWithDraw(DynamicObject bill) {
        // True only for a non-null bill in status B or D whose rejectrecord flag is false.
        return bill != null
                && !bill.getBoolean("rejectrecord")
                && ("B".equals(bill.getString("billstatus")) || "D".equals(bill.getString("billstatus")));
    }
}
