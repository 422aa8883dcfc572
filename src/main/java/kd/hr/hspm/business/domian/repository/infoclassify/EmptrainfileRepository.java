/*
 * Reads training-record data and builds the objects needed to write it to a second entity. Plain
 * reads use the hspm_emptrainfile helper, while the methods with Hrpi in their names use
 * hrpi_emptrainfile. Single-record lookups throw a KDBizException with a localized message when no
 * row comes back. The save, update and import builders pass each input object, together with the
 * hrpi helper, to HrpiServiceOperateParam and hand back what it produces. The update builder first
 * reloads the stored hrpi record so it can be passed next to the new data. Callers reach one
 * shared instance through getInstance.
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
 * desc: 培训记录 repository
 */
public class EmptrainfileRepository {
    /**
     * Bound to hspm_emptrainfile and used only by getEmptrainfile and queryByPkIdList.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hspm_emptrainfile");
    /**
     * Bound to hrpi_emptrainfile and used by the Hrpi reads and by every save, update and import
     * builder.
     */
    private static final HRBaseServiceHelper HRPI_EMPTRAINFILE_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_emptrainfile");

    /**
     * Private, so the Holder instance is the only one that exists.
     */
    private EmptrainfileRepository() {
    }

    public static EmptrainfileRepository getInstance() {
        return EmptrainfileRepository.Holder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so creates INSTANCE, once, on the
     * first call to getInstance.
     */
    private static class Holder {
        static final EmptrainfileRepository INSTANCE = new EmptrainfileRepository();
    }

    public DynamicObject getEmptrainfile(Long emptrainfileId, String selectProperties) {
        // An empty selectProperties loads the whole object with loadSingle; otherwise queryOne
        // fetches only the listed fields.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? SERVICE_HELPER.loadSingle(emptrainfileId) : SERVICE_HELPER.queryOne(selectProperties, emptrainfileId);
        if (HRObjectUtils.isEmpty(dbDy)) throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        return dbDy;
    }

    /**
     * Unlike the single-record lookups, this returns whatever the id filter matches and throws
     * nothing when ids are absent.
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("id", "in", pkIdList)});
    }

    public DynamicObject getHrpiEmptrainfile(Long emptrainfileId) {
        // The empty string selects the loadSingle path, so the full hrpi record is returned.
        return getHrpiEmptrainfile(emptrainfileId, "");
    }

    public DynamicObject getHrpiEmptrainfile(Long emptrainfileId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? HRPI_EMPTRAINFILE_SERVICE_HELPER.loadSingle(emptrainfileId) : HRPI_EMPTRAINFILE_SERVICE_HELPER.queryOne(selectProperties, emptrainfileId);
        if (HRObjectUtils.isEmpty(dbDy)) throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        return dbDy;
    }

    /**
     * Fetches only id, person, boid and sourcevid. It throws only when no id matches: for ids [1,
     * 2] with just 1 stored, a one-element array comes back without error.
     */
    public DynamicObject[] queryHrpiEmptrainfileForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        DynamicObject[] dynamicObjects = HRPI_EMPTRAINFILE_SERVICE_HELPER.query("id,person,boid,sourcevid", idFilter.toArray());
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0) throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        return dynamicObjects;
    }

    public DynamicObjectCollection getInvokeSaveByEmptrainfile(DynamicObject dataEntity) {
        // Wraps the single object in an array so both overloads share one path.
        return getInvokeSaveByEmptrainfile(new DynamicObject[]{dataEntity});
    }

    public DynamicObjectCollection getInvokeSaveByEmptrainfile(DynamicObject[] dataEntities) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject dataEntity : dataEntities) {
            // The same collection is passed on every call, and that collection is what the method
            // returns.
            HrpiServiceOperateParam.getInvokeSave(HRPI_EMPTRAINFILE_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    public DynamicObjectCollection getInvokeUpdateByEmptrainfile(Long pkId, DynamicObject dataEntity) {
        // Puts the one pair into a map so the batch overload can be reused.
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        dataEntityMap.put(pkId, dataEntity);
        return getInvokeUpdateByEmptrainfile(dataEntityMap);
    }

    public DynamicObjectCollection getInvokeUpdateByEmptrainfile(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            // Reloads the full stored hrpi record for this key. A missing key throws and stops the
            // whole batch, so nothing is returned. Entries are visited in the HashMap's iteration
            // order, not in insertion order.
            DynamicObject dbDy = getHrpiEmptrainfile(pkId);
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_EMPTRAINFILE_SERVICE_HELPER, dataEntity, dbDy, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    public DynamicObject[] getImportSaveByEmptrainfile(DynamicObject[] dataEntities) {
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            // Result slot i always corresponds to input slot i, and the array is as long as the
            // input.
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_EMPTRAINFILE_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }
}
