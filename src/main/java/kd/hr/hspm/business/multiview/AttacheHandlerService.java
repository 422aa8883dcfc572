/*
 * A singleton helper for HR person-file multi-view pages, used from form and list plugins. It
 * rewrites page custom params, calls remote hrpi person services to save or delete records and
 * attachments, and validates page input by field type. For the file detail page it follows one
 * path: handleRuleEngine asks the business rule engine through invokeRuleEngine, picks a
 * configuration id with getCnfId, checks it with queryCfgInfo, opens or returns the page in
 * showFileDetailPage, then records the file-to-config link in syncHandler. The save path
 * (invokeSaveOrUpdate with a view) runs handlerFieldValueChange, validateSyncFieldsUpdateChange
 * and the hrpi save, then sends user sync and change records on a shared three-thread pool. Shared
 * state is limited to the static field sets, ENTITY_FIELD_MAP and that pool.
 */
package kd.hr.hspm.business.multiview;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.field.DateEdit;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.BatchVersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.HisImportBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamListBo;
import kd.hr.hbp.business.domain.model.newhismodel.ImportRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.hr.hbp.common.model.ruleengine.RuleEngineResponseUtils;
import kd.hr.hbp.common.model.ruleengine.RuleResult;
import kd.hr.hbp.common.model.ruleengine.SceneResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hspm.business.domian.service.HSPMServiceFactory;
import kd.hr.hspm.business.helper.HpfsChgexternalrecordQueueHelper;
import kd.hr.hspm.business.util.BusinessUtils;
import kd.hr.hspm.business.util.PersonModelUtil;
import kd.hr.hspm.common.constants.PersonModelClassificationEnum;
import kd.hr.hspm.common.constants.cardvo.BeforeCreatVo;
import kd.hr.hspm.common.constants.model.DrawFormFieldDto;
import kd.hr.hspm.common.constants.model.FileRelationModel;
import kd.hr.hspm.common.constants.result.HisResponseParse;
import kd.hr.hspm.common.constants.type.ClientTypeEnum;
import kd.hr.hspm.common.constants.utils.ComboItemUtil;
import kd.hr.hspm.common.constants.utils.CommonUtil;

/**
 * 附件处理类
 */
@Deprecated
public class AttacheHandlerService {

    /**
     * One fixed pool of three threads runs all asynchronous work here: relation recording in
     * syncHandler, the person-to-user sync and the change-record messages. execute returns
     * nothing, so callers never see a task's outcome or its exceptions; results show up only in
     * the logs.
     */
    private static ThreadPool THREAD＿POOL = ThreadPools.newFixedThreadPool("AttacheHandlerServiceOld",
        3);

    private static final Log logger = LogFactory.getLog(AttacheHandlerService.class);

    /**
     * Eagerly built singleton. Methods here call getInstance() instead of using this, which
     * reaches the same object.
     */
    private static final AttacheHandlerService attacheHandlerService = new AttacheHandlerService();

    public static AttacheHandlerService getInstance() {
        return attacheHandlerService;
    }

    private static final Log LOGGER = LogFactory.getLog(AttacheHandlerService.class);
    /**
     * PHONE_FIELD and EMAIL_FIELD are filled in the static block. checkText uses them to choose a
     * phone or email format check by bare field key, after any "entity-" prefix is stripped.
     */
    private static final Set<String> PHONE_FIELD = new HashSet<>();
    private static final Set<String> EMAIL_FIELD = new HashSet<>();


    /**
     * The column sets below are registered in ENTITY_FIELD_MAP. They list the fields compared when
     * deciding whether a save or delete must resync person name and number to system users.
     */
    private static final Set<String> PERSON_COLUMN =
        new HashSet<>(Arrays.asList("name", "number"));
    private static final Set<String> FILE_COLUMN =
        new HashSet<>(Arrays.asList("name", "number"));
    private static final Set<String> CARD_COLUMN =
        new HashSet<>(Collections.singletonList("number"));
    private static final Set<String> PER_NO_COLUMN =
        new HashSet<>(Arrays.asList("name", "birthday", "gender", "headsculpture"));
    private static final Set<String> ADDRESS_COLUMN =
        new HashSet<>(Arrays.asList("countrycode", "addressinfo"));
    private static final Set<String> CONTACT_COLUMN =
        new HashSet<>(Arrays.asList("peremail", "phone", "workphone"));
    /**
     * Maps an entity number to its sync-relevant fields. Entities absent from it are skipped by
     * both validateSyncFields methods. It is filled only in the static block.
     */
    private static final Map<String, Set<String>> ENTITY_FIELD_MAP = new HashMap<>(16);
    /**
     * Helper over the platform attachment table. removeAllAttachment queries it by bill type and
     * internal id.
     */
    private static final HRBaseServiceHelper attachServiceHelper = new HRBaseServiceHelper(
        "bos_attachment");

    private static final String[] PER_BASEINFO = {"hrpi_pernontsprop", "hrpi_pertsprop", "hrpi_perregion"};
    private static final String[] EDU_INFO = {"hrpi_pereduexp", "hrpi_pereduexpcert"};

    static {
        // Runs once at class load, so the sets and map are complete before any instance method can
        // read them.
        PHONE_FIELD.add("phone");
        EMAIL_FIELD.add("peremail");
        EMAIL_FIELD.add("busemail");
        ENTITY_FIELD_MAP.put("hrpi_person", PERSON_COLUMN);
        ENTITY_FIELD_MAP.put("hspm_ermanfile", FILE_COLUMN);
        ENTITY_FIELD_MAP.put("hrpi_pernontsprop", PER_NO_COLUMN);
        ENTITY_FIELD_MAP.put("hrpi_percre", CARD_COLUMN);
        ENTITY_FIELD_MAP.put("hrpi_peraddress", ADDRESS_COLUMN);
        ENTITY_FIELD_MAP.put("hrpi_percontact", CONTACT_COLUMN);
    }

    /**
     * 得到多页卡片的对应关系
     *
     * @param formShowParameter 表单
     * @return {@link Map}&lt;{@link String}, {@link Object}&gt;
     */
    public Map<String, Object> getPageCustomParam(FormShowParameter formShowParameter,
                                                  String entityId) {
        // The "params" custom param holds a JSON string. The returned map is a fresh parse, so
        // edits to it reach the form parameter only if written back, as buildUniqueParam does.
        String tabInfo = (String) formShowParameter.getCustomParam("params");
        Map<String, Object> tabMap = (Map<String, Object>) SerializationUtils.fromJsonString(tabInfo,
            Map.class);
        LOGGER.info(MessageFormat.format("AttacheHandlerServiceGetMap:【{0}】,entityName:【{1}】",
            tabMap, entityId));
        return tabMap;
    }

    /**
     * 唯一化入参数据
     *
     * @param formShowParameter 表单显示参数
     * @return {@link Map}&lt;{@link String}, {@link Object}&gt;
     */
    public Map<String, Object> buildUniqueParam(FormShowParameter formShowParameter,
                                                String entityId) {
        // Prefixes every field key with its owning entity so fields from several entities can
        // share one page. For example, pnumber "hrpi_percontact" and number "phone" become
        // "hrpi_percontact-phone", and the bare key is kept in "origfield". checkText, checkCombo
        // and handlerFieldValueChange later split or rebuild keys in this same "entity-field"
        // form.
        Map<String, Object> tabList = getPageCustomParam(formShowParameter, entityId);
        List<Map<String, Object>> origList = (List<Map<String, Object>>) tabList.get("groups");
        for (Map<String, Object> origMap : origList) {
            List<Map<String, Object>> fields = (List<Map<String, Object>>) origMap.get("fields");
            for (Map<String, Object> field : fields) {
                String fieldNumber = (String) field.get("number");
                // 已经处理过跳过
                if (fieldNumber.contains("-")) {
                    break;
                }
                String fieldFormId = (String) field.get("pnumber");
                field.put("origfield", fieldNumber);
                field.put("number", fieldFormId + "-" + fieldNumber);
                field.put("across_entity", "across_entity");
            }
        }
        // Writes the rewritten map back as JSON. Later reads of "params" (getRealFormId,
        // setMainPageStyle) then see the prefixed keys. Without this step the changes would live
        // only in the returned map.
        formShowParameter.setCustomParam("params", SerializationUtils.toJsonString(tabList));
        return tabList;
    }

    /**
     * 转换布尔类型
     *
     * @param beforeCreatVo beforeCreatVo
     * @return boolean
     */
    public boolean transferBoolType(BeforeCreatVo beforeCreatVo) {
        // Builds the display text for a boolean field into relMap under that field's key. The
        // label always comes from relMap's "isexistprobation" entry, whatever the field is. If the
        // label has no full-width colon, the label plus a colon is stored and the method returns
        // true. Otherwise the text up to and including the colon is formatted with the localized
        // yes or no word, and the method returns false.
        Map<String, String> relMap = beforeCreatVo.getRelMap();
        Map<String, Object> dataMap = beforeCreatVo.getDataMap();
        Map<String, Object> labMap = beforeCreatVo.getLabMap();
        String field = (String) labMap.get("number");
        // 布尔类型点击状态
        String origWord = relMap.get("isexistprobation");
        // 目前盯上了是否存在试用期
        int endIndex = origWord.indexOf('：');
        if (endIndex < 0) {
            // 左右样式
            relMap.put(field, origWord + "：");
            return true;
        }

        // 布尔类型状态
        Object obj = dataMap.get(field);
        // dataMap must hold a non-null Boolean under the field key; the cast and the unboxing
        // throw otherwise.
        if ((Boolean) obj) {
            String message = String.format(
                ResManager.loadKDString("%s 是", "AttacheHandlerService_18", "hr-hspm-business"),
                origWord.substring(0, endIndex) + "：");
            relMap.put(field, message);
        } else {
            String message = String.format(
                ResManager.loadKDString("%s 否", "AttacheHandlerService_19", "hr-hspm-business"),
                origWord.substring(0, endIndex) + "：");
            relMap.put(field, message);
        }
        return false;
    }

