/*
 * Collects entry sort rules from an extension plugin and turns them into one order string per
 * entity for the approval page. treatExtOrderParam first gets the rules through
 * getExtOrderParamFromImpl. If any came back, mergeAndValidateInParam folds rules for the same
 * entity into one DTO and removes fields that the entity's metadata does not declare. Each
 * entity's field/order pairs are then joined into a comma-separated string keyed by entity name.
 * When no plugin supplies rules, the list stays empty and the result is an empty map.
 */
package kd.hr.hspm.business.approval;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.approval.ext.defaultimpl.DefaultApprovalEntryOrderServiceExtend;
import kd.sdk.hr.hspm.formplugin.approval.IApprovalEntryOrderServiceExtend;
import kd.sdk.hr.hspm.formplugin.approval.dto.ApprovalOrderParamDTO;
import kd.sdk.hr.hspm.formplugin.approval.dto.FieldAndOrderDTO;

/**
 * hr-hspm-business
 *
 * @className: ApprovalMulLineTableOrderHelper
 * @description 多快照组件明细排序帮助类
 */
public class ApprovalMulLineTableOrderHelper {

    /**
     * log
     */
    private static final Log LOGGER =  LogFactory.getLog(ApprovalMulLineTableOrderHelper.class);

    /**
     * 调用接口获取参数
     *
     * @return
     */
    public static Map<String, String> treatExtOrderParam(){
        List<ApprovalOrderParamDTO> extOrderParamList = getExtOrderParamFromImpl();
        // 合法性校验
        if (!CollectionUtils.isEmpty(extOrderParamList)){
            // Merging happens only for a non-empty list. It leaves each entity name once, which
            // Collectors.toMap below needs because it throws IllegalStateException on a duplicate
            // key.
            extOrderParamList = mergeAndValidateInParam(extOrderParamList);
        }
        // 处理为前端页面入参的格式Map
        return extOrderParamList.stream()
                .collect(Collectors.toMap(ApprovalOrderParamDTO::getEntityName, param -> appendOrderConditionStr(param.getFieldAndOrderDTOList())));
    }

    /**
     * 处理实现类传回来的参数
     *
     * @return
     */
    private static List<ApprovalOrderParamDTO> getExtOrderParamFromImpl(){

        // The lambda below cannot reassign a local variable, so plugin results are added to this
        // list in place. The lambda's own return value is null and unused.
        List<ApprovalOrderParamDTO> extOrderParamList = Lists.newArrayListWithExpectedSize(16);

        // The default implementation supplies an empty list. The string names the extension point
        // under which a replacing plugin is looked up.
        PluginProxy<IApprovalEntryOrderServiceExtend> extendPluginProxy = PluginProxy.create(new DefaultApprovalEntryOrderServiceExtend(),
                IApprovalEntryOrderServiceExtend.class,
                "kd.hr.hspm.formplugin.web.approval.InfoApprovalPlugin.getExtOrderParam");
        extendPluginProxy.callReplaceIfPresent(plugin -> {
            LOGGER.info(String.format("proxy plugin: %s",plugin.getClass()));
            LOGGER.info("before callReplace getExtOrderParam");
            List<ApprovalOrderParamDTO> orderParamDTOList = plugin.getOrderParam();
            // A null or empty result from a plugin adds nothing.
            if (!CollectionUtils.isEmpty(orderParamDTOList)){
                extOrderParamList.addAll(orderParamDTOList);
            }
            LOGGER.info("after callReplace getExtOrderParam");
            return null;
        });
        return extOrderParamList;
    }

