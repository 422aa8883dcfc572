/*
 * Declares operations on person contact records. It reads and updates by primary id, saves
 * imported rows in bulk and checks ids, with writes reporting through HrpiServiceOperateResult.
 */
package kd.hr.hspm.business.domian.service.infoclassify;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;

/**
 * @Description 人员信息维护 个人信息分类-联系信息 service
 */
public interface IPercontactService {

    DynamicObject getPercontactByPkId(Long pkId);

    HrpiServiceOperateResult updatePercontact(Long pkId, DynamicObject dataEntity);

    HrpiServiceOperateResult saveImportPercontact(String importtype, DynamicObject[] dataEntities);

    List<Long> queryExistsIdByPkIdList(List<Long> pkIdList);
}
