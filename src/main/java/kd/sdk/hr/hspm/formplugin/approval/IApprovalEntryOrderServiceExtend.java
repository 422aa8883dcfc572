package kd.sdk.hr.hspm.formplugin.approval;

import java.util.List;

import kd.sdk.hr.hspm.formplugin.approval.dto.ApprovalOrderParamDTO;

/**
 * 扩展点：信息审批单多快照组件明细的排序规则
 */
public interface IApprovalEntryOrderServiceExtend {

    /**
     * 各实体的排序字段与方向
     */
    List<ApprovalOrderParamDTO> getOrderParam();
}
