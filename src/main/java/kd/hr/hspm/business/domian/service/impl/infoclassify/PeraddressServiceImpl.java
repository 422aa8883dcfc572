/*
 * Service for a person's address records that turns insert, update, delete and import requests
 * into calls on the shared AttacheHandlerService, then reports the outcome. Each write path looks
 * up the entity key for form "hspm_peraddress" and gets the rows to write from
 * PeraddressRepository. It asks AttacheHandlerService whether synchronised fields change, performs
 * the write, and wraps the returned map in HrpiServiceOperateResult. Only a successful result
 * makes a method log, send a change message through HpfsChgexternalrecordQueueHelper and attach
 * the sync information; a failed result comes back without either. Both collaborators are obtained
 * through getInstance when the service object is created.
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
import kd.hr.hspm.business.domian.repository.infoclassify.PeraddressRepository;
import kd.hr.hspm.business.domian.service.infoclassify.IPeraddressService;
import kd.hr.hspm.business.helper.HpfsChgexternalrecordQueueHelper;
import kd.hr.hspm.business.multiview.AttacheHandlerService;
import kd.sdk.hr.hspm.common.dto.InfoClassifyEntityKeyDTO;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;

/**
 * @Description 人员信息维护 信息分类-地址信息 service 业务实现
 */
public class PeraddressServiceImpl implements IPeraddressService {
    private static final Log LOGGER = LogFactory.getLog(PeraddressServiceImpl.class);
    /**
     * 注入人力云-云共用方法服务
     */
    protected final AttacheHandlerService attacheHandlerService = AttacheHandlerService.getInstance();
    /**
     * 地址信息数据对象获取库
     */
    private final PeraddressRepository peraddressRepository = PeraddressRepository.getInstance();
    /**
     * Fetches one address record by primary key straight from the repository, with no sync check
     * or message.
     */
    @Override
    public DynamicObject getPeraddressByPkId(Long pkId) {
        return peraddressRepository.getPeraddress(pkId,"" );
    }

    /**
     * Saves a new address record. The sync flag is worked out before the save but is attached to
     * the result only when the save succeeds.
     */
    @Override
    public HrpiServiceOperateResult insertPeraddress(DynamicObject dataEntity) {
        InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO = InfoClassifyEntityKeyDTO
                .getEntityKeyEnumByFormKey("hspm_peraddress");
        // 组装为参数对象
        Map<String, DynamicObjectCollection> paramMap = new HashMap<>(16);
        paramMap.put(infoClassifyEntityKeyDTO.getSourceKey(), peraddressRepository.
                getInvokeSaveByPeraddress(dataEntity));
        //对出现同步字段出现变更的数据同步标记为未执行状态
        boolean syncFlag = attacheHandlerService.
                validateSyncFieldsUpdateChange(paramMap, dataEntity.getLong("person.id"), true);
        Map<String, Object> resultMap = attacheHandlerService.invokeSaveOrUpdate(paramMap);
        HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(resultMap);
        if (operateResult.isSuccess()) {
            // Only the first returned id is used. For example, ids [1001] give the entity id 1001,
            // and it is set before the insert message is sent, so the message is built from an
            // entity that already holds the generated key.
            Long pkId = operateResult.getDataMapForIds().get(0);
            dataEntity.set("id", pkId);
            LOGGER.info(String.format(Locale.ROOT, "insertPeraddress the id is %s.", pkId));
            //发消息
            HpfsChgexternalrecordQueueHelper.sendHisNonLineInsertMsg(dataEntity,
                    infoClassifyEntityKeyDTO.getSourceKey(), infoClassifyEntityKeyDTO.getFormKey());
            operateResult.setSyncFlag(syncFlag);
        }
        return operateResult;
    }
    /**
     * Updates the record with pkId through the same flow as the insert. Because pkId is already
     * known, nothing is written back into dataEntity, and the update message is sent from
     * dataEntity as passed in.
     */
    @Override
    public HrpiServiceOperateResult updatePeraddress(Long pkId, DynamicObject dataEntity) {
        InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO = InfoClassifyEntityKeyDTO
                .getEntityKeyEnumByFormKey("hspm_peraddress");
        // 调用云共用新增修改方法
        Map<String, DynamicObjectCollection> paramMap = new HashMap<>(16);
        paramMap.put(infoClassifyEntityKeyDTO.getSourceKey(), peraddressRepository.
                getInvokeUpdateByPeraddress(pkId, dataEntity));
        boolean syncFlag = attacheHandlerService.
                validateSyncFieldsUpdateChange(paramMap, dataEntity.getLong("person.id"),true);
        Map<String, Object> resultMap = attacheHandlerService.invokeSaveOrUpdate(paramMap);
        HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(resultMap);
        if (operateResult.isSuccess()) {
            LOGGER.info(String.format(Locale.ROOT, "updatePeraddress the id is %s.", pkId));
            HpfsChgexternalrecordQueueHelper.sendHisNonLineUpdateMsg(dataEntity,
                    infoClassifyEntityKeyDTO.getSourceKey(), infoClassifyEntityKeyDTO.getFormKey());
            operateResult.setSyncFlag(syncFlag);
        }
        return operateResult;
    }

