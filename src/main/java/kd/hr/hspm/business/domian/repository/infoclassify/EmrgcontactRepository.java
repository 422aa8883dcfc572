/*
 * Reads emergency-contact data and builds the objects needed to write it to a second entity. Plain
 * reads go through the hspm_emrgcontact helper, and the Hrpi methods go through hrpi_emrgcontact.
 * A single lookup that finds nothing raises a KDBizException with a localized message. The save,
 * update and import builders each hand the input objects and the hrpi helper to
 * HrpiServiceOperateParam. The update path first reloads the current hrpi record so it can be
 * passed together with the new data. A single shared instance is obtained from getInstance.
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
 * desc: 紧急联系人 Repository
 */
public class EmrgcontactRepository {
    /**
     * Helper for hspm_emrgcontact; only getEmrgcontact and queryByPkIdList read through it.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hspm_emrgcontact");
    /**
     * Helper for hrpi_emrgcontact; every Hrpi read and every save, update and import builder uses
     * it.
     */
    private static final HRBaseServiceHelper HRPI_EMRGCONTAC_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_emrgcontact");

    /**
     * Private constructor, so only the Holder creates an instance.
     */
    private EmrgcontactRepository() {
    }

    public static EmrgcontactRepository getInstance() {
        return EmrgcontactRepository.Holder.INSTANCE;
    }

    /**
     * The JVM initializes this class, and so builds INSTANCE, once, when getInstance first touches
     * it.
     */
    private static class Holder {
        static final EmrgcontactRepository INSTANCE = new EmrgcontactRepository();
    }

    public DynamicObject getEmrgcontact(Long emrgcontactId, String selectProperties) {
        // When selectProperties is empty the full object is loaded; otherwise only the named
        // fields are queried.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? SERVICE_HELPER.loadSingle(emrgcontactId) : SERVICE_HELPER.queryOne(selectProperties, emrgcontactId);
        if (HRObjectUtils.isEmpty(dbDy)) throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        return dbDy;
    }

    /**
     * No existence check here: matching rows are returned as they are, with no exception for ids
     * that are not found.
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("id", "in", pkIdList)});
    }

    public DynamicObject getHrpiEmrgcontact(Long emrgcontactId) {
        // The empty selectProperties routes to loadSingle, so every field of the hrpi record is
        // loaded.
        return getHrpiEmrgcontact(emrgcontactId, "");
    }

    public DynamicObject getHrpiEmrgcontact(Long emrgcontactId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? HRPI_EMRGCONTAC_SERVICE_HELPER.loadSingle(emrgcontactId) : HRPI_EMRGCONTAC_SERVICE_HELPER.queryOne(selectProperties, emrgcontactId);
        if (HRObjectUtils.isEmpty(dbDy)) throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        return dbDy;
    }

    /**
     * Only id, person, boid and sourcevid are fetched. It throws when none of the ids match, but a
     * partial match passes: ids [5, 6] with only 6 stored yield one object.
     */
    public DynamicObject[] queryHrpiEmrgcontactForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        DynamicObject[] dynamicObjects = HRPI_EMRGCONTAC_SERVICE_HELPER.query("id,person,boid,sourcevid", idFilter.toArray());
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0) throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        return dynamicObjects;
    }

    public DynamicObjectCollection getInvokeSaveByEmrgcontact(DynamicObject dataEntity) {
        // Reuses the array overload by wrapping the one object.
        return getInvokeSaveByEmrgcontact(new DynamicObject[]{dataEntity});
    }

    public DynamicObjectCollection getInvokeSaveByEmrgcontact(DynamicObject[] dataEntities) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject dataEntity : dataEntities) {
            // Every call receives this same collection, and the method returns it after the loop.
            HrpiServiceOperateParam.getInvokeSave(HRPI_EMRGCONTAC_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    public DynamicObjectCollection getInvokeUpdateByEmrgcontact(Long pkId, DynamicObject dataEntity) {
        // Wraps the single pair in a map so the batch overload does the work.
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        dataEntityMap.put(pkId, dataEntity);
        return getInvokeUpdateByEmrgcontact(dataEntityMap);
    }

    public DynamicObjectCollection getInvokeUpdateByEmrgcontact(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            // Loads the complete stored hrpi record for this key. If it is missing, the exception
            // aborts the entire map, and no partial collection is returned. HashMap iteration
            // order decides the order of processing.
            DynamicObject dbDy = getHrpiEmrgcontact(pkId);
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_EMRGCONTAC_SERVICE_HELPER, dataEntity, dbDy, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    public DynamicObject[] getImportSaveByEmrgcontact(DynamicObject[] dataEntities) {
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            // Each output index matches its input index, and the result has the input's length.
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_EMRGCONTAC_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }
}
