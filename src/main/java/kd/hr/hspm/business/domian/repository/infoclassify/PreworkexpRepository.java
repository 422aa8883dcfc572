/*
 * Reads and prepares records of two entities, hspm_preworkexp and hrpi_preworkexp, each reached
 * through its own HRBaseServiceHelper held by one lazily created shared instance. Lookups by id
 * either load a full record or query only chosen properties, and they throw KDBizException when
 * nothing comes back. The save, update and import builders hand the caller's data entities to
 * HrpiServiceOperateParam together with the hrpi helper. The update path first loads the current
 * hrpi record for each id, so that record must already exist.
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

public class PreworkexpRepository {

    /**
     * Helper bound to hspm_preworkexp; only getPreworkexp and queryByPkIdList use it.
     */
    private final HRBaseServiceHelper SERVICE_HELPER;
    /**
     * Helper bound to hrpi_preworkexp; every hrpi lookup and every HrpiServiceOperateParam call
     * goes through it.
     */
    private final HRBaseServiceHelper HRPI_PREWORKEXP_SERVICE_HELPER;

    private PreworkexpRepository() {
        this.SERVICE_HELPER = new HRBaseServiceHelper("hspm_preworkexp");
        this.HRPI_PREWORKEXP_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_preworkexp");
    }

    public static PreworkexpRepository getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE the first time getInstance touches Holder, so construction is lazy
     * and runs once without explicit locking.
     */
    private static class Holder {
        static final PreworkexpRepository INSTANCE = new PreworkexpRepository();
    }


    /**
     * An empty selectProperties loads the whole record; otherwise only the named properties are
     * queried, so "id,person" yields an object carrying just those fields.
     */
    public DynamicObject getPreworkexp(Long preworkexpId, String selectProperties) {
        // 构造返回值
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? SERVICE_HELPER.loadSingle(preworkexpId) :
                SERVICE_HELPER.queryOne(selectProperties, preworkexpId);
        // A missing id fails here with a localized business error instead of handing null to the
        // caller.
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0",
                    "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    /**
     * Unlike the single lookups there is no emptiness check, so ids that match nothing are simply
     * absent from the returned array.
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("id", "in", pkIdList)});
    }

    public DynamicObject getHrpiPreworkexp(Long preworkexpId) {
        // Passing "" makes the overload below take the full-load branch.
        return getHrpiPreworkexp(preworkexpId, "");
    }

    public DynamicObject getHrpiPreworkexp(Long preworkexpId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? HRPI_PREWORKEXP_SERVICE_HELPER.loadSingle(preworkexpId) :
                HRPI_PREWORKEXP_SERVICE_HELPER.queryOne(selectProperties, preworkexpId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0",
                    "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    public DynamicObject[] queryHrpiPreworkexpForPerChg(List<Long> pkIdList){
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        // Fetches only id, person, boid and sourcevid, which is enough to identify each record
        // without loading whole objects.
        DynamicObject[] dynamicObjects = HRPI_PREWORKEXP_SERVICE_HELPER.query("id,person,boid,sourcevid", idFilter.toArray());
        // Throws only when no id matches; a partial match, such as 2 of 3 ids found, still returns
        // the 2 rows.
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0",
                    "hr-hspm-business", new Object[0]));
        }
        return dynamicObjects;
    }

    public DynamicObjectCollection getInvokeSaveByPreworkexp(DynamicObject dataEntity) {
        return getInvokeSaveByPreworkexp(new DynamicObject[]{dataEntity});
    }

    /**
     * One collection is passed to every getInvokeSave call and then returned, so a single-entity
     * call gives the same shape as a batch.
     */
    public DynamicObjectCollection getInvokeSaveByPreworkexp(DynamicObject[] dataEntities) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject dataEntity : dataEntities) {
            HrpiServiceOperateParam.getInvokeSave(HRPI_PREWORKEXP_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * Wraps the pair in a one-entry map so that single and batch updates share one path.
     */
    public DynamicObjectCollection getInvokeUpdateByPreworkexp(Long pkId, DynamicObject dataEntity) {
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        dataEntityMap.put(pkId, dataEntity);
        return getInvokeUpdateByPreworkexp(dataEntityMap);
    }

    /**
     * Entries are handled in the passed map's own iteration order.
     */
    public DynamicObjectCollection getInvokeUpdateByPreworkexp(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            // Loads the current hrpi record in full; an id with no record throws and aborts the
            // whole batch, so nothing is returned.
            DynamicObject dbDy = getHrpiPreworkexp(pkId);
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_PREWORKEXP_SERVICE_HELPER, dataEntity, dbDy, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * The result is index-aligned with the input: element i is built from dataEntities[i], and an
     * empty input gives an empty array.
     */
    public DynamicObject[] getImportSaveByPreworkexp(DynamicObject[] dataEntities) {
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_PREWORKEXP_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }
}
