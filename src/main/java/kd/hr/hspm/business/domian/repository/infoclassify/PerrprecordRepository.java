/*
 * Looks up and builds save parameters for "other information" records of a person, kept in two
 * entities: hspm_perrprecord for reads by id, and hrpi_perrprecord for reads and for the save,
 * update and import objects. The lookup methods throw a localized KDBizException when nothing is
 * found, so callers never receive an empty result. The builders hand each record to
 * HrpiServiceOperateParam together with the hrpi helper, and collect what it produces. The update
 * path first loads the stored hrpi record for each key, so every key must already exist.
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
 * @Description 人员其他信息
 */
public class PerrprecordRepository {

    /**
     * Instance fields, but the private constructor and Holder mean only one repository exists, so
     * each helper is effectively shared by all callers.
     */
    private final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hspm_perrprecord");
    private final HRBaseServiceHelper HRPI_PERRPRECORD_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_perrprecord");

    private PerrprecordRepository() {
    }

    public static PerrprecordRepository getInstance() {
        return PerrprecordRepository.Holder.INSTANCE;
    }

    /**
     * The JVM initializes Holder only on the first getInstance call, so the single instance is
     * created lazily and only once.
     */
    private static class Holder {
        static final PerrprecordRepository INSTANCE = new PerrprecordRepository();
    }

    /**
     * 根据主键查询人员其他信息单据对象
     *
     * @param perrprecordId      人员其他信息ID
     * @param selectProperties 查询属性集合
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject getPerrprecord(Long perrprecordId, String selectProperties) {
        // An empty selectProperties loads the whole object; otherwise only the listed
        // comma-separated fields are queried by primary key.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ?
                SERVICE_HELPER.loadSingle(perrprecordId) :
                SERVICE_HELPER.queryOne(selectProperties, perrprecordId);
        // A missing or deleted id ends in a KDBizException instead of a null return.
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString(
                    "数据不存在或已被删除。", "EmpproexpRepository_0",
                    "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    public DynamicObject getHrpiPerrprecord(Long perrprecordId) {
        return this.getHrpiPerrprecord(perrprecordId, "");
    }

    /**
     * 根据主键id查询人员其他信息单据对象
     *
     * @param perprotitleId    人员其他信息ID
     * @param selectProperties 查询属性集合
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject getHrpiPerrprecord(Long perprotitleId, String selectProperties) {
        // Same pattern as getPerrprecord but against hrpi_perrprecord; the one-argument overload
        // passes an empty string, so it loads the full object.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ?
                HRPI_PERRPRECORD_SERVICE_HELPER.loadSingle(perprotitleId) :
                HRPI_PERRPRECORD_SERVICE_HELPER.queryOne(selectProperties, perprotitleId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString(
                    "数据不存在或已被删除。", "EmpproexpRepository_0",
                    "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    /**
     * 根据pk_id查询数据
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        return SERVICE_HELPER.query(new QFilter[]{
                new QFilter("id", "in", pkIdList)
        });
    }

    /**
     * 根据pk_id查询数据
     */
    public DynamicObject[] queryHrpiPerrprecordForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        // Only id, person, boid and sourcevid are fetched, so callers must not read any other
        // field from these objects.
        DynamicObject[] dynamicObjects = HRPI_PERRPRECORD_SERVICE_HELPER.query(
                "id,person,boid,sourcevid",idFilter.toArray());
        // An empty result raises the same error, so the caller gets at least one object back.
        if(HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0){
            throw new KDBizException(ResManager.loadKDString(
                    "数据不存在或已被删除。", "EmpproexpRepository_0",
                    "hr-hspm-business", new Object[0]));
        }
        return dynamicObjects;
    }

    /**
     * 新增保存参数
     *
     * @param dataEntity 数据对象
     * @return kd.bos.dataentity.entity.DynamicObjectCollection
     */
    public DynamicObjectCollection getInvokeSaveByPerrprecord(DynamicObject dataEntity) {
        return this.getInvokeSaveByPerrprecord(new DynamicObject[]{dataEntity});
    }

    /**
     * 新增保存参数
     *
     * @param dataEntities 数据对象集合
     * @return kd.bos.dataentity.entity.DynamicObjectCollection
     */
    public DynamicObjectCollection getInvokeSaveByPerrprecord(DynamicObject[] dataEntities) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        // All entities append into one shared collection, in the order of the input array.
        for (DynamicObject dataEntity : dataEntities) {
            HrpiServiceOperateParam.getInvokeSave(HRPI_PERRPRECORD_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * 修改保存参数
     *
     * @param pkId       主键ID
     * @param dataEntity 数据
     * @return kd.bos.dataentity.entity.DynamicObjectCollection
     */
    public DynamicObjectCollection getInvokeUpdateByPerrprecord(Long pkId, DynamicObject dataEntity) {
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        dataEntityMap.put(pkId, dataEntity);
        return this.getInvokeUpdateByPerrprecord(dataEntityMap);
    }

    /**
     * 修改保存参数
     *
     * @param dataEntityMap 主键ID与数据集合
     * @return kd.bos.dataentity.entity.DynamicObjectCollection
     */
    public DynamicObjectCollection getInvokeUpdateByPerrprecord(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            // Each key is reloaded from hrpi_perrprecord, and an unknown key throws, which aborts
            // the whole build. HashMap iteration order is unspecified, so the output order need
            // not follow insertion.
            DynamicObject dbDy = this.getHrpiPerrprecord(pkId);
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_PERRPRECORD_SERVICE_HELPER, dataEntity, dbDy,
                    dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * 根据id查询出来的DynamicObject赋值保存返回
     *
     * @param dataEntities DynamicObject数据对象
     */
    public DynamicObject[] getImportSaveByPerrprecord(DynamicObject[] dataEntities) {
        // The output array is index-aligned with the input: element i is built from
        // dataEntities[i].
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject importSaveDy = HrpiServiceOperateParam
                    .getSaveDy(HRPI_PERRPRECORD_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }

}
