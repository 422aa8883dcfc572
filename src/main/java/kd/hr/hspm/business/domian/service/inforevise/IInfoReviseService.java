/*
 * Declares the three revise operations, each returning an HrpiServiceOperateResult. ignoreProps is
 * an interface field and so is implicitly public, static and final, shared by every
 * implementation.
 */
package kd.hr.hspm.business.domian.service.inforevise;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;

/**
 * 人员信息修订服务：新增、修订、废弃一类人事业务数据及其关联实体
 */
public interface IInfoReviseService {

    /**
     * 非核心属性变更时不同步到关联实体的属性：标识、版本和审计字段
     */
    List<String> ignoreProps = Arrays.asList("id", "boid", "bsed", "bsled", "firstbsed", "sourcevid", "hisversion",
            "iscurrentversion", "datastatus", "ismodify", "changedescription", "initstatus", "initdatasource",
            "creator", "createtime", "modifier", "modifytime", "multilanguagetext", "description");

    HrpiServiceOperateResult saveBatch(DynamicObject modelEntity);

    HrpiServiceOperateResult revise(DynamicObject modelEntity);

    /**
     * Takes business object ids rather than version ids.
     */
    HrpiServiceOperateResult discardBo(List<Long> boIdList);
}
