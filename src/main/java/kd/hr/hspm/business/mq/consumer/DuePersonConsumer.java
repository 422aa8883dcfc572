/*
 * Consumes a message that names a business app, a data-subject id type and a list of subject ids,
 * and overwrites personal fields of those subjects with values from privacy rules. It fetches the
 * privacy configurations through a remote service call. Each configuration's rule is resolved to
 * one value by getProcessResult, which caches results by rule id so a shared rule runs once.
 * processPrivacyObjects then merges each configuration's target fields into entityMap, keyed by
 * entity number, person field and person field type. updateByEntity loads and saves the matching
 * rows per key, and finally the subjects are marked completed through a second remote call.
 */
package kd.hr.hspm.business.mq.consumer;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.message.HRMessageConsumer;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.enums.AnonymousTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.privacy.rule.IPrivacyRule;

/**
 * 个人信息主动到期进行脱敏处理
 */
public class DuePersonConsumer extends HRMessageConsumer {
    private static final Log logger = LogFactory.getLog(DuePersonConsumer.class);
    @Override
    protected void consumeMessage(Object message, String messageId, boolean resend, MessageAcker acker) {
        // The body must be a Map holding bizAppId, dataSubjectIdType and dataSubjectIds; any other
        // message type fails this cast.
        Map body = (Map) message;
        String bizAppId = (String) body.get("bizAppId");
        String dataSubjectIdType = (String) body.get("dataSubjectIdType");
        List<Object> dataSubjectIds = (List<Object>) body.get("dataSubjectIds");
        // A missing field stops consumption with an exception before any remote call, so nothing
        // is anonymized or marked completed.
        if (StringUtils.isEmpty(bizAppId) || StringUtils.isEmpty(dataSubjectIdType)
                || CollectionUtils.isEmpty(dataSubjectIds)) {
            logger.error("message is invalid, body:{}, msgId:{}", body.toString(), messageId);
            throw new RuntimeException("message is invalid!");
        }
        // Each returned configuration carries an anonymousid rule and an entityentry collection
        // naming the entity, privacy field and person field to update.
        DynamicObject[] privacyConfigs = (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService",
                "getPrivacyRelation", new Object[] {bizAppId, dataSubjectIdType});
        // Having no configuration is thrown as an error, so the subjects are not marked completed.
        if (privacyConfigs == null || privacyConfigs.length == 0) {
            logger.error("getPrivacyRelation return null, bizAppId:{}, dataSubjectIdType:{}", bizAppId, dataSubjectIdType);
            throw new RuntimeException("getPrivacyRelation return null!");
        }
        // 处理规则结果
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(privacyConfigs.length);
        // 处理脱敏对象
        Map<String, Map<String, Object>> entityMap = Maps.newHashMapWithExpectedSize(privacyConfigs.length);

        for (DynamicObject privacyConfig : privacyConfigs) {
            DynamicObject anonymousRule = privacyConfig.getDynamicObject("anonymousid");
            String anonymousType = anonymousRule.getString("anonymoustype");
            // 自定义暂不实现
            if (AnonymousTypeEnum.CUSTOM.getName().equals(anonymousType)) {
                continue;
            }
            // 获取规则执行结果
            Object result = getProcessResult(resultMap, anonymousRule);
            DynamicObjectCollection privacyObjects = privacyConfig.getDynamicObjectCollection("entityentry");
            if (CollectionUtils.isEmpty(privacyObjects)) {
                continue;
            }
            // 处理待脱敏对象
            processPrivacyObjects(privacyObjects, entityMap, result);
        }
        // 脱敏结果保存
        if (entityMap.size() > 0) {
            updateByEntity(entityMap, dataSubjectIds, dataSubjectIdType);
        }
        Object[] pks = (Object[]) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSPrivacyService",
                "setExecStatueCompletedBatch",
                new Object[] {bizAppId, dataSubjectIdType, dataSubjectIds, new Date()});
        // The returned keys are only compared by count with the subject ids; an empty or differing
        // result is logged and the method still returns normally.
        if (pks == null || pks.length == 0) {
            logger.error("setExecStatueCompleted failed!");
        } else if (pks.length != dataSubjectIds.size()) {
            logger.error("setExecStatueCompleted partial success, pks:{}", Arrays.toString(pks));
        }
    }

    /**
     * 获取脱敏规则执行结果
     */
    private Object getProcessResult(Map<String, Object> resultMap, DynamicObject anonymousRule) {
        String id = anonymousRule.getString("id");
        // containsKey is used instead of a null check, so a rule that returned null is cached and
        // not run again.
        if (resultMap.containsKey(id)) {
            return resultMap.get(id);
        }
        String params = anonymousRule.getString("params");
        String handleClass = anonymousRule.getString("handleclass");
        // handleclass names the IPrivacyRule implementation; it gets the rule's params string and
        // null as second argument.
        IPrivacyRule privacyRule = TypesContainer.createInstance(handleClass);
        Object result = privacyRule.getPrivacyRuleResult(params, null);
        resultMap.put(id, result);
        return result;
    }

    /**
     * 处理待脱敏对象
     */
    private void processPrivacyObjects(DynamicObjectCollection privacyObjects,
                                       Map<String, Map<String, Object>> entityMap,
                                       Object result) {
        for (DynamicObject privacyObject : privacyObjects) {
            DynamicObject entityDy = privacyObject.getDynamicObject("entity");
            String privacyField = privacyObject.getString("privacyfield");
            String personField = privacyObject.getString("personfield");
            String personFieldIdType = privacyObject.getString("personfieldtype");
            // Entries missing the entity or any of the three field names are skipped.
            if (entityDy == null
                    || HRStringUtils.isEmpty(privacyField)
                    || HRStringUtils.isEmpty(personField)
                    || HRStringUtils.isEmpty(personFieldIdType)) {
                continue;
            }
            // For entity number e1, person field pf and type t the key is "e1,pf,t";
            // updateByEntity splits on commas, so none of these values may contain one.
            String key = getMapKey(entityDy.getString("number"), personField, personFieldIdType);
            // getOrDefault does not store the new map, hence the put below; if two configurations
            // target the same field under one key, the later value wins.
            Map<String, Object> fieldMap = entityMap.getOrDefault(key, Maps.newHashMapWithExpectedSize(4));
            fieldMap.put(privacyField, result);
            entityMap.put(key, fieldMap);
        }
    }

    /**
     * 脱敏保存数据
     * @param entityMap 待脱敏对象
     * @param dataSubjectIds 主体id列表
     * @param dataSubjectIdType 主体id类型
     */
    private void updateByEntity(Map<String, Map<String, Object>> entityMap,
                                List<Object> dataSubjectIds,
                                String dataSubjectIdType) {
        logger.info("entityMap:{}",entityMap.toString());
        for (Map.Entry<String, Map<String, Object>> entityEntry : entityMap.entrySet()) {
            // keys[0] is the entity to load, keys[1] the person field filtered on, keys[2] its id
            // type.
            String[] keys = entityEntry.getKey().split(",");
            HRBaseServiceHelper helper = new HRBaseServiceHelper(keys[0]);
            List<Object> ids = idTransformation(dataSubjectIds, dataSubjectIdType, keys[2]);
            QFilter filter = new QFilter(keys[1], "in", ids);
            DynamicObject[] dys = helper.loadDynamicObjectArray(new QFilter[] {filter});
            // Every loaded row gets all field values of this key, then the rows of one entity are
            // saved in a single call.
            for (DynamicObject dy : dys) {
                for (Map.Entry<String, Object> fieldEntry : entityEntry.getValue().entrySet()) {
                    dy.set(fieldEntry.getKey(), fieldEntry.getValue());
                }
            }
            helper.save(dys);
        }
    }

    /**
     * 将主体员工id转为数据对应人员字段的类型
     */
    private List<Object> idTransformation(List<Object> dataSubjectIds,
                                          String dataSubjectIdType,
                                          String personFieldIdType) {
        // todo 待实现，从员工id查询指定类型的数据类型
        return dataSubjectIds;
    }

    private String getMapKey(Object... args) {
        // Locale.ROOT keeps the key independent of the default locale; exactly three arguments are
        // expected for the three placeholders.
        return String.format(Locale.ROOT, "%s,%s,%s", args);
    }
}