    /**
     * 入参校验,去除非本体属性,合并同实体参数为一个参数
     *
     * @param extOrderParamList
     * @return
     */
    private static List<ApprovalOrderParamDTO> mergeAndValidateInParam(List<ApprovalOrderParamDTO> extOrderParamList) {
        try {
            // Merging first means each entity's metadata is loaded once, however many DTOs named
            // it.
            List<ApprovalOrderParamDTO> mergedOrderParamList = mergeOrderParam(extOrderParamList);

            // 校验参数排序规则，非本体字段移除
            for (ApprovalOrderParamDTO approvalOrderParamDTO : mergedOrderParamList) {
                String entityName = approvalOrderParamDTO.getEntityName();
                List<FieldAndOrderDTO> fieldAndOrderDTOList = approvalOrderParamDTO.getFieldAndOrderDTOList();

                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
                // An empty object of the entity is built only to read the names of its declared
                // properties.
                DynamicObject dy = serviceHelper.generateEmptyDynamicObject();

                DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();

                List<String> propertyNameList = properties.stream().map(IDataEntityProperty::getName)
                        .collect(Collectors.toList());

                // Removal goes through the iterator so the list can be filtered while it is being
                // walked without a ConcurrentModificationException. Names are matched exactly.
                Iterator<FieldAndOrderDTO> iterator = fieldAndOrderDTOList.iterator();
                while (iterator.hasNext()) {
                    FieldAndOrderDTO next = iterator.next();
                    if (!propertyNameList.contains(next.getFieldName())) {
                        iterator.remove();
                        // 此处输出日志
                        LOGGER.info("InfoApprovalPlugin.validateInParam.removeParam:entityName={},property={}", entityName, next.getFieldName());
                    }
                }
            }
            return mergedOrderParamList;
        } catch (Exception e) {
            LOGGER.error("InfoApprovalPlugin.validateInParam error",e);
            // The exception is logged and rethrown unchanged, so the caller of treatExtOrderParam
            // sees the original failure.
            throw e;
        }
    }

    /**
     * 将排序规则处理成前端页面所需的格式
     * @param fieldAndOrderDTOList
     * @return
     */
    private static String appendOrderConditionStr(List<FieldAndOrderDTO> fieldAndOrderDTOList) {
        // Each rule becomes the field name, a space and the order's name, followed by a comma. For
        // example, two rules (name, A) and (number, B) build "name A,number B," and the trailing
        // comma is then cut off.
        StringBuilder sb = new StringBuilder();

        for (FieldAndOrderDTO fieldAndOrderDTO : fieldAndOrderDTOList) {
            sb.append(fieldAndOrderDTO.getFieldName()).append(" ")
                    .append(fieldAndOrderDTO.getOrder().getName()).append(",");
        }
        // An empty rule list leaves the builder empty, and an empty string is returned without
        // cutting anything.
        if (HRStringUtils.isNotEmpty(sb.toString())){
            return sb.substring(0, sb.length()-1);
        }
        return sb.toString();
    }

    /**
     * 合并参数，同一个实体的排序规则合并到一起
     * @param extOrderParamList
     * @return
     */
    private static List<ApprovalOrderParamDTO> mergeOrderParam(List<ApprovalOrderParamDTO> extOrderParamList) {
        // Rules are grouped by entity name, and within one entity they keep their input order. The
        // order of entities in the result follows HashMap iteration, not the input order.
        Map<String,List<FieldAndOrderDTO>> entityNameVsFieldAndOrderDTOMap = Maps.newHashMapWithExpectedSize(extOrderParamList.size());

        for (ApprovalOrderParamDTO approvalOrderParamDTO : extOrderParamList) {
            String entityName = approvalOrderParamDTO.getEntityName();
            // The first time an entity is seen, a fresh list is created and stored. Later DTOs for
            // the same entity append to that same stored list.
            List<FieldAndOrderDTO> dtoList = entityNameVsFieldAndOrderDTOMap.getOrDefault(entityName, new ArrayList<>());
            dtoList.addAll(approvalOrderParamDTO.getFieldAndOrderDTOList());
            entityNameVsFieldAndOrderDTOMap.put(entityName, dtoList);

        }

        List<ApprovalOrderParamDTO> mergedOrderParamList = Lists.newArrayListWithExpectedSize(extOrderParamList.size());
        for (Map.Entry<String,List<FieldAndOrderDTO>> entityNameVsListMapEntries : entityNameVsFieldAndOrderDTOMap.entrySet()) {
            String entryName = entityNameVsListMapEntries.getKey();
            List<FieldAndOrderDTO> value = entityNameVsListMapEntries.getValue();
            // One DTO is built per entity, carrying the combined rule list.
            mergedOrderParamList.add(new ApprovalOrderParamDTO(entryName,value));

        }

        return mergedOrderParamList;

    }
}
