/*
 * Reads records from the hspm_perocpqual and hrpi_perocpqual entities and prepares the parameter
 * collections for saving, updating and importing hrpi_perocpqual records. A single instance,
 * created on first use of getInstance, owns both service helpers. Lookups by id raise a
 * KDBizException instead of returning nothing, and because the update builders perform such a
 * lookup per key, one missing key aborts the batch. All save, update and import building is
 * delegated record by record to HrpiServiceOperateParam with the hrpi_perocpqual helper.
 */
package kd.hr.hspm.business.domian.repository.infoclassify;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.utils.HrpiServiceOperateParam;

public class PerocpqualRepository {

    /**
     * The first helper works on hspm_perocpqual, the second on hrpi_perocpqual; both live on the
     * one shared instance.
     */
    private final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper( "hspm_perocpqual");
    private final HRBaseServiceHelper HRPI_PEROCPQUAL_SERVICE_HELPER = new HRBaseServiceHelper( "hrpi_perocpqual");


    private PerocpqualRepository() {}

    /**
     * The nested Holder class is initialised on the first call, and class initialisation
     * guarantees the instance is created exactly once across threads.
     */
    public static PerocpqualRepository getInstance() {
        return PerocpqualRepository.Holder.INSTANCE;
    }


    private static class Holder {
        static final PerocpqualRepository INSTANCE = new PerocpqualRepository();
    }

    /**
     * With an empty selectProperties the full object comes from loadSingle; with a field list
     * queryOne loads just those fields.
     */
    public DynamicObject getPerocpqual(Long perocpqualId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? SERVICE_HELPER.loadSingle(perocpqualId)
                : SERVICE_HELPER.queryOne(selectProperties, perocpqualId);
        // Not found is signalled by exception, so a returned value is never empty.
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    /**
     * No emptiness check here: an id list with no matches simply returns an empty array.
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        return SERVICE_HELPER.query(new QFilter[]{
                new QFilter("id", "in", pkIdList)
        });
    }

    /**
     * Uses an empty field list, so the full record is loaded; the update builder takes this as the
     * current record.
     */
    public DynamicObject getHrpiPerocpqual(Long perocpqualId) {
        return getHrpiPerocpqual(perocpqualId, "");
    }

    public DynamicObject getHrpiPerocpqual(Long perocpqualId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? HRPI_PEROCPQUAL_SERVICE_HELPER.loadSingle(perocpqualId)
                : HRPI_PEROCPQUAL_SERVICE_HELPER.queryOne(selectProperties, perocpqualId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    public DynamicObject[] queryHrpiPerocpqualForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        DynamicObject[] dynamicObjects = HRPI_PEROCPQUAL_SERVICE_HELPER
                .query("id,person,boid,sourcevid", idFilter.toArray());
        // Fails only when nothing at all matches; a partial match returns fewer rows than
        // requested ids, loading just id, person, boid and sourcevid.
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dynamicObjects;
    }

    /**
     * @description 根据保存对象，获取校验过的调用保存接口的入参
     * @param dataEntity  保存对象
     * @return DynamicObjectCollection 匹配类型的入参集合
     */
    public DynamicObjectCollection getInvokeSaveByPerocpqual(DynamicObject dataEntity) {
        return getInvokeSaveByPerocpqual(new DynamicObject[] {dataEntity});
    }

    /**
     * @description 根据保存对象集合，获取校验过的调用保存接口的入参
     * @param dataEntities  保存对象集合
     * @return DynamicObjectCollection 匹配类型的入参集合
     */
    public DynamicObjectCollection  getInvokeSaveByPerocpqual(DynamicObject[] dataEntities) {
        // Parameters for all entities accumulate in this one collection; an empty input gives an
        // empty result.
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject dataEntity : dataEntities) {
            HrpiServiceOperateParam.getInvokeSave(HRPI_PEROCPQUAL_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * @description 根据保存对象，获取校验过的调用更新接口的入参
     * @param pkId  当前生效主键（hrpi_perocpqual表的ID）
     * @param dataEntity  保存对象
     * @return DynamicObjectCollection 匹配类型的入参集合
     */
    public DynamicObjectCollection getInvokeUpdateByPerocpqual(Long pkId, DynamicObject dataEntity) {
        // Routing one pair through the map version keeps single and batch updates on the same
        // lookup-and-build path.
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        dataEntityMap.put(pkId, dataEntity);
        return getInvokeUpdateByPerocpqual(dataEntityMap);
    }

    /**
     * @description 根据保存对象集合，获取校验过的调用更新接口的入参
     * @param dataEntityMap  key值为当前生效主键，值为保存对象
     * @return DynamicObjectCollection 匹配类型的入参集合
     */
    public DynamicObjectCollection getInvokeUpdateByPerocpqual(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            // Each key's current hrpi record must exist, or the lookup throws and no collection is
            // returned. Example: with keys 7 and 8 where 8 is gone, the call fails even though key
            // 7 was fine. Entries are built in HashMap iteration order, not the caller's order.
            DynamicObject dbDy = getHrpiPerocpqual(pkId);
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_PEROCPQUAL_SERVICE_HELPER, dataEntity, dbDy, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * @description 根据保存对象集合，获取导入保存的对象
     * @param dataEntities  保存对象集合
     * @return DynamicObject[] 导入保存的对象数组
     */
    public DynamicObject[] getImportSaveByPerocpqual(DynamicObject[] dataEntities) {
        // The result has the same length as the input and slot i always holds the object built
        // from dataEntities[i].
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_PEROCPQUAL_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }
}