    @Override
    public HrpiServiceOperateResult deletePeraddress(List<Long> pkIdList) {
        InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO = InfoClassifyEntityKeyDTO
                .getEntityKeyEnumByFormKey("hspm_peraddress");
        // The rows are read before invokeDel, so both the sync check and the delete message work
        // from the records as they stood before deletion.
        DynamicObject[] dbDyArr = peraddressRepository.queryHrpiPeraddressForPerChg(pkIdList);
        List<Long> personIdList = attacheHandlerService.
                validateSyncFieldsDelChange(infoClassifyEntityKeyDTO.getSourceKey(), dbDyArr);
        // 调用云共用逻辑删除的方法
        Map<String, Object> resultMap =
                attacheHandlerService.invokeDel(pkIdList, infoClassifyEntityKeyDTO.getSourceKey(), Boolean.TRUE);
        HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(resultMap);
        if (operateResult.isSuccess()) {
            LOGGER.info(String.format(Locale.ROOT, "deletePeraddress the id is %s.", pkIdList));
            // 发消息
            HpfsChgexternalrecordQueueHelper.sendBatchHisNonLineDeleteMsg(dbDyArr,
                    infoClassifyEntityKeyDTO.getSourceKey(), infoClassifyEntityKeyDTO.getFormKey());
            // Unlike insert and update, a successful delete reports the person id list returned by
            // the sync check instead of a boolean flag.
            operateResult.setSyncPersonIdList(personIdList);
        }
        return operateResult;
    }

    /**
     * Imports a batch. The repository turns dataEntities into importSaveDys, and only those rows
     * go to the sync check and to invokeHisNonLineImportData.
     */
    @Override
    public HrpiServiceOperateResult saveImportPeraddress(String importtype, DynamicObject[] dataEntities) {
        InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO = InfoClassifyEntityKeyDTO
                .getEntityKeyEnumByFormKey("hspm_peraddress");
        // 调用云共用判断导入数据是新增还是修改方法
        DynamicObject[] importSaveDys=peraddressRepository.getImportSaveByPeraddress(dataEntities);
        // dataEntities must hold at least one element, otherwise indexing throws
        // ArrayIndexOutOfBoundsException. The person id of the first element alone is used for the
        // sync check of the whole batch.
        long personId = dataEntities[0].getLong("person.id");
        boolean syncFlag = attacheHandlerService.
                validateSyncFieldsUpdateChange(infoClassifyEntityKeyDTO.getSourceKey(), importSaveDys, personId);
        Map<String, Object> resultMap = attacheHandlerService.invokeHisNonLineImportData(importtype,importSaveDys);
        HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(resultMap);
        if (operateResult.isSuccess()) {
            LOGGER.info(String.format(Locale.ROOT, "saveImportPeraddress the id is %s.", operateResult.getDataMapForIds()));
            // The batch insert message is built from the original dataEntities, not from the
            // importSaveDys that were written.
            HpfsChgexternalrecordQueueHelper.sendBatchHisNonLineInsertMsg(dataEntities,
                    infoClassifyEntityKeyDTO.getSourceKey(), infoClassifyEntityKeyDTO.getFormKey());
            operateResult.setSyncFlag(syncFlag);
        }
        return operateResult;
    }

    /**
     * Returns the ids from pkIdList that the repository finds, or a new empty list when it finds
     * none; for example, [1, 2, 3] with only 2 stored gives [2].
     */
    @Override
    public List<Long> queryExistsIdByPkIdList(List<Long> pkIdList) {
        DynamicObject[] existsPkIdArr = peraddressRepository.queryByPkIdList(pkIdList);
        if (existsPkIdArr.length >0) {
            return Arrays.stream(existsPkIdArr).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        }
        return new ArrayList<>();
    }
}
