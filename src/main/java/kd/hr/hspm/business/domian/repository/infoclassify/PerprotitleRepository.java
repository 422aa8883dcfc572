/*
 * Fetches records from the hspm_perprotitle and hrpi_perprotitle entities and builds what is
 * needed to save, update or import hrpi_perprotitle records. A single, lazily created instance
 * carries both service helpers for all callers. Fetching one record by id throws a KDBizException
 * if it is missing, and the update builders fetch each key this way, so a missing key halts the
 * batch. The save, update and import builders pass each record to HrpiServiceOperateParam with the
 * hrpi_perprotitle helper.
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

public class PerprotitleRepository {

    /**
     * One helper covers hspm_perprotitle, the other hrpi_perprotitle; they are shared by all
     * callers through the one instance.
     */
    private final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper( "hspm_perprotitle");
    private final HRBaseServiceHelper HRPI_PERPROTITLE_SERVICE_HELPER = new HRBaseServiceHelper( "hrpi_perprotitle");

    private PerprotitleRepository() {}

    /**
     * The instance lives in Holder, whose initialisation is deferred to this first call and
     * performed once by the JVM even with concurrent callers.
     */
    public static PerprotitleRepository getInstance() {
        return PerprotitleRepository.Holder.INSTANCE;
    }

    private static class Holder {
        static final PerprotitleRepository INSTANCE = new PerprotitleRepository();
    }


    /**
     * When selectProperties is empty the whole record is loaded via loadSingle; otherwise queryOne
     * reads only the given fields.
     */
    public DynamicObject getPerprotitle(Long perprotitleId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? SERVICE_HELPER.loadSingle(perprotitleId)
                : SERVICE_HELPER.queryOne(selectProperties, perprotitleId);
        // A missing record raises a business exception, so the returned object is never empty.
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    /**
     * Does not throw on no match; callers may get back an empty array.
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        return SERVICE_HELPER.query(new QFilter[]{
                new QFilter("id", "in", pkIdList)
        });
    }

    /**
     * An empty field list forces a full load, which the update builder then treats as the record
     * currently stored.
     */
    public DynamicObject getHrpiPerprotitle(Long perprotitleId) {
        return getHrpiPerprotitle(perprotitleId, "");
    }

    public DynamicObject getHrpiPerprotitle(Long perprotitleId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? HRPI_PERPROTITLE_SERVICE_HELPER.loadSingle(perprotitleId)
                : HRPI_PERPROTITLE_SERVICE_HELPER.queryOne(selectProperties, perprotitleId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    public DynamicObject[] queryHrpiPerprotitleForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        DynamicObject[] dynamicObjects = HRPI_PERPROTITLE_SERVICE_HELPER
                .query("id,person,boid,sourcevid", idFilter.toArray());
        // Raises an error only when no row at all matches; partial matches return fewer rows than
        // ids, each carrying id, person, boid and sourcevid.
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
    public DynamicObjectCollection getInvokeSaveByPerprotitle(DynamicObject dataEntity) {
        return getInvokeSaveByPerprotitle(new DynamicObject[] {dataEntity});
    }

    /**
     * @description 根据保存对象集合，获取校验过的调用保存接口的入参
     * @param dataEntities  保存对象集合
     * @return DynamicObjectCollection 匹配类型的入参集合
     */
    public DynamicObjectCollection  getInvokeSaveByPerprotitle(DynamicObject[] dataEntities) {
        // All entities contribute to this one collection; an empty input array returns an empty
        // collection.
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject dataEntity : dataEntities) {
            HrpiServiceOperateParam.getInvokeSave(HRPI_PERPROTITLE_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * @description 根据保存对象，获取校验过的调用更新接口的入参
     * @param pkId  当前生效主键（hrpi_perprotitle表的ID）
     * @param dataEntity  保存对象
     * @return DynamicObjectCollection 匹配类型的入参集合
     */
    public DynamicObjectCollection getInvokeUpdateByPerprotitle(Long pkId, DynamicObject dataEntity) {
        // Sending the single pair through the map version gives it the same per-key existence
        // check as a batch.
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        dataEntityMap.put(pkId, dataEntity);
        return getInvokeUpdateByPerprotitle(dataEntityMap);
    }

    /**
     * @description 根据保存对象集合，获取校验过的调用更新接口的入参
     * @param dataEntityMap  key值为当前生效主键，值为保存对象
     * @return DynamicObjectCollection 匹配类型的入参集合
     */
    public DynamicObjectCollection getInvokeUpdateByPerprotitle(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            // Requires a current hrpi record for each key; if any is missing the lookup throws and
            // the collection built so far is abandoned. Example: keys 3 and 4, with 4 absent, fail
            // the call although 3 exists. Build order is HashMap iteration order, not insertion
            // order.
            DynamicObject dbDy = getHrpiPerprotitle(pkId);
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_PERPROTITLE_SERVICE_HELPER, dataEntity, dbDy, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * @description 根据保存对象集合，获取导入保存的对象
     * @param dataEntities  保存对象集合
     * @return DynamicObject[] 导入保存的对象数组
     */
    public DynamicObject[] getImportSaveByPerprotitle(DynamicObject[] dataEntities) {
        // Result length equals input length, and importSaveDys[i] always comes from
        // dataEntities[i], so outputs map to inputs by index.
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_PERPROTITLE_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }
}
