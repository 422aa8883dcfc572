/*
 * Reads and prepares records of hspm_rsmpatinv and hrpi_rsmpatinv through two HRBaseServiceHelper
 * instances owned by one lazily built shared repository. Single-record lookups load either the
 * full record or only the requested properties, and they raise KDBizException on a miss. The save,
 * update and import helpers pass caller data, along with the hrpi helper, to
 * HrpiServiceOperateParam. Updates look up the stored hrpi record for each id before building
 * their result, so unknown ids stop the call.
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

public class RsmpatinvRepository {

    /**
     * Helper for hspm_rsmpatinv, used by getRsmpatinv and queryByPkIdList only.
     */
    private final HRBaseServiceHelper SERVICE_HELPER;
    /**
     * Helper for hrpi_rsmpatinv, shared by all hrpi lookups and all HrpiServiceOperateParam calls.
     */
    private final HRBaseServiceHelper HRPI_RSMPATINV_SERVICE_HELPER;

    private RsmpatinvRepository() {
        this.SERVICE_HELPER = new HRBaseServiceHelper("hspm_rsmpatinv");
        this.HRPI_RSMPATINV_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_rsmpatinv");
    }

    public static RsmpatinvRepository getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * Holder is initialized by the JVM on first access from getInstance, giving one lazily created
     * instance without synchronization code.
     */
    private static class Holder {
        static final RsmpatinvRepository INSTANCE = new RsmpatinvRepository();
    }


    /**
     * When selectProperties is empty the full record is loaded; otherwise queryOne returns an
     * object holding only the listed properties.
     */
    public DynamicObject getRsmpatinv(Long rsmpatinvId, String selectProperties) {
        // 构造返回值
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? SERVICE_HELPER.loadSingle(rsmpatinvId) :
                SERVICE_HELPER.queryOne(selectProperties, rsmpatinvId);
        // A missing record becomes a localized business exception rather than a null result.
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0",
                    "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    /**
     * No emptiness check here: unmatched ids are just left out, and no match gives back whatever
     * the helper returns for zero rows.
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("id", "in", pkIdList)});
    }

    public DynamicObject getHrpiRsmpatinv(Long rsmpatinvId) {
        // The empty string routes the call to the full-load branch of the overload below.
        return getHrpiRsmpatinv(rsmpatinvId, "");
    }

    public DynamicObject getHrpiRsmpatinv(Long rsmpatinvId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? HRPI_RSMPATINV_SERVICE_HELPER.loadSingle(rsmpatinvId) :
                HRPI_RSMPATINV_SERVICE_HELPER.queryOne(selectProperties, rsmpatinvId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0",
                    "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    public DynamicObject[] queryHrpiRsmpatinvForPerChg(List<Long> pkIdList){
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        // Only id, person, boid and sourcevid are selected, a light projection for identifying
        // records.
        DynamicObject[] dynamicObjects = HRPI_RSMPATINV_SERVICE_HELPER.query("id,person,boid,sourcevid", idFilter.toArray());
        // Raises an error only when no row at all matches; partly matched id lists return the rows
        // that were found.
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0",
                    "hr-hspm-business", new Object[0]));
        }
        return dynamicObjects;
    }

    public DynamicObjectCollection getInvokeSaveByRsmpatinv(DynamicObject dataEntity) {
        return getInvokeSaveByRsmpatinv(new DynamicObject[]{dataEntity});
    }

    /**
     * Every entity is handed to getInvokeSave together with the same collection, which is then
     * returned; the single-entity overload reuses this loop.
     */
    public DynamicObjectCollection getInvokeSaveByRsmpatinv(DynamicObject[] dataEntities) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject dataEntity : dataEntities) {
            HrpiServiceOperateParam.getInvokeSave(HRPI_RSMPATINV_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * A one-entry map lets single updates reuse the batch method.
     */
    public DynamicObjectCollection getInvokeUpdateByRsmpatinv(Long pkId, DynamicObject dataEntity) {
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        dataEntityMap.put(pkId, dataEntity);
        return getInvokeUpdateByRsmpatinv(dataEntityMap);
    }

    /**
     * Processing follows the iteration order of the map the caller passes in.
     */
    public DynamicObjectCollection getInvokeUpdateByRsmpatinv(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            // Full load of the stored hrpi record; an unknown id throws here and the whole batch
            // fails with no partial result.
            DynamicObject dbDy = getHrpiRsmpatinv(pkId);
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_RSMPATINV_SERVICE_HELPER, dataEntity, dbDy, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * Output position i always comes from dataEntities[i], so the result has the input's length
     * and order.
     */
    public DynamicObject[] getImportSaveByRsmpatinv(DynamicObject[] dataEntities) {
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_RSMPATINV_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }
}
