/*
 * Pairs an entity name with its ordered list of sort fields for IApprovalEntryOrderServiceExtend.
 * A null list is replaced by an empty mutable one, so getFieldAndOrderDTOList never returns null.
 */
package kd.sdk.hr.hspm.formplugin.approval.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个实体的明细排序规则
 */
public class ApprovalOrderParamDTO {

    private final String entityName;

    private final List<FieldAndOrderDTO> fieldAndOrderDTOList;

    public ApprovalOrderParamDTO(String entityName, List<FieldAndOrderDTO> fieldAndOrderDTOList) {
        this.entityName = entityName;
        this.fieldAndOrderDTOList = fieldAndOrderDTOList == null ? new ArrayList<>() : fieldAndOrderDTOList;
    }

    public String getEntityName() {
        return entityName;
    }

    public List<FieldAndOrderDTO> getFieldAndOrderDTOList() {
        return fieldAndOrderDTOList;
    }
}
