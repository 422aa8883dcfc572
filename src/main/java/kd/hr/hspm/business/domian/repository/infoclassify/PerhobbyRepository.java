/*
 * Reads hobby records from the hspm_perhobby and hrpi_perhobby entities and builds the parameter
 * collections used to save, update or import hrpi_perhobby records. One lazily created instance,
 * reached through getInstance, holds both service helpers. Single-record lookups throw a
 * KDBizException when nothing is found, and the update builders call such a lookup for each key,
 * so one unknown key stops a whole batch. Every save, update and import builder hands the
 * per-record work to HrpiServiceOperateParam with the hrpi_perhobby helper.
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
 * 兴趣爱好仓库，相关操作都需要放该类
 *
 */
public class PerhobbyRepository {

    /**
     * SERVICE_HELPER serves hspm_perhobby and the next helper serves hrpi_perhobby; they are
     * instance fields, shared only because a single instance exists.
     */
    private final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper( "hspm_perhobby");
    private final HRBaseServiceHelper HRPI_PERHOBBY_SERVICE_HELPER = new HRBaseServiceHelper( "hrpi_perhobby");

    private PerhobbyRepository() {}

    /**
     * Holder idiom: the instance is built when Holder is first initialised on the first call, and
     * JVM class initialisation runs that once even under concurrent calls.
     */
    public static PerhobbyRepository getInstance() {
        return PerhobbyRepository.Holder.INSTANCE;
    }

    private static class Holder {
        static final PerhobbyRepository INSTANCE = new PerhobbyRepository();
    }


    /**
     * An empty selectProperties loads the whole object with loadSingle; otherwise queryOne reads
     * only the listed fields.
     */
    public DynamicObject getPerhobby(Long perhobbyId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? SERVICE_HELPER.loadSingle(perhobbyId)
                : SERVICE_HELPER.queryOne(selectProperties, perhobbyId);
        // A missing record becomes a business exception instead of a null return, so callers need
        // no null check.
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    /**
     * May return an empty array; unlike queryHrpiPerhobbyForPerChg it does not throw when no id
     * matches.
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        return SERVICE_HELPER.query(new QFilter[]{
                new QFilter("id", "in", pkIdList)
        });
    }

    /**
     * Passes an empty field list, so the record is always loaded whole through loadSingle, which
     * is what the update builder uses as the current record.
     */
    public DynamicObject getHrpiPerhobby(Long perhobbyId) {
        return getHrpiPerhobby(perhobbyId, "");
    }

    public DynamicObject getHrpiPerhobby(Long perhobbyId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? HRPI_PERHOBBY_SERVICE_HELPER.loadSingle(perhobbyId)
                : HRPI_PERHOBBY_SERVICE_HELPER.queryOne(selectProperties, perhobbyId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    public DynamicObject[] queryHrpiPerhobbyForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        DynamicObject[] dynamicObjects = HRPI_PERHOBBY_SERVICE_HELPER
                .query("id,person,boid,sourcevid", idFilter.toArray());
        // Throws only when no row matches at all; if some ids match, the shorter array comes back
        // without error, so results need not line up one-to-one with pkIdList.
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
    public DynamicObjectCollection getInvokeSaveByPerhobby(DynamicObject dataEntity) {
        return getInvokeSaveByPerhobby(new DynamicObject[] {dataEntity});
    }

    /**
     * @description 根据保存对象集合，获取校验过的调用保存接口的入参
     * @param dataEntities  保存对象集合
     * @return DynamicObjectCollection 匹配类型的入参集合
     */
    public DynamicObjectCollection  getInvokeSaveByPerhobby(DynamicObject[] dataEntities) {
        // One collection gathers the parameters for every input entity; an empty array yields an
        // empty collection.
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject dataEntity : dataEntities) {
            HrpiServiceOperateParam.getInvokeSave(HRPI_PERHOBBY_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * @description 根据保存对象，获取校验过的调用更新接口的入参
     * @param pkId  当前生效主键（hrpi_perhobby表的ID）
     * @param dataEntity  保存对象
     * @return DynamicObjectCollection 匹配类型的入参集合
     */
    public DynamicObjectCollection getInvokeUpdateByPerhobby(Long pkId, DynamicObject dataEntity) {
        // The single pair goes through the batch path, so it gets the same lookup that throws on
        // an unknown pkId.
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        dataEntityMap.put(pkId, dataEntity);
        return getInvokeUpdateByPerhobby(dataEntityMap);
    }

    /**
     * @description 根据保存对象集合，获取校验过的调用更新接口的入参
     * @param dataEntityMap  key值为当前生效主键，值为保存对象
     * @return DynamicObjectCollection 匹配类型的入参集合
     */
    public DynamicObjectCollection getInvokeUpdateByPerhobby(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            // Loads the current hrpi record for each key; if any key has none, this throws and the
            // partly filled collection is lost. Example: keys 101 and 102 with 102 missing fail
            // the whole call although 101 was valid. HashMap iteration order is not insertion
            // order, so the collection need not follow the caller's order.
            DynamicObject dbDy = getHrpiPerhobby(pkId);
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_PERHOBBY_SERVICE_HELPER, dataEntity, dbDy, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * @description 根据保存对象集合，获取导入保存的对象
     * @param dataEntities  保存对象集合
     * @return DynamicObject[] 导入保存的对象数组
     */
    public DynamicObject[] getImportSaveByPerhobby(DynamicObject[] dataEntities) {
        // Keeps the input's length and positions: importSaveDys[i] is built from dataEntities[i],
        // so results pair with inputs by index.
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_PERHOBBY_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }

}
