package kd.hr.hspm.business.domian.service.impl.infoclassify;

import kd.hr.hspm.business.domian.repository.infoclassify.PersoninfoRepository;
import kd.hr.hspm.business.domian.service.infoclassify.IPersoninfoService;

/**
 * @Description 人员信息维护 基本信息 service 业务实现
 */
public class PersoninfoServiceImpl implements IPersoninfoService {

    private final PersoninfoRepository personinfoRepository = PersoninfoRepository.getInstance();

    /**
     * The person must exist: an unknown id throws "数据不存在或已被删除。".
     */
    @Override
    public String getNameByPersonId(Long personId) {
        return personinfoRepository.getPersonById(personId, "name").getString("name");
    }
}
