/*
 * Handles contact records in hspm_percontact and hrpi_percontact. Id lookups throw when nothing is
 * found. Batch builders hand each object to HrpiServiceOperateParam for hrpi save or update, and
 * an import path overwrites existing hrpi rows. One lazily created instance owns both helpers.
 * Update and import-override both start by loading the stored hrpi row for each id, so every id
 * they receive must already exist there or the call aborts with KDBizException.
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
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.helper.BasedataHelper;
import kd.sdk.hr.hspm.common.utils.HrpiServiceOperateParam;

/**
 * @Description 联系信息
 */
public class PercontactRepository {
    /**
     * The hspm_percontact helper is used by getPercontact and queryByPkIdList; everything else
     * works on hrpi_percontact.
     */
    private final HRBaseServiceHelper SERVICE_HELPER;
    private final HRBaseServiceHelper HRPI_PERCONTACT_SERVICE_HELPER;

    private PercontactRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hspm_percontact");
        HRPI_PERCONTACT_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_percontact");
    }

    public static PercontactRepository getInstance() {
        // Holder is initialized on first use, so this always returns the same instance.
        return PercontactRepository.Holder.INSTANCE;
    }

    private static class Holder {
        static final PercontactRepository INSTANCE = new PercontactRepository();
    }

    /**
     * 根据id查询数据，数据不存在时抛出异常
     *
     * @param percontactId 联系信息id
     * @param selectProperties 查询字段
     * @return hspm_percontact
     */
    public DynamicObject getPercontact(Long percontactId, String selectProperties) {
        // An empty selectProperties means loadSingle and the full object; otherwise queryOne
        // returns only the named fields.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties)
                ? SERVICE_HELPER.loadSingle(percontactId)
                : SERVICE_HELPER.queryOne(selectProperties, percontactId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        // There is no not-found check: missing ids are simply not in the result.
        return this.SERVICE_HELPER.query(new QFilter[]{new QFilter("id", "in", pkIdList)});
    }

    // ----------------------------人员信息版本库------------------------------------
    /**
     * 根据id查询数据，数据不存在时抛出异常
     *
     * @param percontactId 联系信息数据id
     * @param selectProperties 查询字段
     * @return hrpi_percontact
     */
    public DynamicObject getHrpiPercontact(Long percontactId, String selectProperties) {
        // There is no single-argument overload; callers pass "" to get the full object, as the
        // update and import code below do.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties)
                ? HRPI_PERCONTACT_SERVICE_HELPER.loadSingle(percontactId)
                : HRPI_PERCONTACT_SERVICE_HELPER.queryOne(selectProperties, percontactId);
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
    public DynamicObject[] queryHrpiPercontactForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        DynamicObject[] dynamicObjects = HRPI_PERCONTACT_SERVICE_HELPER.query("id,person,boid,sourcevid", idFilter.toArray());

        // This throws only when no id matches at all; a partial match returns just the found rows.
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        }
        return dynamicObjects;
    }

    // --------------联系信息数据封装
    /**
     * 联系信息业务库保存后调用数据获取
     *
     * @param dataEntity 联系信息数据
     * @return 联系信息人员信息库保存动态集合
     */
    public DynamicObjectCollection getInvokeSaveByPercontact(DynamicObject dataEntity) {
        return getInvokeSaveByPercontact(new DynamicObject[]{dataEntity});
    }

    /**
     * 联系信息业务库保存后调用数据获取
     *
     * @param dataEntities 联系信息数据
     * @return 联系信息人员信息库保存动态集合
     */
    public DynamicObjectCollection getInvokeSaveByPercontact(DynamicObject[] dataEntities) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        // All entities share one collection, which is the value returned.
        for (DynamicObject dataEntity : dataEntities) {
            HrpiServiceOperateParam.getInvokeSave(HRPI_PERCONTACT_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * 联系信息业务库保存后调用数据获取
     *
     * @param pkId 联系信息数据id
     * @param dataEntity 联系信息数据
     * @return 联系信息人员信息库保存动态集合
     */
    public DynamicObjectCollection getInvokeUpdateByPercontact(Long pkId, DynamicObject dataEntity) {
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        // Wrapping the object in a map lets the single case share the batch loop and its lookup.
        dataEntityMap.put(pkId, dataEntity);
        return getInvokeUpdateByPercontact(dataEntityMap);
    }

    /**
     * 联系信息业务库保存后调用数据获取
     *
     * @param dataEntityMap 联系信息数据
     * @return 联系信息人员信息库保存动态集合
     */
    public DynamicObjectCollection getInvokeUpdateByPercontact(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            // This loads the full stored row for the key; if the key is unknown, the exception
            // stops the loop and no collection is returned.
            DynamicObject dbDy = getHrpiPercontact(pkId, "");
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_PERCONTACT_SERVICE_HELPER, dataEntity, dbDy, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * 导入覆盖：将导入数据复制到人员信息库中已有的同id数据上
     *
     * @param dataEntities 联系信息数据集合
     * @return 覆盖后的数据集合
     */
    public DynamicObject[] getImportOverrideByPercontact(DynamicObject[] dataEntities) {
        DynamicObject[] importOverrideDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject dy = dataEntities[i];
            // The cast requires a Long primary key; any other key type throws ClassCastException
            // here.
            Long pkId = (Long) dy.getPkValue();
            // Every imported row must already exist in hrpi_percontact; otherwise the lookup
            // throws and the whole import is abandoned.
            DynamicObject dbDy = this.getHrpiPercontact(pkId, "");
            // The result slot holds the stored object after the copy and init steps, not the
            // imported one.
            HRDynamicObjectUtils.copy(dy, dbDy);
            BasedataHelper.setInitData(dbDy);
            // Setting id last guarantees each returned object carries the imported key, whatever
            // the copy and init steps changed.
            dbDy.set("id", pkId);
            importOverrideDys[i] = dbDy;
        }
        return importOverrideDys;
    }

}
