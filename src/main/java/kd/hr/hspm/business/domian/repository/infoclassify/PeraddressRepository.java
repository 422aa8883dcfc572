/*
 * Serves address records from hspm_peraddress and hrpi_peraddress, and shapes hrpi rows for save,
 * update and import through HrpiServiceOperateParam. One shared instance holds a helper per
 * entity: hspm reads use the first, and all hrpi lookups, batch builders and import use the
 * second. Save and import pass each incoming object straight to HrpiServiceOperateParam. Update
 * first fetches the stored hrpi row by key, which throws if the key has no row.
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
 * @Description 地址
 */
public class PeraddressRepository {
    /**
     * Reads here go to hspm_peraddress; the next field covers hrpi_peraddress.
     */
    private final HRBaseServiceHelper SERVICE_HELPER;
    private final HRBaseServiceHelper HRPI_PERADDRESS_SERVICE_HELPER;

    private PeraddressRepository() {
        // Both helpers are built once, when Holder creates the sole instance; the private
        // constructor keeps callers on getInstance.
        SERVICE_HELPER = new HRBaseServiceHelper("hspm_peraddress");
        HRPI_PERADDRESS_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_peraddress");
    }

    public static PeraddressRepository getInstance() {
        return PeraddressRepository.Holder.INSTANCE;
    }

    private static class Holder {
        static final PeraddressRepository INSTANCE = new PeraddressRepository();
    }

    /**
     * 根据id查询数据，数据不存在时抛出异常
     *
     * @param peraddressId 地址id
     * @param selectProperties 查询字段
     * @return hspm_peraddress
     */
    public DynamicObject getPeraddress(Long peraddressId, String selectProperties) {
        // With selectProperties empty the full object is loaded; with a list such as "id,person"
        // only those fields come back.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties)
                ? SERVICE_HELPER.loadSingle(peraddressId)
                : SERVICE_HELPER.queryOne(selectProperties, peraddressId);
        // A missing or deleted record surfaces as a KDBizException rather than as a returned
        // value.
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        // Missing ids raise nothing here; they are just absent from the returned array.
        return this.SERVICE_HELPER.query(new QFilter[]{new QFilter("id", "in", pkIdList)});
    }

    // ----------------------------人员信息版本库------------------------------------
    /**
     * 根据id查询数据，数据不存在时抛出异常
     *
     * @param peraddressId 地址数据id
     * @return hrpi_peraddress
     */
    public DynamicObject getHrpiPeraddress(Long peraddressId) {
        return getHrpiPeraddress(peraddressId, "");
    }

    /**
     * 根据id查询数据，数据不存在时抛出异常
     *
     * @param peraddressId 地址数据id
     * @param selectProperties 查询字段
     * @return hrpi_peraddress
     */
    public DynamicObject getHrpiPeraddress(Long peraddressId, String selectProperties) {
        // The same selection rule as getPeraddress applies, but against hrpi_peraddress.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties)
                ? HRPI_PERADDRESS_SERVICE_HELPER.loadSingle(peraddressId)
                : HRPI_PERADDRESS_SERVICE_HELPER.queryOne(selectProperties, peraddressId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    /**
     * 人员信息变更调用，根据主键ID集合查询该版本表id,person,boid,sourcevid字段
     *
     * @param pkIdList 主键ID集合
     * @return 查询到的数据，无数据时抛出异常
     */
    public DynamicObject[] queryHrpiPeraddressForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        // Only these four fields are loaded, so other properties on the returned objects must not
        // be relied on.
        DynamicObject[] dynamicObjects = HRPI_PERADDRESS_SERVICE_HELPER.query("id,person,boid,sourcevid", idFilter.toArray());

        // Partial matches pass: with ids [5, 6] and only 6 stored, a one-element array is
        // returned; only zero matches throws.
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        }
        return dynamicObjects;
    }

    // --------------地址数据封装
    /**
     * 地址业务库保存后调用数据获取
     *
     * @param dataEntity 地址数据
     * @return 地址人员信息库保存动态集合
     */
    public DynamicObjectCollection getInvokeSaveByPeraddress(DynamicObject dataEntity) {
        // The single object is routed through the array overload so the save logic lives in one
        // loop.
        return getInvokeSaveByPeraddress(new DynamicObject[]{dataEntity});
    }

    /**
     * 地址业务库保存后调用数据获取
     *
     * @param dataEntities 地址数据
     * @return 地址人员信息库保存动态集合
     */
    public DynamicObjectCollection getInvokeSaveByPeraddress(DynamicObject[] dataEntities) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        // One collection is shared by all iterations and returned; with no entities it is returned
        // empty.
        for (DynamicObject dataEntity : dataEntities) {
            HrpiServiceOperateParam.getInvokeSave(HRPI_PERADDRESS_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * 地址业务库保存后调用数据获取
     *
     * @param pkId 人员信息id
     * @param dataEntity 地址数据
     * @return 地址人员信息库保存动态集合
     */
    public DynamicObjectCollection getInvokeUpdateByPeraddress(Long pkId, DynamicObject dataEntity) {
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        // A one-entry map reuses the batch path, including its lookup of the stored row.
        dataEntityMap.put(pkId, dataEntity);
        return getInvokeUpdateByPeraddress(dataEntityMap);
    }

    /**
     * 地址业务库保存后调用数据获取
     *
     * @param dataEntityMap 地址数据
     * @return 地址人员信息库保存动态集合
     */
    public DynamicObjectCollection getInvokeUpdateByPeraddress(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        // For each key the stored hrpi row is loaded before the incoming object is handed over
        // with it. The first key with no row throws, so a map of three keys where the second is
        // unknown returns nothing.
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            DynamicObject dbDy = getHrpiPeraddress(pkId);
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_PERADDRESS_SERVICE_HELPER, dataEntity, dbDy, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * 导入时直接新增，获取新增行表数据
     *
     * @param dataEntities 地址数据集合
     * @return 返回新增行数据集合
     */
    public DynamicObject[] getImportSaveByPeraddress(DynamicObject[] dataEntities) {
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        // Index i of the result corresponds to dataEntities[i]; a null input array would fail on
        // length before any work.
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_PERADDRESS_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }

}
