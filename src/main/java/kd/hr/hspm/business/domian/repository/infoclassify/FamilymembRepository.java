/*
 * Reads family-member data and builds the objects needed to write it to a second entity. Plain
 * reads use the hspm_familymemb helper, and the methods named Hrpi use hrpi_familymemb. A
 * single-record read that finds no row throws a KDBizException with a localized message. The save,
 * update and import builders pass each input object, with the hrpi helper, to
 * HrpiServiceOperateParam. The update builder first reloads the stored hrpi record so it can be
 * passed alongside the incoming data. All callers share the one instance returned by getInstance.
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
 * desc: 家庭成员
 */
public class FamilymembRepository {
    /**
     * Instance fields rather than static ones, but the Holder keeps a single instance, so each
     * helper is built once. This one serves getFamilymemb and queryByPkIdList.
     */
    private final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hspm_familymemb");
    /**
     * Serves the Hrpi reads and all save, update and import builders.
     */
    private final HRBaseServiceHelper HRPI_FAMILYMEMB_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_familymemb");

    /**
     * Private, so Holder.INSTANCE is the only instance.
     */
    private FamilymembRepository() {
    }

    public static FamilymembRepository getInstance() {
        return FamilymembRepository.Holder.INSTANCE;
    }

    /**
     * The JVM initializes this nested class, and creates INSTANCE, once, on the first getInstance
     * call.
     */
    private static class Holder {
        static final FamilymembRepository INSTANCE = new FamilymembRepository();
    }

    public DynamicObject getFamilymemb(Long familymembId, String selectProperties) {
        // An empty selectProperties means loadSingle of the whole object; a non-empty one means
        // queryOne restricted to those fields.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? SERVICE_HELPER.loadSingle(familymembId) : SERVICE_HELPER.queryOne(selectProperties, familymembId);
        if (HRObjectUtils.isEmpty(dbDy)) throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        return dbDy;
    }

    /**
     * Returns the matches as they are and never throws for ids that are not found, unlike the
     * single lookups.
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("id", "in", pkIdList)});
    }

    public DynamicObject getHrpiFamilymemb(Long familymembId) {
        // The empty string sends the lookup down the loadSingle branch, so all fields are loaded.
        return getHrpiFamilymemb(familymembId, "");
    }

    public DynamicObject getHrpiFamilymemb(Long familymembId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? HRPI_FAMILYMEMB_SERVICE_HELPER.loadSingle(familymembId) : HRPI_FAMILYMEMB_SERVICE_HELPER.queryOne(selectProperties, familymembId);
        if (HRObjectUtils.isEmpty(dbDy)) throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        return dbDy;
    }

    /**
     * Fetches only id, person, boid and sourcevid. The exception fires only on zero matches, so
     * ids [3, 4] with only 3 stored return a single object quietly.
     */
    public DynamicObject[] queryHrpiFamilymembForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        DynamicObject[] dynamicObjects = HRPI_FAMILYMEMB_SERVICE_HELPER.query("id,person,boid,sourcevid", idFilter.toArray());
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0) throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        return dynamicObjects;
    }

    public DynamicObjectCollection getInvokeSaveByFamilymemb(DynamicObject dataEntity) {
        // Wraps the one object so the array overload handles it.
        return getInvokeSaveByFamilymemb(new DynamicObject[]{dataEntity});
    }

    public DynamicObjectCollection getInvokeSaveByFamilymemb(DynamicObject[] dataEntities) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject dataEntity : dataEntities) {
            // The same collection goes into each call and is returned after the last one.
            HrpiServiceOperateParam.getInvokeSave(HRPI_FAMILYMEMB_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    public DynamicObjectCollection getInvokeUpdateByFamilymemb(Long pkId, DynamicObject dataEntity) {
        // Wraps the single pair in a map and delegates to the batch overload.
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        dataEntityMap.put(pkId, dataEntity);
        return getInvokeUpdateByFamilymemb(dataEntityMap);
    }

    public DynamicObjectCollection getInvokeUpdateByFamilymemb(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            // Fetches the full stored hrpi record by key. A missing record throws and abandons the
            // whole batch. Order follows HashMap iteration rather than insertion.
            DynamicObject dbDy = getHrpiFamilymemb(pkId);
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_FAMILYMEMB_SERVICE_HELPER, dataEntity, dbDy, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    public DynamicObject[] getImportSaveByFamilymemb(DynamicObject[] dataEntities) {
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            // Index i of the result always belongs to index i of the input, and both arrays have
            // the same length.
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_FAMILYMEMB_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }

}
