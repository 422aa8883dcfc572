/*
 * Service for a person's contact records that offers lookup, update, import and an existence
 * check, with no insert or delete. Update and import each resolve the entity key for form
 * "hspm_percontact" and get rows from PercontactRepository. They then compute a sync flag with
 * AttacheHandlerService, write through it and wrap the returned map in HrpiServiceOperateResult.
 * The change message and the sync flag are added only when that result is successful.
 */
package kd.hr.hspm.business.domian.service.impl.infoclassify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hspm.business.domian.repository.infoclassify.PercontactRepository;
import kd.hr.hspm.business.domian.service.infoclassify.IPercontactService;
import kd.hr.hspm.business.helper.HpfsChgexternalrecordQueueHelper;
import kd.hr.hspm.business.multiview.AttacheHandlerService;
import kd.sdk.hr.hspm.common.dto.InfoClassifyEntityKeyDTO;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;

/**
 * @Description 人员信息维护 个人信息分类-联系信息 service 业务实现
 */
public class PercontactServiceImpl implements IPercontactService {
    private static final Log LOGGER = LogFactory.getLog(PercontactServiceImpl.class);
    /**
     * 注入人力云-云共用方法服务
     */
    protected final AttacheHandlerService attacheHandlerService = AttacheHandlerService.getInstance();
    /**
     * 联系信息数据对象获取库
     */
    private final PercontactRepository percontactRepository = PercontactRepository.getInstance();
    /**
     * Fetches one contact record by primary key straight from the repository, with no sync check
     * or message.
     */
    @Override
    public DynamicObject getPercontactByPkId(Long pkId) {
        return percontactRepository.getPercontact(pkId,"");
    }

    /**
     * Updates the contact record with pkId. The person id is read from the "person.id" path of
     * dataEntity before the write and is passed to the sync check, and the update message is sent
     * from dataEntity unchanged.
     */
    @Override
    public HrpiServiceOperateResult updatePercontact(Long pkId, DynamicObject dataEntity) {
        InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO = InfoClassifyEntityKeyDTO
                .getEntityKeyEnumByFormKey("hspm_percontact");
        // 调用云共用新增修改方法
        Map<String, DynamicObjectCollection> paramMap = new HashMap<>(16);
        paramMap.put(infoClassifyEntityKeyDTO.getSourceKey(), percontactRepository.
                getInvokeUpdateByPercontact(pkId, dataEntity));
        long personId = dataEntity.getLong("person.id");
        boolean syncFlag = attacheHandlerService.
                validateSyncFieldsUpdateChange(paramMap, personId,true);
        Map<String, Object> resultMap = attacheHandlerService.invokeSaveOrUpdate(paramMap);
        HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(resultMap);
        if (operateResult.isSuccess()) {
            LOGGER.info(String.format(Locale.ROOT, "updatePercontact the id is %s.", pkId));
            HpfsChgexternalrecordQueueHelper.sendHisNonLineUpdateMsg(dataEntity,
                    infoClassifyEntityKeyDTO.getSourceKey(), infoClassifyEntityKeyDTO.getFormKey());
            operateResult.setSyncFlag(syncFlag);
        }
        return operateResult;
    }

    /**
     * Imported rows pass through getImportOverrideByPercontact. A successful import sends a batch
     * update message, not an insert message, built from the original dataEntities rather than the
     * rows written.
     */
    @Override
    public HrpiServiceOperateResult saveImportPercontact(String importtype, DynamicObject[] dataEntities) {
        InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO = InfoClassifyEntityKeyDTO
                .getEntityKeyEnumByFormKey("hspm_percontact");
        // 调用云共用判定是新增还是更新方法
        DynamicObject[] importSaveDys = percontactRepository.getImportOverrideByPercontact(dataEntities);
        // dataEntities must not be empty, or indexing element 0 throws
        // ArrayIndexOutOfBoundsException. That single person id stands for the whole batch in the
        // sync check.
        long personId = dataEntities[0].getLong("person.id");
        boolean syncFlag = attacheHandlerService.
                validateSyncFieldsUpdateChange(infoClassifyEntityKeyDTO.getSourceKey(), importSaveDys, personId);
        Map<String, Object> resultMap = attacheHandlerService.invokeHisNonLineImportData(importtype,importSaveDys);
        HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(resultMap);
        if (operateResult.isSuccess()) {
            LOGGER.info(String.format(Locale.ROOT, "saveImportPercontact the id is %s.", operateResult.getDataMapForIds()));
            HpfsChgexternalrecordQueueHelper.sendBatchHisNonLineUpdateMsg(dataEntities,
                    infoClassifyEntityKeyDTO.getSourceKey(), infoClassifyEntityKeyDTO.getFormKey());
            operateResult.setSyncFlag(syncFlag);
        }
        return operateResult;
    }

    /**
     * Returns the ids from pkIdList that the repository finds. When it finds none, a new empty
     * list is returned, so this method does not return null when the lookup returns an array.
     */
    @Override
    public List<Long> queryExistsIdByPkIdList(List<Long> pkIdList) {
        DynamicObject[] existsPkIdArr = percontactRepository.queryByPkIdList(pkIdList);
        if (existsPkIdArr.length >0) {
            return Arrays.stream(existsPkIdArr).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        }
        return new ArrayList<Long>();
    }
}
