/*
 * Reads fertility-information data and builds the objects needed to write it to a second entity.
 * Plain reads run against the hspm_fertilityinfo helper, and the Hrpi methods run against
 * hrpi_fertilityinfo. Single lookups throw a KDBizException with a localized message when nothing
 * is found. The save, update and import builders give each input object and the hrpi helper to
 * HrpiServiceOperateParam. The update builder first reloads the stored hrpi record so it can be
 * passed next to the new values. One shared instance is handed out by getInstance.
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
 * desc: 生育信息
 */
public class FertilityinfoRepository {

    /**
     * Instance fields, but since the Holder creates just one repository, each helper is made once.
     * This one backs getFertilityinfo and queryByPkIdList.
     */
    private final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hspm_fertilityinfo");
    /**
     * Backs the Hrpi reads and all save, update and import builders.
     */
    private final HRBaseServiceHelper HRPI_FERTILITYINFO_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_fertilityinfo");

    /**
     * Private, leaving Holder.INSTANCE as the only instance.
     */
    private FertilityinfoRepository() {
    }

    public static FertilityinfoRepository getInstance() {
        return FertilityinfoRepository.Holder.INSTANCE;
    }

    /**
     * This nested class is initialized by the JVM, building INSTANCE, once, on the first call to
     * getInstance.
     */
    private static class Holder {
        static final FertilityinfoRepository INSTANCE = new FertilityinfoRepository();
    }

    public DynamicObject getFertilityinfo(Long fertilityinfoId, String selectProperties) {
        // If selectProperties is empty the full object is loaded; otherwise queryOne returns just
        // the requested fields.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? SERVICE_HELPER.loadSingle(fertilityinfoId) : SERVICE_HELPER.queryOne(selectProperties, fertilityinfoId);
        // Covers a lookup that found nothing, so callers never receive an empty result.
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        }
        return dbDy;
    }

    /**
     * Returns the rows that match without any existence check, so ids that are not found raise no
     * error.
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("id", "in", pkIdList)});
    }

    public DynamicObject getHrpiFertilityinfo(Long fertilityinfoId) {
        // Passing an empty string forces the loadSingle branch and a full load.
        return getHrpiFertilityinfo(fertilityinfoId, "");
    }

    public DynamicObject getHrpiFertilityinfo(Long fertilityinfoId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? HRPI_FERTILITYINFO_SERVICE_HELPER.loadSingle(fertilityinfoId) : HRPI_FERTILITYINFO_SERVICE_HELPER.queryOne(selectProperties, fertilityinfoId);
        if (HRObjectUtils.isEmpty(dbDy)) throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        return dbDy;
    }

    /**
     * Fetches only id, person, boid and sourcevid. It throws only when nothing matches: for ids
     * [7, 8] with only 8 stored, one object is returned without error.
     */
    public DynamicObject[] queryHrpiFertilityinfoForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        DynamicObject[] dynamicObjects = HRPI_FERTILITYINFO_SERVICE_HELPER.query("id,person,boid,sourcevid", idFilter.toArray());
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0) throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        return dynamicObjects;
    }

    public DynamicObjectCollection getInvokeSaveByFertilityinfo(DynamicObject dataEntity) {
        // Wraps the single object so the array overload can be reused.
        return getInvokeSaveByFertilityinfo(new DynamicObject[]{dataEntity});
    }

    public DynamicObjectCollection getInvokeSaveByFertilityinfo(DynamicObject[] dataEntities) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject dataEntity : dataEntities) {
            // The shared collection is passed on each call and returned once the loop ends.
            HrpiServiceOperateParam.getInvokeSave(HRPI_FERTILITYINFO_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    public DynamicObjectCollection getInvokeUpdateByFertilityinfo(Long pkId, DynamicObject dataEntity) {
        // Wraps the single pair in a map so the batch path handles it.
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        dataEntityMap.put(pkId, dataEntity);
        return getInvokeUpdateByFertilityinfo(dataEntityMap);
    }

    public DynamicObjectCollection getInvokeUpdateByFertilityinfo(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            // Loads the complete stored hrpi record by key. A missing one throws and ends the
            // whole batch. Processing follows HashMap iteration order.
            DynamicObject dbDy = getHrpiFertilityinfo(pkId);
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_FERTILITYINFO_SERVICE_HELPER, dataEntity, dbDy, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    public DynamicObject[] getImportSaveByFertilityinfo(DynamicObject[] dataEntities) {
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            // Output slot i matches input slot i, and the result length equals the input length.
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_FERTILITYINFO_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }
}
