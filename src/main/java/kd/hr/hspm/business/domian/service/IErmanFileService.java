package kd.hr.hspm.business.domian.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 人员档案服务
 */
public interface IErmanFileService {

    /**
     * 查询档案列表信息
     */
    List<Map<String, Object>> listErmanFileInfos(List<Long> ermanFileIds);

    /**
     * 获取档案的关联信息(直接上级、组织负责人)
     */
    List<Map<String, Object>> listErmanFileRelationInfos(List<Long> ermanFileIds);

    /**
     * 人员批量导入查询档案id(业务状态生效中)
     */
    DynamicObject[] getErmanFileIdByEmporgRel(List<Map<String, Object>> importList);

    /**
     * 人员批量导入查询档案id(全部业务状态)
     */
    DynamicObject[] getAllErmanFileIdByEmporgRel(List<Map<String, Object>> importList);

    /**
     * 复制档案版本数据
     */
    Map<String, Object> hisVersionChange(Map<Long, Map<String, Object>> fileList);
}
