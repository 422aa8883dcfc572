/*
 * Reads language-skill records from hspm_languageskills and hrpi_languageskills, and prepares hrpi
 * rows for save, update and import by passing business objects to HrpiServiceOperateParam. One
 * lazily built instance owns a helper for each entity. Lookups by id throw KDBizException when
 * nothing is found. The update path relies on this: it reads the stored hrpi row for every key
 * first, so one unknown key aborts the batch.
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
 * @Description 语言能力及水平
 */
public class LanguageskillsRepository {
    /**
     * The hspm_languageskills helper backs only the first two methods; the hrpi_languageskills
     * helper below backs every other method.
     */
    private final HRBaseServiceHelper SERVICE_HELPER;
    private final HRBaseServiceHelper HRPI_LANGUAGESKILLS_SERVICE_HELPER;

    private LanguageskillsRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hspm_languageskills");
        HRPI_LANGUAGESKILLS_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_languageskills");
    }

    public static LanguageskillsRepository getInstance() {
        // The JVM initializes Holder once, on the first call here, so every caller shares one
        // instance and its two helpers.
        return LanguageskillsRepository.Holder.INSTANCE;
    }

    private static class Holder {
        static final LanguageskillsRepository INSTANCE = new LanguageskillsRepository();
    }

    /**
     * 根据id查询数据，数据不存在时抛出异常
     *
     * @param languageskillsId 语言能力及水平id
     * @param selectProperties 查询字段
     * @return hspm_languageskills
     */
    public DynamicObject getLanguageskills(Long languageskillsId, String selectProperties) {
        // An empty selectProperties loads the whole object; otherwise only the listed fields are
        // fetched, so callers must name every property they later read.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties)
                ? SERVICE_HELPER.loadSingle(languageskillsId)
                : SERVICE_HELPER.queryOne(selectProperties, languageskillsId);
        // A missing record becomes a KDBizException with a localized message instead of a null
        // return.
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        // There is no existence check here: ids without a row are just left out, so the result can
        // be shorter than pkIdList.
        return this.SERVICE_HELPER.query(new QFilter[]{new QFilter("id", "in", pkIdList)});
    }

    // ----------------------------人员信息版本库------------------------------------

    /**
     * 根据id查询数据，数据不存在时抛出异常
     *
     * @param languageskillsId 语言能力及水平数据id
     * @return hrpi_languageskills
     */
    public DynamicObject getHrpiLanguageskills(Long languageskillsId) {
        // The empty string picks the loadSingle branch, which gives the full hrpi object or
        // throws.
        return getHrpiLanguageskills(languageskillsId, "");
    }

    /**
     * 根据id查询数据，数据不存在时抛出异常
     *
     * @param languageskillsId 语言能力及水平数据id
     * @param selectProperties 查询字段
     * @return hrpi_languageskills
     */
    public DynamicObject getHrpiLanguageskills(Long languageskillsId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties)
                ? HRPI_LANGUAGESKILLS_SERVICE_HELPER.loadSingle(languageskillsId)
                : HRPI_LANGUAGESKILLS_SERVICE_HELPER.queryOne(selectProperties, languageskillsId);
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
    public DynamicObject[] queryHrpiLanguageskillsForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        DynamicObject[] dynamicObjects = HRPI_LANGUAGESKILLS_SERVICE_HELPER.query("id,person,boid,sourcevid", idFilter.toArray());

        // This throws only when nothing matches; for ids [1, 2, 3] with only 1 and 3 present, two
        // objects come back and no error is raised.
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business"));
        }
        return dynamicObjects;
    }

    // --------------语言能力及水平数据封装
    /**
     * 语言能力及水平业务库保存后调用数据获取
     *
     * @param dataEntity 语言能力及水平数据
     * @return 语言能力及水平人员信息库保存动态集合
     */
    public DynamicObjectCollection getInvokeSaveByLanguageskills(DynamicObject dataEntity) {
        // Wrapping the object in a one-element array lets both overloads share the loop below.
        return getInvokeSaveByLanguageskills(new DynamicObject[]{dataEntity});
    }

    /**
     * 语言能力及水平业务库保存后调用数据获取
     *
     * @param dataEntities 语言能力及水平数据
     * @return 语言能力及水平人员信息库保存动态集合
     */
    public DynamicObjectCollection getInvokeSaveByLanguageskills(DynamicObject[] dataEntities) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        // Every call gets the same collection, which is the one returned; an empty array yields an
        // empty collection.
        for (DynamicObject dataEntity : dataEntities) {
            HrpiServiceOperateParam.getInvokeSave(HRPI_LANGUAGESKILLS_SERVICE_HELPER, dataEntity, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * 语言能力及水平业务库保存后调用数据获取
     *
     * @param pkId       人员信息数据id
     * @param dataEntity 语言能力及水平数据
     * @return 语言能力及水平人员信息库保存动态集合
     */
    public DynamicObjectCollection getInvokeUpdateByLanguageskills(Long pkId, DynamicObject dataEntity) {
        Map<Long, DynamicObject> dataEntityMap = new HashMap<>(16);
        dataEntityMap.put(pkId, dataEntity);
        return getInvokeUpdateByLanguageskills(dataEntityMap);
    }

    /**
     * 语言能力及水平业务库保存后调用数据获取
     *
     * @param dataEntityMap 语言能力及水平数据
     * @return 语言能力及水平人员信息库保存动态集合
     */
    public DynamicObjectCollection getInvokeUpdateByLanguageskills(Map<Long, DynamicObject> dataEntityMap) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        // Entries run in the map's iteration order. For {101 -> a, 102 -> b}, the stored row for
        // 101 is read and paired with a, then 102 with b. If 102 has no row, the lookup throws and
        // nothing is returned.
        for (Map.Entry<Long, DynamicObject> entry : dataEntityMap.entrySet()) {
            Long pkId = entry.getKey();
            DynamicObject dataEntity = entry.getValue();
            DynamicObject dbDy = getHrpiLanguageskills(pkId);
            HrpiServiceOperateParam.getInvokeUpdate(HRPI_LANGUAGESKILLS_SERVICE_HELPER, dataEntity, dbDy, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * 导入时直接新增，获取新增行表数据
     *
     * @param dataEntities 语言能力及水平数据集合
     * @return 返回新增行数据集合
     */
    public DynamicObject[] getImportSaveByLanguageskills(DynamicObject[] dataEntities) {
        // The output keeps input order and length: slot i holds the row built from
        // dataEntities[i].
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_LANGUAGESKILLS_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }

}
