/*
 * Default sort-rule extension: getOrderParam returns a new empty list, so unless a plugin replaces
 * it, no entity gets an order string.
 */
package kd.hr.hspm.business.approval.ext.defaultimpl;

import java.util.ArrayList;
import java.util.List;

import kd.sdk.hr.hspm.formplugin.approval.IApprovalEntryOrderServiceExtend;
import kd.sdk.hr.hspm.formplugin.approval.dto.ApprovalOrderParamDTO;

/**
 * hr-hspm-business
 *
 * @className: DefaultApprovalEntryOrderServiceExtend
 */
public class DefaultApprovalEntryOrderServiceExtend implements IApprovalEntryOrderServiceExtend {
    @Override
    public List<ApprovalOrderParamDTO> getOrderParam() {
        return new ArrayList<ApprovalOrderParamDTO>();
    }
}
