/*
 * Declares operations on person address records keyed by primary id. Write operations report
 * through HrpiServiceOperateResult, and there is a bulk save for imported rows.
 */
package kd.hr.hspm.business.domian.service.infoclassify;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;

/**
 * @Description 人员信息维护 信息分类-地址信息 service
 */
public interface IPeraddressService {

    DynamicObject getPeraddressByPkId(Long pkId);

    HrpiServiceOperateResult insertPeraddress(DynamicObject dataEntity);

    HrpiServiceOperateResult updatePeraddress(Long pkId, DynamicObject dataEntity);

    HrpiServiceOperateResult deletePeraddress(List<Long> pkIdList);

    HrpiServiceOperateResult saveImportPeraddress(String importtype, DynamicObject[] dataEntities);

    List<Long> queryExistsIdByPkIdList(List<Long> pkIdList);
}