    /**
     * 调用hrpi 保存服务
     *
     * @param attachMap 附件map
     */
    public Map<String, Object> invokeSaveOrUpdate(Map<String, DynamicObjectCollection> attachMap) {
        // Remote call to hrpi saveOrUpdateInfo with an entity-number to rows map. The reply is a
        // map whose "success" entry callers read directly or through isSuccess.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
            "IHRPIPersonService", "saveOrUpdateInfo", new Object[]{attachMap});
    }

    /**
     * 调用hrpi 删除服务
     *
     * @param pkIdList   主键id 集合/附表关联主ID
     * @param entityName 实体名称
     */
    public Map<String, Object> invokeDel(List<Long> pkIdList, String entityName, Boolean delBoFlag) {
        // delBoFlag is passed to the hrpi deleteInfo service unchanged.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
            "IHRPIPersonService", "deleteInfo", new Object[]{pkIdList, entityName, delBoFlag});
    }

    /**
     * 调用hrpi 保存附件服务
     *
     * @param formId       表单编码
     * @param pkId         保存附件id
     * @param appId        应用编码
     * @param attachmentMap 附件
     * @return {@link DynamicObjectCollection}
     */
    public DynamicObjectCollection invokeAttachment(String formId, Object pkId, String appId,
                                                    Map<String, Object> attachmentMap) {
        // Sends temporary attachments for the form and record id to hrpi and returns the
        // collection the service replies with.
        return (DynamicObjectCollection) HRMServiceHelper.invokeHRMPService("hrpi",
            "IHRPIPersonService", "saveTempAttachments",
            new Object[]{formId, pkId, appId, attachmentMap});

    }

    /**
     * 调用hrpi 删除附件服务
     *
     * @param formId   表单编码
     * @param pkId     保存附件id
     * @param fileUid 附件uid
     */
    public void invokeRemoveAttachment(String formId, Object pkId, Object fileUid) {
        HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService",
            "removeTempAttachments", new Object[]{formId, pkId, fileUid});
    }

    /**
     * 删除指定附件 服务
     *
     * @param formId   表单编码
     * @param dataId   保存附件id
     */
    public void removeAllAttachment(String formId, Object dataId) {
        //查询单据下的附件并逐个删除
        QFilter[] filters = new QFilter[]{new QFilter("FBillType", QCP.equals, formId),
            new QFilter("FInterID", QCP.equals, dataId.toString())};
        // Reads the attachment rows whose bill type equals formId and whose internal id equals
        // dataId as text, then removes each one by its fnumber. This makes one remote call per
        // attachment. dataId must not be null because toString is called on it.
        DynamicObject[] dyArray = attachServiceHelper.query("fbilltype,FInterID,fnumber", filters);
        //无附件直接跳过
        if (dyArray != null && dyArray.length > 0) {
            for (DynamicObject dynamicObject : dyArray) {
                invokeRemoveAttachment(formId, dataId, dynamicObject.getString("fnumber"));
            }
        }
    }

    /**
     * 服务调用结果是否成功
     *
     * @param resultMap resultMap
     * @return boolean
     */
    public static boolean isSuccess(Map<String, Object> resultMap) {
        // Only a Boolean TRUE under "success" counts. A null map, a missing key or the string
        // "true" all give false.
        return resultMap != null && Boolean.TRUE.equals(resultMap.get("success"));
    }

    /**
     * 处理规则引擎输出 对外提供
     *
     * @param view
     * @param erFileId
     * @param listFormId
     * @param type
     * @param rpcType
     */
    public Map<String, Object> wrapHandleRuleEngine(IFormView view, long erFileId, String listFormId,
                                                    String type, boolean rpcType) {
        // In RPC mode a fresh map collects the outcome, and erFileId comes from the argument.
        // Otherwise the view must be an IListView, the focused row's key replaces erFileId, rpcMap
        // stays null, buildFail and buildSuccess do nothing, and null is returned.
        Map<String, Object> rpcMap = null;
        if (rpcType) {
            rpcMap = new HashMap<>(16);
        } else {
            IListView listview = (IListView) view;
            erFileId = (long) listview.getFocusRowPkId();
        }
        HRBaseServiceHelper erFileHelper = new HRBaseServiceHelper("hspm_ermanfile");
        DynamicObject erFileDy = erFileHelper.loadSingle(erFileId);
        handleRuleEngine(view, erFileId, erFileDy, listFormId, type, rpcMap, rpcType);
        return rpcMap;
    }

    /**
     * 处理规则引擎输出
     *
     * @param view
     * @param erFileId
     * @param erFileDy
     * @param relFormId
     * @param type
     * @param rpcMap    可以为空 该值有值证明为RPC调用
     * @return {@link Tuple}&lt;{@link Boolean}, {@link Long}&gt;
     */
    public Tuple<Boolean, Long> handleRuleEngine(IFormView view, long erFileId,
                                                 DynamicObject erFileDy, String relFormId, String type,
                                                 Map<String, Object> rpcMap, boolean rpcType) {
        // PC is the default scene; only the employee-mobile client type switches to the mobile
        // scene.
        String sceneName = "ermanfile_pc_scene";
        if (ClientTypeEnum.EMPLOYEE_MOBILE.getCode().equals(type)) {
            sceneName = "ermanfile_mobile_scene";
        }
        Map<String, Object> responseMap = invokeRuleEngine(erFileDy, relFormId, sceneName);
        // An empty map means invokeRuleEngine caught an exception. Any responseCode other than the
        // string "200" also counts as failure. Both cases report the error to the view and to
        // rpcMap and return (false, 0).
        if (responseMap.size() == 0 || !"200".equals(responseMap.get("responseCode"))) {
            String errorMsg = (String) responseMap.get("errorMsg");
            logger.info(MessageFormat.format("ERManFileCnfError==={0}", errorMsg));

            String errorInfo = ResManager.loadKDString("业务规则匹配失败，请刷新页面重试或联系管理员。",
                "AttacheHandlerService_12", "hr-hspm-business");
            if (view != null) {
                view.showErrorNotification(errorInfo);
            }
            buildFail(rpcMap, errorInfo);

            return Tuple.create(Boolean.FALSE, 0L);
        }
        // item2 is the chosen multiview config id, or 0 for none. item1 is true for a roster,
        // rule-match or fallback "1010_S" choice, and false for a policy's default result.
        // showFileDetailPage turns item1 into the "defaultrule" param.
        Tuple<Boolean, Long> cnfTup = getInstance().getCnfId(responseMap, relFormId, type);
        logger.info(MessageFormat.format("ERManFileCnfNumber==={0}==={1}==={2}", cnfTup.item2, type, view));
        // 如果配置编码为空 直接提示
        if (cnfTup.item2 == 0) {
            String errorInfo =   ResManager.loadKDString("调用规则引擎返回的配置编码为空。", "AttacheHandlerService_13", "hr-hspm-business");
            if (view != null) {
                view.showErrorNotification(errorInfo);
            }
            buildFail(rpcMap, errorInfo);
            return cnfTup;
        }
        // 编码启用校验 未找到配置方案编码直接提示
        boolean flag = queryCfgInfo(view, cnfTup, rpcMap);
        if (flag) {
            return cnfTup;
        }
        if (ClientTypeEnum.PC.getCode().equals(type)) {
            // 此逻辑为RPC调用时 报错只返回 不打开档案详情页
            if (rpcType || !"hspm_infoapproval".equals(view.getEntityId())) {
                // 打开规则引擎返回的表单
                showFileDetailPage(erFileId, cnfTup, erFileDy, view, rpcMap, rpcType, relFormId);
            }
        }
        // 异步记录档案与配置方案的关联
        syncHandler(cnfTup.item2, erFileId);
        return cnfTup;
    }

    /**
     * Uses the lowercase "errormsg" key, unlike closeView, which reads "message".
     */
    private void buildFail(Map<String, Object> rpcMap, String errorInfo) {
        if (rpcMap == null) {
            return;
        }
        rpcMap.put("success", false);
        rpcMap.put("errormsg", errorInfo);
        rpcMap.put("data", null);
    }

    private void buildSuccess(Map<String, Object> rpcMap, Object data) {
        if (rpcMap == null) {
            return;
        }
        rpcMap.put("success", true);
        rpcMap.put("errormsg", null);
        rpcMap.put("data", data);
    }

    /**
     * 查询配置方案信息
     *
     * @param view      查看
     * @param cnfTup    cnf tup
     * @param rpcMap    RPC返回结果
     */
    private boolean queryCfgInfo(IFormView view, Tuple<Boolean, Long> cnfTup, Map<String, Object> rpcMap) {
        // Looks the config up by id. Only an enable value of "1" counts as enabled; any other
        // value, including an empty one, is reported as disabled.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(
            "hspm_multiviewconfig");
        QFilter qFilter = new QFilter("id", QCP.equals, cnfTup.item2);
        DynamicObject queryDy = hrBaseServiceHelper.queryOne("number,enable,id",
            new QFilter[]{qFilter});
        if (queryDy == null) {
            String errorInfo = ResManager.loadKDString("调用规则引擎返回的配置编码未找到对应配置方案。" , "AttacheHandlerService_14" , "hr-hspm-business");
            if (view != null) {
                view.showErrorNotification(errorInfo);
            }
            buildFail(rpcMap, errorInfo);

            return true;
        }
        if (!"1".equals(queryDy.getString("enable"))) {
            String errorInfo = ResManager.loadKDString("调用规则引擎返回的配置编码未找到启用的配置方案。", "AttacheHandlerService_15", "hr-hspm-business");
            if (view != null) {
                view.showErrorNotification(errorInfo);
            }
            buildFail(rpcMap, errorInfo);
            return true;
        }
        return false;
    }

    /**
     * 同步处理 记录关联方案
     *
     * @param cnfId
     * @param erFileId
     */
    private void syncHandler(long cnfId, long erFileId) {
        // Keeps at most one hspm_relatedconfig row per config, so the row ends up pointing at the
        // last file opened with it. An existing row for the same file is left untouched. A row for
        // another file is repointed, and if no row exists a new one is created.
        THREAD＿POOL.execute(() -> {
            HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(
                "hspm_relatedconfig");
            // 查找对应的配置方案
            DynamicObject dynamicObject = baseServiceHelper.queryOne(
                "id,ermanfile,config",
                new QFilter[]{new QFilter("config", QCP.equals, cnfId)});
            if (!HRObjectUtils.isEmpty(dynamicObject)) {
                if (erFileId == dynamicObject.getLong("ermanfile.id")) {
                    return;
                }
                dynamicObject.set("ermanfile", erFileId);
                baseServiceHelper.updateOne(dynamicObject);
            } else {
                DynamicObject newDy = baseServiceHelper.generateEmptyDynamicObject();
                newDy.set("ermanfile", erFileId);
                newDy.set("config", cnfId);
                baseServiceHelper.saveOne(newDy);
            }
        });
    }


    /**
     * 展示档案详情页
     *
     * @param erFileId ER档案 id
     * @param cnfTup   cnf tup
     * @param erFileDy er档案dy
     * @param view     查看
     * @param rpcType
     */
    private void showFileDetailPage(long erFileId, Tuple<Boolean, Long> cnfTup, DynamicObject erFileDy
        , IFormView view, Map<String, Object> rpcMap, boolean rpcType, String relFormId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        try {
            Boolean getRule = cnfTup.item1;
            Long cnfId = cnfTup.item2;
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // A list caller's own bill form id replaces relFormId. The form opened is that id plus
            // "dv": for relFormId "hspm_ermanfile" it would be "hspm_ermanfiledv".
            if (!rpcType) {
                relFormId = ((ListShowParameter) view.getFormShowParameter()).getBillFormId();
            }
            formShowParameter.setFormId(relFormId + "dv");
            // The file's related record ids are passed so the detail page can load the employee,
            // person and relation records.
            formShowParameter.setCustomParam("employee", erFileDy.getLong("employee.id"));
            formShowParameter.setCustomParam("person", erFileDy.getLong("person.id"));
            formShowParameter.setCustomParam("depemp", erFileDy.getLong("depemp.id"));
            formShowParameter.setCustomParam("empentrel", erFileDy.getLong("empentrel.id"));
            formShowParameter.setCustomParam("cmpemp", erFileDy.getLong("cmpemp.id"));
            formShowParameter.setCustomParam("empposrel", erFileDy.getLong("empposrel.id"));

            formShowParameter.setCustomParam("name", erFileDy.getString("name"));
            formShowParameter.setCustomParam("businessstatus", erFileDy.getString("businessstatus"));
            formShowParameter.setCustomParam("cnfid", cnfId);
            // "defaultrule" is set only when getCnfId's flag is true; otherwise the param is null.
            formShowParameter.setCustomParam("defaultrule", getRule ? "defaultrule" : null);


            // adminorgid stays 0 when the department relation has no admin org.
            DynamicObject depDy = erFileDy.getDynamicObject("depemp.adminorg");
            long adminOrgId = 0L;
            if (depDy != null) {
                adminOrgId = depDy.getLong("id");
            }
            formShowParameter.setCustomParam("adminorgid", adminOrgId);
            // The file type name is passed in the current locale's text, and only when the type
            // has a name.
            OrmLocaleValue typeName = (OrmLocaleValue) erFileDy.get("filetype.name");
            if (typeName != null) {
                formShowParameter.setCustomParam("filetype", typeName.getLocaleValue());
            }
            formShowParameter.setCustomParam("filetypenumber", erFileDy.get("filetype.number"));
            formShowParameter.setCustomParam("erfileid", erFileId);
            if (rpcType) {
                buildSuccess(rpcMap, formShowParameter);
            } else {
                // The page id joins the list page id, "hspm" and the file id, for example
                // "p1_hspm_42". The same file opened from the same list page therefore always gets
                // the same page id.
                formShowParameter.setPageId(
                    view.getPageId() + "_" + "hspm" + "_" + erFileId);
                view.showForm(formShowParameter);
            }

        } catch (Exception exc) {
            // 捕捉KDException
            logger.error("showFilePageDetailError", exc);
            // A KDException gets the "detail page does not exist" message; any other exception
            // gets the generic program-error message. Both go to the view if there is one and to
            // rpcMap.
            if (exc instanceof KDException) {
                String errorInfo = ResManager.loadKDString("档案详情页不存在，请联系管理员。", "AttacheHandlerService_16", "hr-hspm-business");
                if (view != null) {
                    view.showErrorNotification(errorInfo);
                }
                buildFail(rpcMap, errorInfo);
                return;
            }
            String errorInfo = ResManager.loadKDString("程序异常，请联系管理员。", "AttacheHandlerService_17", "hr-hspm-business");
            if (view != null) {
                view.showErrorNotification(errorInfo);
            }
            buildFail(rpcMap, errorInfo);
        }
    }

    /**
     * 调用规则引擎服务入参
     *
     * @param erFileDy
     * @param source
     * @return
     */
    public Map<String, Object> invokeRuleEngine(DynamicObject erFileDy, String source,
                                                String sceneNumber) {
        // The request carries "bizApp", "sceneNumber", an optional "buNumber" taken from the
        // file's org number, and "inputParams".
        Map<String, Object> requestMap = new HashMap<>(16);
        requestMap.put("bizApp", "hspm");
        requestMap.put("sceneNumber", sceneNumber);
        // 组织传参
        DynamicObject dynamicObject = erFileDy.getDynamicObject("org");
        if (dynamicObject != null) {
            requestMap.put("buNumber", dynamicObject.getString("number"));
            LOGGER.info(MessageFormat.format("invokeRuleEngineOrg==={0}", dynamicObject.getString("number")));
        } else {
            // 只是测试打印即可
            logger.info("invokeRuleEngineOrgEmpty");
        }
        Map<String, Object> inputParams = new HashMap<>(16);
        // inputParams goes into the request before it is filled. It is the same map object, so the
        // entries added below are part of what is sent.
        requestMap.put("inputParams", inputParams);
        Map<String, Object> responseMap = new HashMap<>(16);
        try {
            DynamicObject depEmp = null;
            DynamicObject empentrelDy = null;
            depEmp = erFileDy.getDynamicObject("depemp");
            empentrelDy = erFileDy.getDynamicObject("empentrel");
            // 数据源为hspmmobile时不传入档案
            if (!"hspmmobile".equals(source)) {
                inputParams.put("ermanfile", erFileDy);
            }
            inputParams.put("depemp", depEmp);
            inputParams.put("empentrel", empentrelDy);
            // 根据cmpid 获取 hrpi_managingscope 干部管理信息
            long cmpId = erFileDy.getLong("cmpemp.id");
            DynamicObject cmpemp = getDynamicInfo("hrpi_managingscope", cmpId, "cmpemp");
            inputParams.put("managingscope", cmpemp);
            long employId = erFileDy.getLong("employee.id");
            //获取人事异动任职经历，用于传递给规则
            DynamicObject jobRel = getDynamicInfo("hrpi_empjobrel", employId, "employee");
            inputParams.put("empjobrel", jobRel);
            // 规则引擎调用入参多 不方便查询打印出日志
            printInputLog(erFileDy, depEmp, empentrelDy, cmpemp, jobRel);
            // If this throws, responseMap stays the empty map created above, and handleRuleEngine
            // treats that as a failed match.
            responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm",
                "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});

        } catch (Exception exc) {
            LOGGER.error("ERManFileListPluginInvokeRuleEngineFail", exc);
            LOGGER.error("ERManFileListPluginInvokeRuleEngineFailMessage", responseMap);
        }
        LOGGER.info(MessageFormat.format("ERManFileListPluginInvokeRuleEngineResult==={0}==={1}==={2}", responseMap, requestMap.get("buNumber"), source));
        return responseMap;
    }

    /**
     * Writes the ids of all rule inputs to the log, with 0 for any that are null.
     */
    private void printInputLog(DynamicObject erFileDy, DynamicObject depEmp, DynamicObject empentrelDy, DynamicObject cmpemp, DynamicObject jobRel) {
        long fileId = getOkId(erFileDy);
        long depId = getOkId(depEmp);
        long eId = getOkId(empentrelDy);
        long cId = getOkId(cmpemp);
        long jobId = getOkId(jobRel);
        String number = null;
        // empnumber属性可能不存在
        if (empentrelDy != null && empentrelDy.getDataEntityType().getProperties().containsKey("empnumber")) {
            number = empentrelDy.getString("empnumber");
        }
        LOGGER.info(MessageFormat.format("ERManFileListPluginInvokeRuleEngineParams==={0}=={1}==={2}=={3}==={4}==={5}",
                fileId, depId, eId, cId, jobId, number));
    }

    /**
     * Returns 0 for a null object so the log line never fails on a missing input.
     */
    private long getOkId(DynamicObject erFileDy) {
        long erMainId = 0L;
        if (erFileDy != null) {
            erMainId = erFileDy.getLong("id");
        }
        return erMainId;
    }

    /**
     * 根据实体获取关联动态对象
     *
     * @return DynamicObject
     */
    private DynamicObject getDynamicInfo(String entityName, Long filterId, String filterField) {
        // Comparing the Long with 0L unboxes it, so filterId must not be null. A zero id returns
        // null at once, with no query.
        if (filterId == 0L) {
            return null;
        }
        LOGGER.info(MessageFormat.format("ERManFileListGetDynamicInfo==={0}", filterId));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        QFilter qFilter = new QFilter(filterField, QCP.equals, filterId);
        QFilter cuFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        QFilter[] qFilters = {qFilter, cuFilter};
        return serviceHelper.loadDynamicObject(qFilters);
    }


    /**
     * 调用规则引擎服务入参
     *
     * @param nonProp
     * @param erFileDy
     * @param collegeCountry
     * @param sceneNumber
     * @return
     */
    public Map<String, Object> invokeCollegeCountryRuleEngine(DynamicObject nonProp,
                                                              DynamicObject erFileDy, DynamicObject collegeCountry, String sceneNumber) {
        // Same request shape as invokeRuleEngine, with inputs "country" (the nationality of
        // nonProp) and "schoolarea". A null erFileDy simply leaves out buNumber, and a null
        // nonProp leaves out country.
        Map<String, Object> requestMap = new HashMap<>(16);
        requestMap.put("bizApp", "hspm");
        requestMap.put("sceneNumber", sceneNumber);
        // 组织传参
        if (erFileDy != null) {
            DynamicObject dynamicObject = erFileDy.getDynamicObject("org");
            if (dynamicObject != null) {
                requestMap.put("buNumber", dynamicObject.getString("number"));
            } else {
                // 只是测试打印即可
                logger.info("expInvokeRuleEngineOrgEmpty");
            }
        }

        // Exceptions from the remote call are logged and leave responseMap empty, so callers
        // receive an empty map instead of an exception.
        Map<String, Object> inputParams = new HashMap<>(16);
        requestMap.put("inputParams", inputParams);
        Map<String, Object> responseMap = new HashMap<>(16);
        try {
            if (nonProp != null) {
                DynamicObject country = nonProp.getDynamicObject("nationality");
                inputParams.put("country", country);
            }
            inputParams.put("schoolarea", collegeCountry);
            LOGGER.info(MessageFormat.format("EducationEdit==={0}", requestMap));
            responseMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("brm",
                "IBRMRuleService", "callRuleEngine", new Object[]{requestMap});
        } catch (Exception exc) {
            LOGGER.error("EducationEditFail--{0}", exc);
            LOGGER.error("EducationEditFailMsg--{0}", responseMap);
        }
        LOGGER.info(MessageFormat.format("EducationEditResult==={0}", responseMap));
        return responseMap;
    }


    /**
     * Picks a config id in this order. First, if the scene has no policies, the "1010_S" config
     * for this client type is used, giving (true, id) or (false, 0). Otherwise, policy by policy:
     * a roster result gives (true, id). A policy with no rules uses its default results and gives
     * (false, id). Otherwise the first matching rule gives (true, id). If nothing matches
     * anywhere, the result is (false, 0).
     */
    public Tuple<Boolean, Long> getCnfId(Map<String, Object> responseMap, String relFormId, String type) {
        // 字段结构返回值
        SceneResult sceneResult = RuleEngineResponseUtils.transferToSceneResult(responseMap);
        List<PolicyResult> policyResults = sceneResult.getPolicyResults();
        // 没有配置规则 获取默认的配置
        if (policyResults.size() == 0) {
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(
                "hspm_multiviewconfig");
            // The fallback config's employee flag is "0" for the PC client and "1" for every other
            // type.
            String mobileType = "1";
            if (ClientTypeEnum.PC.getCode().equals(type)) {
                mobileType = "0";
            }
            QFilter qFilter = new QFilter("number", QCP.equals, "1010_S");
            QFilter sFilter = new QFilter("employee", QCP.equals, mobileType);
            DynamicObject dynamicObject = hrBaseServiceHelper.queryOne("id",
                new QFilter[]{qFilter, sFilter});
            logger.info("ERManCnfIdByDefault");
            if (dynamicObject != null) {
                return Tuple.create(Boolean.TRUE, dynamicObject.getLong("id"));
            }
            return Tuple.create(Boolean.FALSE, 0L);
        }
        for (PolicyResult policyResult : policyResults) {
            Map<String, Object> rosterResults = policyResult.getRosterResults();
            if (rosterResults != null && rosterResults.size() > 0) {
                DynamicObject dynamicObject = (DynamicObject) rosterResults.get("result");
                if (dynamicObject != null) {
                    return Tuple.create(Boolean.TRUE, dynamicObject.getLong("id"));
                }
            }

            List<RuleResult> ruleResults = policyResult.getRuleResults();
            if (ruleResults == null || ruleResults.size() == 0) {
                // A policy's default results are used only when it has no rules at all. A policy
                // whose rules all fail to match does not fall back to its defaults; the loop moves
                // on to the next policy.
                long cnfId = handlerRule(policyResult.getDefaultResults());
                if (cnfId != 0) {
                    return Tuple.create(Boolean.FALSE, cnfId);
                }
                continue;
            }
            for (RuleResult ruleResult : ruleResults) {
                long cnfId = handlerRule(ruleResult.getMatchResults());
                if (cnfId != 0) {
                    return Tuple.create(Boolean.TRUE, cnfId);
                }
            }
        }
        return Tuple.create(Boolean.FALSE, 0L);
    }


    /**
     * 处理基础规则方案值
     *
     * @param matchResults
     * @return
     */
    private long handlerRule(Map<String, Object> matchResults) {
        // Returns the id of the config object under "result", or 0 when the map is null, empty or
        // has none; 0 is the caller's "no match" value.
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper(
            "hspm_multiviewconfig");
        DynamicObject dynamicObject = baseServiceHelper.generateEmptyDynamicObject();
        if (matchResults != null && matchResults.size() > 0) {
            dynamicObject = (DynamicObject) matchResults.get("result");
            if (dynamicObject != null) {
                return dynamicObject.getLong("id");
            }
        }
        return 0L;
    }

    /**
     * 设置主页样式
     *
     * @param view
     */
    public void setMainPageStyle(IFormView view) {
        // judgeIsMain is true only when the custom param "type" equals "mainentry".
        boolean main = getInstance()
            .judgeIsMain(view.getFormShowParameter());
        // 如果是主页卡片 设置样式
        if (main) {
            // Main cards must carry a "params" custom param; toString on a missing value would
            // throw.
            Map params = SerializationUtils.fromJsonString(
                view.getFormShowParameter().getCustomParams().get("params").toString(),
                Map.class);
            String pageName = (String) params.get("groupname");

            // On a main card, totalpanel becomes collapsible with the group name as its title,
            // flexpanelap2 gets a -34px top margin, the top and bottom panels are hidden, and the
            // edit control is set to 70px wide under the zh_CN key.
            Map<String, Object> mapCal = new HashMap<>(16);
            Map<String, Object> mapCal2 = new HashMap<>(16);
            mapCal.put("collapsible", true);
            mapCal.put("text", new LocaleString(pageName));
            Map<String, Object> style = new HashMap<>();
            Map<String, Object> margin = new HashMap<>();
            margin.put("t", "-34px");
            style.put("m", margin);
            mapCal2.put("s", style);
            view.updateControlMetadata("totalpanel", mapCal);
            view.updateControlMetadata("flexpanelap2", mapCal2);
            view.setVisible(Boolean.FALSE, new String[]{"topflexpanelap", "botflexpanelap"});
            Map<String, Object> map = new HashMap<>(16);
            Map<String, Object> map1 = new HashMap<>(16);
            map1.put("zh_CN", "70px");
            map.put("w", map1);
            view.updateControlMetadata("edit", map);
        } else {
            // On any other card, the left panel is hidden, edit and save get white text on the
            // theme colour, and cancel gets dark text.
            view.setVisible(Boolean.FALSE, new String[]{"leftflexpanelap"});
            Map<String, Object> map1 = new HashMap<>(16);
            map1.put("btns", "1");
            map1.put("fc", "#ffffff");
            map1.put("bc", "themeColor");
            view.updateControlMetadata("edit", map1);
            view.updateControlMetadata("btnsave", map1);
            Map<String, Object> mapCal = new HashMap<>(16);
            mapCal.put("fc", "#212121");
            mapCal.put("btns", "1");
            view.updateControlMetadata("btncancel", mapCal);
        }
    }


    /**
     * 注册按钮
     *
     * @param view
     */
    public void commonBtnReg(IFormView view, HRDataBaseEdit thisObj) {
        // The form must contain the controls edit, btnsave and btncancel. The plugin passed in
        // receives clicks from all three.
        Button button = view.getControl("edit");
        Button btnsave = view.getControl("btnsave");
        Button btncancel = view.getControl("btncancel");
        button.addClickListener(thisObj);
        btnsave.addClickListener(thisObj);
        btncancel.addClickListener(thisObj);
    }

    /**
     * 校验是否有接口API直接调用恶意攻击
     *
     * @param view
     * @param model
     * @param drawFormFields
     * @param ignoreField
     * @param acrossEntity
     * @return
     */
    public String checkIllegalInput(IFormView view, IDataModel model,
                                    List<DrawFormFieldDto> drawFormFields, Set<String> ignoreField, String acrossEntity) {
        // Returns all problems joined into one string; an empty string means the input passed.
        // Null means an exception stopped the check, which callers must tell apart from "".
        StringBuilder error = new StringBuilder();
        try {
            // Names of complex properties (references and entries) are collected so the generic
            // required check in chooseDiffType can skip them; checkBaseData handles required
            // references on its own.
            List<IComplexProperty> complexProperties = model.getDataEntity().getDataEntityType()
                .getProperties()
                .getComplexProperties(false);
            Set<String> complexSet = complexProperties.stream().map(IMetadata::getName)
                .collect(Collectors.toSet());
            for (DrawFormFieldDto drawFormFieldDto : drawFormFields) {
                String field = drawFormFieldDto.getField();
                // ignoreField is matched against the raw field key, which may carry an "entity-"
                // prefix.
                if (ignoreField.contains(field)) {
                    continue;
                }
                chooseDiffType(view, model, error, complexSet, drawFormFieldDto, acrossEntity);
            }
            LOGGER.info(MessageFormat.format("checkIllegalInputErrorMessage==={0}", error));
        } catch (Exception exc) {
            LOGGER.error("checkIllegalInputException", exc);
            return null;
        }
        return error.toString();
    }


    /**
     * 按字段类型校验页面值
     */
    private void chooseDiffType(IFormView view, IDataModel model, StringBuilder error,
                                Set<String> complexSet, DrawFormFieldDto drawFormFieldDto, String acrossEntity) {
        String field = drawFormFieldDto.getField();
        boolean mustInput = drawFormFieldDto.isMustInput();
        String maxSize = drawFormFieldDto.getMaxSize();
        String name = drawFormFieldDto.getName();
        String className = drawFormFieldDto.getClassSimpleName();
        // emptyTip is appended whenever a required value is found empty, for attachment fields and
        // for ordinary fields alike.
        String emptyTip = String.format(
            ResManager.loadKDString("请上传附件。", "AttacheHandlerService_3", "hr-hspm-business"),
            name);
        // Attachment fields are read from the page cache key "attachmentpanelap_std" instead of
        // the model. They get only the required check: an empty cache entry or an empty parsed
        // list fails when the field is required. No type check follows.
        if ("AttachmentProp".equals(className)) {
            String attachJsonString = view.getPageCache().get("attachmentpanelap_std");
            // 必填且为空
            if (HRStringUtils.isEmpty(attachJsonString) && mustInput) {
                error.append(emptyTip);
                return;
            }
            // 不必填，为空
            if (HRStringUtils.isEmpty(attachJsonString)) {
                return;
            }
            List<Map<String, Object>> attachments = (List<Map<String, Object>>) SerializationUtils.fromJsonString(
                attachJsonString, List.class);
            if ((attachments == null || attachments.size() == 0) && mustInput) {
                error.append(emptyTip);
                return;
            }
            return;
        }
        Object pageValue = model.getValue(field);
        // The required check runs before the type switch, so a required text field holding "" gets
        // the tip and then still goes through checkText.
        if (mustInput && !complexSet.contains(field)) {
            boolean emptyValue = CommonUtil.objIsEmpty(pageValue);
            if (emptyValue) {
                error.append(emptyTip);
            }
        }
        // className is the property's simple class name. Classes not listed get only the required
        // check above.
        switch (className) {
            case "BasedataProp":
            case "CityProp":
            case "CurrencyProp":
            case "AdminDivisionProp":
            case "OrgProp":
            case "AddressProp":
                checkBaseData(error, name, pageValue, model, field, mustInput);
                break;
            case "DecimalProp":
            case "IntegerProp":
            case "BigIntProp":
                checkDigit(error, name, className, pageValue, mustInput);
                break;
            case "TextProp":
            case "TextAreaProp":
            case "I18nNameProp":
                checkText(error, drawFormFieldDto, pageValue, acrossEntity);
                break;
            case "MuliLangTextProp":
                // The value is cast without a null check, so it must be a non-null OrmLocaleValue.
                // Its length in the current locale is compared with maxSize: with maxSize "50", a
                // 51-character value fails.
                OrmLocaleValue localValue = (OrmLocaleValue) pageValue;
                if (!localValue.isEmpty() && HRStringUtils.isNotEmpty(maxSize) &&
                    localValue.getLocaleValue().length() > Integer.parseInt(maxSize)) {
                    error.append(String.format(
                        ResManager.loadKDString("字段“%1$s”输入长度超出限定范围[0，%2$s]", "AttacheHandlerService_4", "hr-hspm-business"),
                        name, maxSize));
                }
                break;
            case "BooleanProp":
                // A null value passes; any non-null value that is not a Boolean is rejected.
                if (pageValue != null) {
                    if ((pageValue instanceof Boolean)) {
                        return;
                    }
                    error.append(String.format(
                        ResManager.loadKDString("%s值为非法开关控件字符。", "AttacheHandlerService_5", "hr-hspm-business"),
                        name));
                }
                break;
            case "ComboProp":
                checkCombo(error, drawFormFieldDto, field, name, pageValue);
                break;
            case "DateProp":
                checkDate(view, error, field, name, pageValue);
                break;
            default:
                break;
        }
    }

    /**
     * 就字段做参照值校验
     *
     * @param error
     * @param drawFormFieldDto
     * @param pageValue
     * @param acrossEntity
     */
    private void checkText(StringBuilder error, DrawFormFieldDto drawFormFieldDto, Object pageValue,
                           String acrossEntity) {
        String field = drawFormFieldDto.getField();
        String maxSize = drawFormFieldDto.getMaxSize();
        String name = drawFormFieldDto.getName();
        String className = drawFormFieldDto.getClassSimpleName();
        // An empty value has length 0. The format checks run only when the length check passed.
        if (HRStringUtils.isNotEmpty(maxSize)
            && Objects.toString(pageValue, "").length() > Integer.parseInt(maxSize)) {
            error.append(String.format(
                ResManager.loadKDString("字段“%1$s”输入长度超出限定范围[0，%2$s]", "AttacheHandlerService_4", "hr-hspm-business"),
                name, maxSize));
        } else if ("TextProp".equals(className)) {
            // The cast requires TextProp values to be Strings. Empty text skips the format checks.
            String pageStr = (String) pageValue;
            if (HRStringUtils.isEmpty(pageStr)) {
                return;
            }
            // Only cross-entity pages strip the prefix. For example, "hrpi_percontact-phone"
            // becomes "phone", so it matches PHONE_FIELD.
            if (HRStringUtils.isNotEmpty(acrossEntity) && field.contains("-")) {
                field = field.substring(field.indexOf('-') + 1);
            }
            if (PHONE_FIELD.contains(field)) {
                boolean phone = StringUtils.isPhoneNumberValid(pageStr);
                if (!phone) {
                    error.append(String.format(
                        ResManager.loadKDString("%s值为非法手机号格式。", "AttacheHandlerService_11", "hr-hspm-business"),
                        name, maxSize));
                }
            } else if (EMAIL_FIELD.contains(field)) {
                boolean email = StringUtils.isEmail(pageStr);
                if (!email) {
                    error.append(String.format(
                        ResManager.loadKDString("%s值为非法邮箱格式。", "AttacheHandlerService_10", "hr-hspm-business"),
                        name, maxSize));
                }
            }
        }
    }

    /**
     * 日期格式校验
     *
     * @param view
     * @param error
     * @param field
     * @param name
     * @param pageValue
     */
    private void checkDate(IFormView view, StringBuilder error, String field, String name, Object pageValue) {
        // A null date passes. A non-Date value is rejected, and so is a Date that cannot be
        // formatted with the pattern of the same-keyed DateEdit control; that control must exist
        // on the view.
        if (pageValue != null) {

            DateEdit dateEdit = view.getControl(field);
            String formatString = dateEdit.getFormatString();
            boolean dataFlag = true;
            try {
                if (!(pageValue instanceof Date)) {
                    dataFlag = false;
                } else {
                    HRDateTimeUtils.format((Date) pageValue, formatString);
                }
            } catch (Exception exc) {
                dataFlag = false;
            }
            if (!dataFlag) {
                error.append(String.format(
                    ResManager.loadKDString("%s值为非法日期控件字符。", "AttacheHandlerService_6", "hr-hspm-business"), name));
            }
        }
    }

    private void checkCombo(StringBuilder error, DrawFormFieldDto drawFormFieldDto, String field, String name,
                            Object pageValue) {
        // Only non-empty String values are checked.
        if (pageValue instanceof String && HRStringUtils.isNotEmpty(String.valueOf(pageValue))) {
            List<ComboItem> comboItem;
            // For dashed keys ("entity-field") the lookup uses the field after the first dash
            // together with the original page id, as checkText does.
            if (field.contains("-")) {
                comboItem = ComboItemUtil.getComboItem(drawFormFieldDto.getOrigPageId(),
                    field.substring(field.indexOf('-') + 1));
            } else {
                comboItem = ComboItemUtil.getComboItem(drawFormFieldDto.getOrigPageId(), field);
            }
            // When no items can be found, the list is null or empty and there is nothing to
            // compare against, so any value passes.
            if (comboItem != null && comboItem.size() > 0) {
                Set<String> comboItemSet = comboItem.stream().map(ComboItem::getValue)
                    .collect(Collectors.toSet());
                // The match is exact against item values. For example, "2" passes only if some
                // item's value is exactly "2".
                if (!comboItemSet.contains(pageValue)) {
                    error.append(String.format(
                        ResManager.loadKDString("%s值为非法下拉框字符。", "AttacheHandlerService_7", "hr-hspm-business"), name));
                }
            }
        }
    }

    /**
     * 判断是否为一个数字
     *
     * @param error     error
     * @param name      名字
     * @param className 类名
     * @param pageValue 页面值
     * @param mustInput 必须输入
     */
    private void checkDigit(StringBuilder error, String name, String className, Object pageValue,
                            boolean mustInput) {
        // The check runs only for required, non-null values, and zero values skip it. A BigDecimal
        // of 0.5 has intValue 0, so it is never checked. A value of the wrong Java type fails the
        // cast; the catch turns that into an "illegal" error.
        boolean numeric = true;
        try {
            if (mustInput && pageValue != null) {
                if ("DecimalProp".equals(className)) {
                    BigDecimal bigDecimal = (BigDecimal) pageValue;
                    if (bigDecimal.intValue() != 0) {
                        numeric = CommonUtil.isDecimal(String.valueOf(pageValue));
                    }
                } else if ("IntegerProp".equals(className)) {
                    Integer intValue = (Integer) pageValue;
                    if (intValue != 0) {
                        numeric = CommonUtil.isNumeric(String.valueOf(intValue));
                    }
                } else if ("BigIntProp".equals(className)) {
                    Long longValue = (Long) pageValue;
                    if (longValue != 0) {
                        numeric = CommonUtil.isNumeric(String.valueOf(longValue));
                    }
                }
            }
        } catch (Exception exc) {
            numeric = false;
            logger.error("checkDigitError", exc);
        }
        if (!numeric) {
            error.append(String.format(
                ResManager.loadKDString("%s值为非法字符。", "AttacheHandlerService_8", "hr-hspm-business"), name));
        }
    }

    /**
     * 基础数据判断 error 错误 name 名称 pageValue 页面值
     *
     * @param error
     * @param name
     * @param pageValue
     * @param model
     * @param field
     * @param mustInput
     */
    private void checkBaseData(StringBuilder error, String name, Object pageValue, IDataModel model,
                               String field, boolean mustInput) {
        // The id comes from a reference object's "id", else from the raw value as text. If both
        // are empty, it comes from the model's "<field>_id" property when that property exists.
        // For example, field "nationality" with a null page value and nationality_id 1010 gives
        // "1010", which passes.
        String baseObjId = null;
        if (pageValue instanceof DynamicObject) {
            DynamicObject pageDy = (DynamicObject) pageValue;
            baseObjId = pageDy.getString("id");
        } else {
            if (pageValue != null) {
                baseObjId = String.valueOf(pageValue);
            }
            // 如果页面值获取为空。则通过字段_id
            if (HRStringUtils.isEmpty(baseObjId) && model.getDataEntityType().getProperties()
                .containsKey(field + "_id")) {
                // The cast requires the "_id" property to hold a non-null Long. A 0 leaves the id
                // empty, so a required field then gets the "cannot be empty" message.
                long value = (long) model.getDataEntity().get(field + "_id");
                if (value != 0) {
                    baseObjId = String.valueOf(value);
                }
            }

        }
        if (HRStringUtils.isNotEmpty(baseObjId)) {
            // Any non-empty id must pass CommonUtil.isNumeric, otherwise the "illegal base data"
            // message is appended.
            boolean numeric = CommonUtil.isNumeric(baseObjId);
            if (!numeric) {
                error.append(String.format(
                    ResManager.loadKDString("%s值为非法基础资料字符。", "AttacheHandlerService_9", "hr-hspm-business"), name));
            }
        } else if (mustInput) {
            error.append(String.format(
                ResManager.loadKDString("%s值不能为空。", "AttacheHandlerService_34", "hr-hspm-business"), name));
        }
    }


    /**
     * 通过英文获取证件照片的中文交互
     *
     * @param imageStr
     * @param displayName
     * @param number      证件类型编码
     * @return
     */
    public Tuple<Boolean, String> getCardCNByEN(String imageStr, String displayName, String number) {
        // Returns (true, label) when a localized label exists for this image side and credential
        // type. The face side always has a label, with a generic default. The reverse side gives
        // (false, null) for the listed types that have no back side. Any other imageStr gives
        // (false, null). number must not be null, because a switch on a null String throws.
        if ("faceimage".equals(imageStr)) {
            String imageName = null;
            switch (number) {
                case "1010_S":
                    imageName = ResManager.loadKDString("人像面", "AttacheHandlerService_21", "hr-hspm-business");
                    break;
                case "1020_S":
                    imageName = ResManager.loadKDString("个人资料页", "AttacheHandlerService_29", "hr-hspm-business");
                    break;
                case "1080_S":
                    imageName = ResManager.loadKDString("内容页", "AttacheHandlerService_30", "hr-hspm-business");
                    break;
                case "1110_S":
                    imageName = ResManager.loadKDString("驾驶证主页", "AttacheHandlerService_31", "hr-hspm-business");
                    break;
                case "1120_S":
                case "1130_S":
                case "1140_S":
                    imageName = ResManager.loadKDString("个人信息面", "AttacheHandlerService_20", "hr-hspm-business");
                    break;
                default:
                    imageName = ResManager.loadKDString("证件正面", "AttacheHandlerService_23", "hr-hspm-business");
                    break;

            }
            return Tuple.create(Boolean.TRUE, imageName);
        } else if ("reverseimage".equals(imageStr)) {
            String imageName = null;
            switch (number) {
                case "1010_S":
                    imageName = ResManager.loadKDString("国徽面", "AttacheHandlerService_22", "hr-hspm-business");
                    break;

                case "1020_S":
                case "1110_S":
                case "1080_S":
                case "1120_S":
                case "1130_S":
                case "1140_S":
                    imageName = null;
                    break;
                default:
                    imageName = ResManager.loadKDString("证件反面", "AttacheHandlerService_24", "hr-hspm-business");
                    break;
            }
            return Tuple.create(HRStringUtils.isNotEmpty(imageName), imageName);
        }
        return Tuple.create(Boolean.FALSE, null);
    }


    /**
     * 保存人员头像信息
     *
     * @param personId
     * @param newValue
     */
    public void saveHeadsCulpture(String personId, Object newValue) {
        // Builds new rows for hrpi_person and hrpi_pernontsprop with the new head image, both in
        // the same map, and saves them in one hrpi call. personId must parse as a long. The
        // reply's "success" must be a non-null Boolean.
        Map<String, DynamicObjectCollection> saveOrUpdateMap = new HashMap<>(16);
        HashSet<Long> updateBoIds = new HashSet<>();
        Map<String, DynamicObjectCollection> attachMap = savePicture("hrpi_person", personId,
            newValue, saveOrUpdateMap, updateBoIds);
        Map<String, DynamicObjectCollection> finalMap = savePicture("hrpi_pernontsprop", personId,
            newValue, attachMap, updateBoIds);
        Map<String, Object> resultMap = invokeSaveOrUpdate(finalMap);
        if ((Boolean) resultMap.get("success")) {
            // After a successful save, the person's name and number are resynced to the system
            // user, and change records are sent under form id "hspm_dynfilehead". When both rows
            // were built, sendHpfsChgSaveOrUpdateRecord sends them together in one combined
            // message.
            getInstance()
                .sendChangeInfoSyncToSysUser(Collections.singletonList(Long.parseLong(personId)));
            getInstance().sendHpfsChgSaveOrUpdateRecord(finalMap, updateBoIds, "hspm_dynfilehead");
        }
    }

    /**
     * 保存图片
     *
     * @param pageNumber
     * @param personId
     * @param newValue
     * @param saveOrUpdateMap
     * @param updateBoIds
     * @return
     */
    private Map<String, DynamicObjectCollection> savePicture(String pageNumber, String personId,
                                                             Object newValue, Map<String, DynamicObjectCollection> saveOrUpdateMap,
                                                             HashSet<Long> updateBoIds) {
        // The person row is loaded by id; the non-time-series row is loaded by its person
        // reference. If the entity has no row, the map comes back unchanged and nothing is queued
        // for it.
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper(pageNumber);
        DynamicObject personDy = null;
        if (HRStringUtils.equals(pageNumber, "hrpi_person")) {
            personDy = personHelper.loadSingle(personId);
        } else if (HRStringUtils.equals(pageNumber, "hrpi_pernontsprop")) {
            personDy = personHelper.loadDynamicObject(
                new QFilter("person", QCP.equals, Long.parseLong(personId)));
        }
        if (personDy == null) {
            return saveOrUpdateMap;
        }
        // The boid is recorded so the change-record step sends an update message, not an insert.
        updateBoIds.add(personDy.getLong("boid"));
        personDy.set("headsculpture", newValue);
        DynamicObject newPersonDy = personHelper.generateEmptyDynamicObject();
        // The loaded row is changed only in memory. The copy, with its id reset to 0, is what goes
        // into the save map.
        HRDynamicObjectUtils.copy(personDy, newPersonDy);
        //保存新创建id 位0
        newPersonDy.set("id", 0);
        DynamicObjectCollection personDys = new DynamicObjectCollection();
        personDys.add(newPersonDy);
        saveOrUpdateMap.put(pageNumber, personDys);
        return saveOrUpdateMap;
    }

    /**
     * Searches only the root's direct children for the key. If none matches, it throws a
     * KDBizException that names the page entity and the missing panel key.
     */
    public static void containFlex(IFormView view, String contentName) {
        FormRoot fr = (FormRoot) view.getRootControl();
        List<Control> items = fr.getItems();
        Optional<Control> opt = items.stream().filter(val -> contentName.equals(val.getKey()))
            .findAny();
        if (!opt.isPresent()) {
            String errorInfo = MessageFormat.format(
                ResManager.loadKDString(
                    "当前页面“{0}”缺少被命名为“{1}”的初始化面板。", "AttacheHandlerService_25",
                    "hr-hspm-business"), view.getEntityId(), contentName);
            throw new KDBizException(errorInfo);
        }
    }


    /**
     * HisimportData
     * @param importtype
     * @param importSaveDys
     * @return
     */
    public Map<String, Object> invokeHisNonLineImportData(String importtype, DynamicObject[] importSaveDys) {
        HisImportBo hisImportBo = new HisImportBo();

        // 导入类型
        hisImportBo.setImportType(importtype);

        // 具体数据
        hisImportBo.setDataEntities(importSaveDys);

        // 调用历史模型数据导入接口
        HisResponse<ImportRespData> importRespDataHisResponse = HisModelController.getInstance()
            .hisNonLineImportData(hisImportBo);

        // The import reply is turned into the usual result map by HisResponseParse.
        return HisResponseParse.parseImportRespData(importRespDataHisResponse);
    }

    /**
     * HispiVersionImport
     * @param attachMap
     * @param eventId
     * @return
     */
    public Map<String, Object> invokeHisImportDataByBatchEventid(Map<String, DynamicObjectCollection> attachMap, long eventId) {
        // An empty or null map returns a failure map without opening a transaction.
        if (null == attachMap || attachMap.isEmpty()) {
            return HisResponseParse.getFail("param is empty.");
        }
        // 开启事务
        TXHandle txHandle = TX.required();
        try {

            //构建参数
            HisVersionParamListBo params = createParams(attachMap, eventId);

            //调用批量版本变更
            HisResponse<BatchVersionChangeRespData> response = HisModelController.getInstance()
                .batchHisVersionChange(params);

            //解析返回结果
            return HisResponseParse.parseBatchVersionChangeRespData(response);
        } catch (Exception exc) {
            LOGGER.error("request error.", exc);
            txHandle.markRollback();
            return HisResponseParse.getFail("request error.");
        } finally {
            //结束事务
            txHandle.close();
        }
    }

    private HisVersionParamListBo createParams(Map<String, DynamicObjectCollection> attachMap, long eventId) {
        HisVersionParamListBo listBo = new HisVersionParamListBo();
        // Versions take effect at once and the whole batch is atomic. All entities share the given
        // event id.
        listBo.setEffImmediately(true);
        listBo.setAtomicTrans(true);
        listBo.setEventId(eventId);

        List<HisVersionParamBo> paramBoList = new ArrayList<>(attachMap.size());
        listBo.setListHisVersionParamBo(paramBoList);

        return handleData(attachMap, listBo, paramBoList);
    }

    /**
     * For each entity, new ids are generated in one batch sized to its rows. A row takes pkIds[i]
     * when it has a positive boid or an id of 0, so a row with boid 0 and id 9 keeps 9, while one
     * with boid 5 and id 9 gets a new id.
     */
    private HisVersionParamListBo handleData(Map<String, DynamicObjectCollection> attachMap, HisVersionParamListBo listBo, List<HisVersionParamBo> paramBoList) {
        for (Iterator<Map.Entry<String, DynamicObjectCollection>> iterator = attachMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, DynamicObjectCollection> dyInfo = iterator.next();
            HisVersionParamBo paramBo = new HisVersionParamBo();
            String entityName = dyInfo.getKey();
            DynamicObjectCollection dyCollection = dyInfo.getValue();

            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
            IDataEntityProperty effectiveProp = dataEntityType.findProperty("bsed");

            long[] pkIds = BusinessUtils.getORMHelper().genLongIds(entityName, dyCollection.size());
            for (int i = 0; i < dyCollection.size(); i++) {
                DynamicObject dyCol = dyCollection.get(i);
                if (dyCol.getLong("boid") > 0 || dyCol.getLong("id") == 0) {
                    dyCol.set("id", pkIds[i]);
                }
                // 存在生效日期字段时设置为当前日期
                if (null != effectiveProp) {
                    // When the entity has a "bsed" property, every row's bsed ends up as the
                    // current time.
                    dyCollection.forEach(dy -> dy.set("bsed", new Date()));
                }
            }
            //设置主业务实体
            setMainBo(listBo, entityName, pkIds);

            paramBo.setEntityNumber(entityName);
            paramBo.setHisDyns(dyCollection.toArray(new DynamicObject[0]));
            paramBoList.add(paramBo);
        }
        listBo.setListHisVersionParamBo(paramBoList);
        return listBo;
    }

    private void setMainBo(HisVersionParamListBo listBo, String entityName, long[] pkIds) {
        // Only the first entity iterated sets the main business object. Its pkIds[0] and entity
        // number win, so the result depends on the iteration order of the map passed in.
        if (null == listBo.getMainBoId() && HRStringUtils.isEmpty(listBo.getMainEntityNumber())) {
            listBo.setMainBoId(pkIds[0]);
            listBo.setMainEntityNumber(entityName);
        }
    }


    /**
     * 设置边距
     */
    public Style setPadding(final FlexPanelAp centerMainAp, String top, String bot, String left,
                            String right) {
        // Only non-empty sides are set. A new Style replaces the panel's whole style, so calling
        // setMargin after setPadding on the same panel keeps only the margin; setMargin and
        // setBorder behave the same way.
        Style style = new Style();
        Padding padding = new Padding();
        if (HRStringUtils.isNotEmpty(left)) {
            padding.setLeft(left);
        }
        if (HRStringUtils.isNotEmpty(top)) {
            padding.setTop(top);
        }
        if (HRStringUtils.isNotEmpty(bot)) {
            padding.setBottom(bot);
        }
        if (HRStringUtils.isNotEmpty(right)) {
            padding.setRight(right);
        }
        style.setPadding(padding);
        centerMainAp.setStyle(style);
        return style;
    }

    public Style setMargin(final FlexPanelAp centerMainAp, String top, String bot, String left,
                           String right) {
        Margin margin = new Margin();
        Style style = new Style();
        if (HRStringUtils.isNotEmpty(bot)) {
            margin.setBottom(bot);
        }
        if (HRStringUtils.isNotEmpty(top)) {
            margin.setTop(top);
        }
        if (HRStringUtils.isNotEmpty(left)) {
            margin.setLeft(left);
        }
        if (HRStringUtils.isNotEmpty(right)) {
            margin.setRight(right);
        }
        style.setMargin(margin);
        centerMainAp.setStyle(style);
        return style;
    }

    /**
     * 设置边框
     */
    public Style setBorder(final FlexPanelAp mainSubAp, String top, String bot, String left, String right) {
        Border border = new Border();
        Style style = new Style();
        if (HRStringUtils.isNotEmpty(top)) {
            border.setTop(top);
        }
        if (HRStringUtils.isNotEmpty(left)) {
            border.setLeft(left);
        }
        if (HRStringUtils.isNotEmpty(bot)) {
            border.setBottom(bot);
        }
        if (HRStringUtils.isNotEmpty(right)) {
            border.setRight(right);
        }
        style.setBorder(border);
        mainSubAp.setStyle(style);
        return style;
    }

    /**
     * 判断是否主页卡片展示
     */
    public boolean judgeIsMain(FormShowParameter formShowParameter) {
        String type = (String) formShowParameter.getCustomParam("type");
        return HRStringUtils.isNotEmpty(type) && "mainentry".equals(type);
    }


    /**
     * 校验点击的pkId是否存在于缓存的单据中
     */
    public boolean checkPkId(IFormView view, Long pKId, String cacheKey) {
        // Returns false when the action is allowed. It returns true after showing an "illegal
        // operation" notice. For cacheKey "formidset", a "pkid" custom param overrides the pKId
        // argument. An id of 0 is always allowed. Otherwise the id must appear in the JSON set
        // cached under cacheKey. Any exception, such as a non-numeric pkid, is logged and treated
        // as illegal.
        try {
            String pkId = (String) view.getFormShowParameter().getCustomParam("pkid");
            if (HRStringUtils.isNotEmpty(pkId) && "formidset".equals(cacheKey)) {
                pKId = Long.parseLong(pkId);
            }
            if (Long.valueOf(0L).equals(pKId)) {
                return false;
            }
            String pkIdCacheStr = view.getPageCache().get(cacheKey);
            Set<Long> pkIdSet = (Set<Long>) SerializationUtils.fromJsonString(pkIdCacheStr,
                Set.class);
            if (pkIdSet != null && pkIdSet.contains(pKId)) {
                return false;
            }
        } catch (Exception esc) {
            logger.error("beforeClickError", esc);
        }
        view.showErrorNotification(ResManager.loadKDString("非法操作当前数据", "AttacheHandlerService_32", "hr-hspm-business"));
        return true;
    }


    /**
     * 发送人员姓名到用户信息表
     */
    public void sendChangeInfoSyncToSysUser(List<Long> personId) {
        // The work runs on the pool. It loads number and name for the given person ids and sends
        // each as an "update" entry to hrpi syncPersonToSysUer. If nothing is found, nothing is
        // sent.
        logger.info("sendChangeInfoSyncToSysUserStart");
        THREAD＿POOL.execute(() -> {
            QFilter qFilter = new QFilter("id", QCP.in, personId);
            DynamicObject[] baseInfo = getBaseInfoList("hrpi_person", new QFilter[]{qFilter},
                "number,name");
            if (baseInfo != null && baseInfo.length > 0) {
                List<Map<String, Object>> userList = new ArrayList<>(10);
                for (DynamicObject dy : baseInfo) {
                    Map<String, Object> temp = new HashMap<>(16);
                    temp.put("number", dy.getString("number"));
                    temp.put("name", dy.getString("name"));
                    temp.put("synctype", "update");
                    userList.add(temp);
                }
                Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
                    "IHRPIPersonService", "syncPersonToSysUer", new Object[]{userList});
                logger.info(MessageFormat.format("entityName,syncPersonToSysUer:[{0}]", result));
            }
        });
    }

    /**
     * 删除时校验是否需要同步，返回需要同步的人员id
     *
     * @param entityName
     * @param dataEntities
     */
    public List<Long> validateSyncFieldsDelChange(String entityName, DynamicObject[] dataEntities) {
        // Collectors.toMap throws on a duplicate id, so dataEntities must have distinct ids.
        return validateSyncFieldsDelChange(entityName,
            Arrays.stream(dataEntities)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("person.id"))));
    }

    /**
     * Must run before the rows are deleted, because it reads them from the database. Only
     * hrpi_percre and hrpi_peraddress can trigger a sync, and only for current-version rows of
     * type 1010 among the given ids. It returns their person ids, which may repeat. Null means no
     * sync is needed or an exception occurred.
     */
    public List<Long> validateSyncFieldsDelChange(String entityName, Map<Long, Long> pkPersonIdMap) {
        try {
            // 如果不属于同步实体 return
            Set<String> setFields = ENTITY_FIELD_MAP.get(entityName);
            if (setFields == null || setFields.size() <= 0) {
                return null;
            }
            Set<Long> longs = pkPersonIdMap.keySet();
            QFilter qFilter = new QFilter("id", QCP.in, longs);
            // 为空不处理
            QFilter typeFilter = null;
            // 删除数据为个人证件、地址且为默认数据需要同步
            if ("hrpi_percre".equals(entityName)) {
                typeFilter = new QFilter("credentialstype", QCP.equals, 1010);
            } else if ("hrpi_peraddress".equals(entityName)) {
                typeFilter = new QFilter("addresstype", QCP.equals, 1010);
            }
            if (typeFilter == null) {
                return null;
            }
            // 只适用最大版本数据
            QFilter statusFilter = new QFilter("iscurrentversion", QCP.equals, "1");
            DynamicObject[] typeDy = getBaseInfoList(entityName,
                new QFilter[]{qFilter, typeFilter, statusFilter}, "id,person");
            // 如果查询结果不为空则需要同步
            if (typeDy != null && typeDy.length > 0) {
                return Arrays.stream(typeDy).map(dy -> dy.getLong("person"))
                    .collect(Collectors.toList());
            }

        } catch (Exception esc) {
            logger.error("validateSyncFieldsDelChange", esc);
        }
        return null;
    }

    /**
     * 修改时校验同步字段是否变化 false表示不需要同步 true需要同步
     *
     * @param entityName
     * @param dataEntities
     * @param personId
     */
    public boolean validateSyncFieldsUpdateChange(String entityName, DynamicObject[] dataEntities,
                                                  long personId) {
        // Wraps the array as a one-entity map and always compares against the database.
        Map<String, DynamicObjectCollection> datas = new HashMap<>(16);
        datas.put(entityName,
            Arrays.stream(dataEntities).collect(Collectors.toCollection(DynamicObjectCollection::new)));
        return validateSyncFieldsUpdateChange(datas, personId, true);

    }

    /**
     * 保存时校验同步字段是否变化
     *
     * @param datas  带比较数据
     * @param validDb true 表示查询数据库数据进行对比
     */
    public boolean validateSyncFieldsUpdateChange(Map<String, DynamicObjectCollection> datas,
                                                  long personId, boolean validDb) {
        // Returns true at the first registered entity whose sync fields differ, and false when
        // none differ or the map is empty. Any exception returns true, so an error errs toward
        // syncing.
        if (datas == null || datas.size() == 0) {
            return false;
        }
        try {
            for (Map.Entry<String, DynamicObjectCollection> tmpMap : datas.entrySet()) {
                String entityName = tmpMap.getKey();
                if (ENTITY_FIELD_MAP.get(entityName) == null) {
                    continue;
                }
                DynamicObjectCollection dys = tmpMap.getValue();
                Set<String> fieldSet = ENTITY_FIELD_MAP.get(entityName);
                // Builds the select list, for example "name,number". Its order follows the
                // HashSet's iteration.
                String fieldStr = CommonUtil.listToString(new ArrayList<>(fieldSet), ',');
                DynamicObject dbDy = null;
                QFilter personIdFilter = new QFilter("person", QCP.equals, personId);
                // Credentials and addresses are compared only with the person's current default
                // record of type 1010; with validDb false there is no database row, and dbDy stays
                // null.
                if ("hrpi_percre".equals(entityName)) {
                    if (validDb) {
                        // 获取数据的默认证件
                        dbDy = getBaseInfo(entityName,
                            new QFilter("credentialstype", QCP.equals, 1010), personIdFilter,
                            fieldStr);
                    }
                    boolean flag = judgeCustomTypeChange(dys, dbDy, "credentialstype.id",
                        fieldSet, validDb);
                    if (flag) {
                        return true;
                    }
                } else if ("hrpi_peraddress".equals(entityName)) {
                    if (validDb) {
                        dbDy = getBaseInfo(entityName,
                            new QFilter("addresstype", QCP.equals, 1010), personIdFilter,
                            fieldStr);
                    }
                    boolean flag = judgeCustomTypeChange(dys, dbDy, "addresstype.id",
                        fieldSet, validDb);
                    if (flag) {
                        return true;
                    }
                } else {
                    // Other entities always query the current row by person, whatever validDb is.
                    dbDy = getBaseInfo(entityName, null, personIdFilter, fieldStr);
                    boolean flag = judgeCustomTypeChange(dys, dbDy, null, fieldSet, validDb);
                    if (flag) {
                        return true;
                    }
                }
            }

        } catch (Exception esc) {
            logger.error("validateSyncFieldsUpdateChange", esc);
            return true;
        }
        return false;

    }


    /**
     * 判断是否修改数据 false不处理 true需要进更新MSG
     */
    private boolean judgeCustomTypeChange(DynamicObjectCollection dys, DynamicObject dbDy,
                                          String field, Set<String> fields, boolean validDb) throws Exception {
        // With a type field and validDb false, any row of type 1010 means true. With a type field,
        // rows of other types are skipped, and a 1010 row with no 1010 row in the database means
        // true. Remaining rows are compared field by field, with dates compared as yyyy-MM-dd. For
        // example, a stored number "A1" against a new "A2" gives true. An empty collection gives
        // true only when a database row exists.
        if (dys != null && dys.size() > 0) {
            for (DynamicObject dy : dys) {
                if (HRStringUtils.isNotEmpty(field) && !validDb) {
                    // 如果修改了默认证件隶属修改
                    if (dy.getLong(field) == 1010L) {
                        return true;
                    }
                }
                if (HRStringUtils.isNotEmpty(field)) {
                    if (dy.getLong(field) != 1010L) {
                        continue;
                    }
                    // 更改之前没有默认证件 则同步
                    if (dbDy == null) {
                        return true;
                    }
                }
                // In the untyped path a null dbDy makes this comparison throw. The caller's catch
                // then returns true.
                for (String validateField : fields) {
                    if (!CommonUtil.customObjectEquals(dy.get(validateField), dbDy.get(validateField),
                        "yyyy-MM-dd")) {
                        return true;
                    }
                }
            }
        } else if (dbDy != null) {
            return true;
        }
        return false;
    }

    /**
     * 查询基础信息
     */
    private DynamicObject getBaseInfo(String entityName, QFilter qFilter, QFilter personIdFilter
        , String fields) {
        // Every query is limited to the current version, and the optional filters are combined
        // with and. queryOne returns only the first matching row.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // 只适用最大版本数据
        QFilter statusFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        if (qFilter != null) {
            statusFilter.and(qFilter);
        }
        if (personIdFilter != null) {
            statusFilter.and(personIdFilter);
        }
        return serviceHelper.queryOne(fields, new QFilter[]{statusFilter});
    }


    /**
     * 查询基础信息
     */
    private DynamicObject[] getBaseInfoList(String entityName, QFilter[] qFilters, String fields) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        return serviceHelper.queryOriginalArray(fields, qFilters);
    }

    /**
     * 发送外系统变更记录（新增或修改）
     *
     * @param attachMap
     * @param updateBoId
     * @param formId     单据类型编码
     */
    public void sendHpfsChgSaveOrUpdateRecord(Map<String, DynamicObjectCollection> attachMap,
                                              Set<Long> updateBoId, String formId) {
        // The work runs on the pool, so attachMap and updateBoId must not be changed after the
        // call.
        logger.info("sendHpfsChgSaveOrUpdateRecordStart");
        THREAD＿POOL.execute(() -> {
            boolean conPerson = false;
            Set<String> entitySet = attachMap.keySet();
            if (!CollectionUtils.isEmpty(entitySet) && entitySet.contains("hrpi_person")
                && entitySet.contains("hrpi_pernontsprop")) {
                conPerson = true;
            }
            for (Map.Entry<String, DynamicObjectCollection> entry : attachMap.entrySet()) {
                String entityName = entry.getKey();
                PersonModelClassificationEnum classification = PersonModelUtil.getClassification(entityName);
                // && binds tighter than ||. An entry is skipped when it is the person or
                // non-time-series entry and both are present, because those two go out together
                // below. An entry is also skipped when it is not PERATTACHED and is none of
                // hrpi_empjobrel, hrpi_person or hrpi_perserlen.
                if (conPerson && ("hrpi_person".equals(entityName) || "hrpi_pernontsprop".equals(entityName)) || ( (PersonModelClassificationEnum.PERATTACHED != classification) && (!"hrpi_empjobrel".equals(entityName)) && (!"hrpi_person".equals(entityName))
                    && !"hrpi_perserlen".equals(entityName))) {
                    continue;
                }
                DynamicObjectCollection value = entry.getValue();
                if (value != null && value.size() > 0) {
                    for (DynamicObject sendDy : value) {
                        long boId = sendDy.getLong("boid");
                        // A row whose boid is in updateBoId gets an update message; any other row,
                        // or every row when the set is null, gets an insert message.
                        if (updateBoId != null && updateBoId.contains(boId)) {
                            HpfsChgexternalrecordQueueHelper.sendHisNonLineUpdateMsg(sendDy
                                , entityName, formId);
                        } else {
                            HpfsChgexternalrecordQueueHelper.sendHisNonLineInsertMsg(sendDy
                                , entityName, formId);
                        }
                    }

                }
            }
            //人员与非时序属性一并发送
            if (conPerson) {
                DynamicObjectCollection dynamicObjects = attachMap.get("hrpi_person");
                DynamicObjectCollection nonDys = attachMap.get("hrpi_pernontsprop");
                if (!CollectionUtils.isEmpty(dynamicObjects)) {
                    Map<String, DynamicObjectCollection> sendMap = new HashMap<>(16);
                    sendMap.put("hrpi_person", dynamicObjects);
                    sendMap.put("hrpi_pernontsprop", nonDys);
                    // The combined message uses the boid of the first person row as the person id.
                    DynamicObject dynamicObject = dynamicObjects.get(0);
                    long personId = dynamicObject.getLong("boid");
                    HpfsChgexternalrecordQueueHelper
                        .createNoPropInsertOrUpdateMsg(personId, sendMap, "hrpi_pernontsprop");
                }
            }
            logger.info("sendHpfsChgSaveOrUpdateRecordEnd");
        });
    }

    /**
     * 发送外系统删除记录
     *
     * @param dyArr      dy 数组
     * @param entityName 实体名称
     */
    public void sendHpfsChgDeleteRecord(DynamicObject[] dyArr, String entityName, String formId) {
        logger.info("sendHpfsChgDeleteRecordStart");
        // Sends one batch delete message for all rows, off the calling thread.
        THREAD＿POOL.execute(() -> {
            HpfsChgexternalrecordQueueHelper.sendBatchHisNonLineDeleteMsg(dyArr, entityName, formId);
            logger.info("sendHpfsChgDeleteRecordEnd");
        });
    }


    /**
     * 调用保存服务
     *
     * @param view
     * @param attachMap
     * @param closeView 关闭视图
     * @param entityName
     * @return {@link Map}&lt;{@link String}, {@link Object}&gt;
     */
    public Map<String, Object> invokeSaveOrUpdate(IFormView view,
                                                  Map<String, DynamicObjectCollection> attachMap, boolean closeView, String entityName,
                                                  String type) {
        // Unchanged rows are filtered out only when the page cache flag "isAttachChanged" and type
        // are both "0". The cross-entity key form is used only when entityName is "across_entity".
        String isAttachChanged = view.getPageCache().get("isAttachChanged");
        if ("0".equals(isAttachChanged) && "0".equals(type)) {
            attachMap = handlerFieldValueChange(view, attachMap, "across_entity".equals(entityName) ? entityName : null);
        }

        Map<String, Object> resultMap = null;
        // Nothing left to save still counts as success. No service is called, and the view closes
        // if requested.
        if (attachMap == null || attachMap.size() == 0) {
            logger.warn("AttachInvokeEmpty=====%s", entityName);
            HashMap<String, Object> retMap = new HashMap<>(16);
            retMap.put("success", Boolean.TRUE);
            if (!closeView) {
                return retMap;
            }
            closeView(view, retMap, view.getParentView());
            return retMap;
        }
        // The result is later passed as updateBoId, which decides between update and insert change
        // messages.
        Set<Long> updateBoId =
            BusinessUtils
                .getUpdateBoIdGenPkId(
                    attachMap, true);
        try {
            Long personId = HRJSONUtils
                .getLongValOfCustomParam(view.getFormShowParameter().getCustomParam("person"));
            //校验是否需要同步
            boolean syncFlag = getInstance()
                .validateSyncFieldsUpdateChange(attachMap, personId, true);
            //维护数据
            logger.info(MessageFormat.format("entityName[{0}] invokeSaveOrUpdate", entityName));
            resultMap = getInstance().invokeSaveOrUpdate(attachMap);
            logger.info(MessageFormat
                .format("entityName[{0}] invokeSaveOrUpdate result:[{1}]", entityName, resultMap));
            // The reply's "success" must be a non-null Boolean, because it is unboxed here.
            if ((Boolean) resultMap.get("success") && syncFlag) {
                getInstance().sendChangeInfoSyncToSysUser(Collections.singletonList(personId));
            }
            // 外部记录事件
            if ((Boolean) resultMap.get("success") && view.getModel().getDataChanged()) {
                String tmpFormId = "dialogpagenumber";
                // 跨实体编辑
                if ("across_entity".equals(entityName)) {
                    tmpFormId = "pagenumber";
                }
                String formId = getInstance().getRealFormId(view, tmpFormId, false);
                getInstance().sendHpfsChgSaveOrUpdateRecord(attachMap, updateBoId, formId);
            }
        } catch (Exception exc) {
            // On an exception the view stays open, and the returned map is null if the save call
            // itself threw.
            logger.error("AttachInvokeSaveException", exc);
            view.showErrorNotification(
                ResManager.loadKDString("保存调用中台服务异常，请联系管理员。", "AbstractFormDrawEdit_3", "hr-hspm-formplugin"));
            return resultMap;
        }
        if (!closeView) {
            return resultMap;
        }
        closeView(view, resultMap, view.getParentView());
        return resultMap;
    }

    /**
     * beforeInvoke
     * 处理字段变更
     *
     * @param attachMap
     * @param view
     * @return
     */
    public Map<String, DynamicObjectCollection> handlerFieldValueChange(IFormView view,
                                                                        Map<String, DynamicObjectCollection> attachMap, String acrossEntity) {
        // Keeps only the rows where at least one editable field differs from the snapshot cached
        // as "<entity>oldDbData", for the fields listed in "<entity>queryFields". Without a
        // snapshot, all rows are kept. An entity with no changed row is dropped from the result.
        // Current values come from the form model's data entity, not from the row.
        Map<String, DynamicObjectCollection> retMap = new HashMap<>(16);
        for (Map.Entry<String, DynamicObjectCollection> entry : attachMap.entrySet()) {
            String tempName = entry.getKey();
            DynamicObjectCollection dynamics = attachMap.get(tempName);
            DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
            IPageCache pageCache = view.getPageCache();
            String content = pageCache.get(tempName + "oldDbData");
            String fields = pageCache.get(tempName + "queryFields");
            // 如果为空保存原来的 内容
            if (HRStringUtils.isEmpty(content) || HRStringUtils.isEmpty(fields)) {
                retMap.put(tempName, dynamics);
            } else {
                Map<String, Object> pageDbData = (Map<String, Object>) SerializationUtils.fromJsonString(content, Map.class);
                List<String> queryFields = (List<String>) SerializationUtils.fromJsonString(fields, List.class);
                DynamicObject dataEntity = view.getModel().getDataEntity();
                for (DynamicObject dynamicObject : dynamics) {
                    DataEntityPropertyCollection properties = dynamicObject.getDataEntityType().getProperties();
                    for (String field : queryFields) {
                        IDataEntityProperty property = properties.get(field);
                        if (property == null) {
                            continue;
                        }
                        String baseName = property.getName();
                        String name = property.getName();
                        boolean readOnly = property.getReadOnly();
                        boolean contKey;
                        // 跨实体编辑
                        if (HRStringUtils.isNotEmpty(acrossEntity)) {
                            contKey = pageDbData.containsKey(tempName + "-" + name);
                            baseName = tempName + "-" + baseName;
                            name = tempName + "-" + name;
                        } else {
                            contKey = pageDbData.containsKey(name);
                        }

                        if (!contKey) {
                            continue;
                        }
                        // 只读不算
                        if (readOnly) {
                            continue;
                        }

                        // Reference fields are compared by their "_id" value instead of the
                        // object.
                        if (DynamicObject.class.equals(property.getPropertyType())) {
                            baseName = baseName + "_id";
                        }
                        // If the comparison throws, sameWord stays false, so the row counts as
                        // changed.
                        boolean sameWord = false;
                        try {
                            sameWord = CommonUtil
                                .customObjectEquals(dataEntity.get(baseName),
                                    pageDbData.get(name), "yyyy-MM-dd");
                        } catch (Exception exc) {
                            logger.error("handlerFieldValueChange===%s===%s",
                                tempName, exc);
                        }
                        // 有差异
                        if (!sameWord) {
                            dynamicObjects.add(dynamicObject);
                            // One difference is enough, so the row is added once and its other
                            // fields are not checked.
                            break;
                        }
                    }
                    logger.info(
                        MessageFormat.format("recordDataChanged==={0}==={1}", tempName, view.getModel().getDataChanged()));
                }
                if (dynamicObjects.size() > 0) {
                    retMap.put(tempName, dynamicObjects);
                }
            }
        }
        return retMap;
    }


    /**
     * 关闭触发的view
     *
     * @param view
     * @param resultMap
     * @param parentView
     */
    public void closeView(IFormView view, Map<String, Object> resultMap, IFormView parentView) {
        // On success the parent view is refreshed, the pending actions are sent to it and this
        // view closes. On failure the text under "message" is shown. "success" must be a non-null
        // Boolean.
        if ((Boolean) resultMap.get("success")) {
            view.getParentView().updateView();
            view.sendFormAction(view.getParentView());
            view.close();
        } else {
            view.showErrorNotification((String) resultMap.get("message"));
        }
    }


    /**
     * 获取真实的单据编码
     *
     * @param view
     * @param dialogPageNumber 弹出页面编号
     * @param viewFlag         提示显示
     * @return {@link String}
     */
    public String getRealFormId(IFormView view, String dialogPageNumber, boolean viewFlag) {
        // Returns null when "params" or the requested key is missing or empty, and shows a notice
        // only when viewFlag is true.
        String tabInfo = (String) view.getFormShowParameter().getCustomParam("params");
        if (HRStringUtils.isEmpty(tabInfo)) {
            logger.info(MessageFormat.format("paramTabInfo===={0}", tabInfo));
            if (viewFlag) {
                view.showErrorNotification(
                    ResManager.loadKDString("数据参数有误", "AbstractCardDrawEdit_10", "hr-hspm-formplugin"));
            }

            return null;
        }
        Map<String, Object> tabMap = (Map<String, Object>) SerializationUtils.fromJsonString(tabInfo,
            Map.class);
        String formId = (String) tabMap.get(dialogPageNumber);
        if (HRStringUtils.isEmpty(formId)) {
            logger.info(MessageFormat.format("paramFormId===={0}", tabInfo));
            if (viewFlag) {
                view.showErrorNotification(
                    ResManager.loadKDString("表单数据有误", "AbstractCardDrawEdit_11", "hr-hspm-formplugin"));
            }
            return null;
        }
        return formId;
    }

    /**
     * 获取档案关联的上级信息和主管信息
     *
     * @param fileId 档案Id
     * @return
     */
    public FileRelationModel getFileRelationInfo(Long fileId) {
        // Only one file id is asked for. If several maps come back, the last one's lists win. An
        // empty result leaves both lists unset.
        FileRelationModel fileRelationModel = new FileRelationModel();
        List<Map<String, Object>> resultList = HSPMServiceFactory.ermanService
            .listErmanFileRelationInfos(Collections.singletonList(fileId));
        for (Map<String, Object> tmpMap : resultList) {
            fileRelationModel.setSuperList((List) tmpMap.get("superiorinfo"));
            fileRelationModel.setDepChargeInfoList((List) tmpMap.get("chargeinfo"));
        }
        return fileRelationModel;
    }

    /**
     * 调用hrpi 人员通用历史服务新增业务数据：data 为 [{hisDyns}]，每项一个实体的新数据
     */
    public Map<String, Object> invokeSaveBatch(Map<String, Object> paramMap) {
        // The returned map can be checked with isSuccess, like the other hrpi calls.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
            "IHRPIPersonGenericService", "saveBatch", new Object[]{paramMap});
    }

    /**
     * 调用hrpi 人员通用历史服务修订历史版本：data 为 [{hisDyns}]，每项一个实体修订后的版本
     */
    public Map<String, Object> invokeReviseVersion(Map<String, Object> paramMap) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
            "IHRPIPersonGenericService", "reviseVersion", new Object[]{paramMap});
    }

    /**
     * 调用hrpi 人员通用历史服务废弃业务对象：data 为 [{entityNumber, boIdList}]
     */
    public Map<String, Object> invokeDiscardBO(Map<String, Object> paramMap) {
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi",
            "IHRPIPersonGenericService", "discardBO", new Object[]{paramMap});
    }
}
