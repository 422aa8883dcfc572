/*
 * Looks up records in the hspm_perpractqual and hrpi_perpractqual entities and assembles the
 * inputs for saving, updating and importing hrpi_perpractqual records. The class is a lazily
 * created singleton whose two service helpers are shared by every caller. Any lookup by one id
 * throws a KDBizException when the record is absent; the update builders run that lookup for each
 * key, so a single absent key fails the entire batch. Save, update and import inputs are each
 * produced per record by HrpiServiceOperateParam using the hrpi_perpractqual helper.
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

/**
 *
 * 职业资格仓库，相关操作都需要放该类
 *
 */
public class PerpractqualRepository {

    /**
     * SERVICE_HELPER targets hspm_perpractqual and the other targets hrpi_perpractqual; as
     * instance fields they are shared through the single instance.
     */
    private final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper( "hspm_perpractqual");
    private final HRBaseServiceHelper HRPI_PERPRACTQUAL_SERVICE_HELPER = new HRBaseServiceHelper( "hrpi_perpractqual");

    private PerpractqualRepository() {}

    /**
     * Initialisation-on-demand holder: Holder's static field is set when Holder is first touched
     * here, and JVM class loading makes that one-time and thread-safe.
     */
    public static PerpractqualRepository getInstance() {
        return PerpractqualRepository.Holder.INSTANCE;
    }

    private static class Holder {
        static final PerpractqualRepository INSTANCE = new PerpractqualRepository();
    }


    /**
     * Chooses between a full load (empty selectProperties, via loadSingle) and a partial read of
     * the named fields (via queryOne).
     */
    public DynamicObject getPerpractqual(Long perpractqualId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? SERVICE_HELPER.loadSingle(perpractqualId)
                : SERVICE_HELPER.queryOne(selectProperties, perpractqualId);
        // Absence is turned into a KDBizException, so callers receive either a record or an
        // exception, never an empty value.
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }


    /**
     * Returns an empty array when nothing matches rather than throwing, unlike
     * queryHrpiPerpractqualForPerChg.
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        return SERVICE_HELPER.query(new QFilter[]{
                new QFilter("id", "in", pkIdList)
        });
    }

    /**
     * Delegates with an empty field list, so the hrpi record is always loaded in full; the update
     * builder relies on this as the stored state.
     */
    public DynamicObject getHrpiPerpractqual(Long perpractqualId) {
        return getHrpiPerpractqual(perpractqualId, "");
    }

    public DynamicObject getHrpiPerpractqual(Long perpractqualId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? HRPI_PERPRACTQUAL_SERVICE_HELPER.loadSingle(perpractqualId)
                : HRPI_PERPRACTQUAL_SERVICE_HELPER.queryOne(selectProperties, perpractqualId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    public DynamicObject[] queryHrpiPerpractqualForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        DynamicObject[] dynamicObjects = HRPI_PERPRACTQUAL_SERVICE_HELPER
                .query("id,person,boid,sourcevid", idFilter.toArray());
        // Throws only when the query finds no row; if just some ids exist, the smaller array is
        // returned without error, so callers should not expect one row per id.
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
    public DynamicObjectCollection getInvokeSaveByPerpractqual(DynamicObject dataEntity) {
        return getInvokeSaveByPerpractqual(new DynamicObject[] {dataEntity});
    }

    /**
     * @description 根据保存对象集合，获取校验过的调用保存接口的入参
     * @param dataEntities  保存对象集合
     * @return DynamicObjectCollection 匹配类型的入参集合
     */
    public DynamicObjectCollection  getInvokeSaveByPerpractqual(DynamicObject[] dataEntities) {
        // A single collection is filled for all entities; passing an empty array returns it empty.
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject dataEntity : dataEntities) {
            HrpiServiceOperateParam.getInvokeSave(HRPI_PERPRACTQUAL_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * @description 根据保存对象，获取校验过的调用更新接口的入参
     * @param pkId  当前生效主键（hrpi_perpractqual表的ID）
     * @param dataEntity  保存对象
     * @return DynamicObjectCollection 匹配类型的入参集合
     */
    public DynamicObjectCollection getInvokeUpdateByPerpractqual(Long pkId, DynamicObject dataEntity) {
        // The one-entry map sends the single update through the batch method, so it shares the
        // same existence check on pkId.
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        dataEntityMap.put(pkId, dataEntity);
        return getInvokeUpdateByPerpractqual(dataEntityMap);
    }

    /**
     * @description 根据保存对象集合，获取校验过的调用更新接口的入参
     * @param dataEntityMap  key值为当前生效主键，值为保存对象
     * @return DynamicObjectCollection 匹配类型的入参集合
     */
    public DynamicObjectCollection getInvokeUpdateByPerpractqual(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            // Loads the current hrpi record for every key before building; a missing one throws
            // and discards what was built so far. Example: keys 21 and 22, with 22 deleted, make
            // the call fail despite 21 being valid. Order follows HashMap iteration, not the order
            // keys were added.
            DynamicObject dbDy = getHrpiPerpractqual(pkId);
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_PERPRACTQUAL_SERVICE_HELPER, dataEntity, dbDy, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * @description 根据保存对象集合，获取导入保存的对象
     * @param dataEntities  保存对象集合
     * @return DynamicObject[] 导入保存的对象数组
     */
    public DynamicObject[] getImportSaveByPerpractqual(DynamicObject[] dataEntities) {
        // Output mirrors the input array: position i holds the import object made from
        // dataEntities[i], and lengths match.
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_PERPRACTQUAL_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }

}
