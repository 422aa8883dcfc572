/*
 * Reads and prepares personal credential records held in two entities: "hspm_percre" through
 * SERVICE_HELPER and "hrpi_percre" through HRPI_PERCRE_SERVICE_HELPER. Primary-key reads throw
 * KDBizException when nothing comes back, so callers never receive null. Filtered queries combine
 * person, the current-version flag "1" and the shared data-status filter. The conversion methods
 * turn incoming credential objects into hrpi_percre save or update objects through
 * HrpiServiceOperateParam, loading the existing hrpi_percre row whenever an update is needed. One
 * shared instance serves all callers.
 */
package kd.hr.hspm.business.domian.repository.infoclassify;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.utils.HrpiServiceOperateParam;
import kd.sdk.hr.hspm.common.utils.QFilterUtil;

/**
 * The constructor is private, so getInstance is the only way to obtain the repository.
 */
public class PercreRepository {

    /**
     * Helper for the hspm_percre entity, used by getPercre, the count and most id-based queries.
     */
    private final HRBaseServiceHelper SERVICE_HELPER;
    /**
     * Helper for the hrpi_percre entity; its entity name also becomes the extend name of the
     * collection built for save or update.
     */
    private final HRBaseServiceHelper HRPI_PERCRE_SERVICE_HELPER;

    private PercreRepository() {
        SERVICE_HELPER = new HRBaseServiceHelper("hspm_percre");
        HRPI_PERCRE_SERVICE_HELPER = new HRBaseServiceHelper("hrpi_percre");
    }

    public static PercreRepository getInstance() {
        return PercreRepository.Holder.INSTANCE;
    }

    private static class Holder {
        /**
         * Created when Holder is first touched in getInstance; JVM class initialisation runs this
         * only once, even across threads.
         */
        static final PercreRepository INSTANCE = new PercreRepository();
    }

    /**
     * 根据主键和selectProperties选择单条数据
     *
     * @param pkId             主键
     * @param selectProperties 选择的字段属性
     * @return
     */
    public DynamicObject getPercre(Long pkId, String selectProperties) {
        // An empty or null selectProperties loads the whole object; otherwise only the listed
        // fields are read.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? SERVICE_HELPER.loadSingle(pkId) : SERVICE_HELPER.queryOne(selectProperties, pkId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    /**
     * 根据人员标识的其他数据
     *
     * @param personId 人员标识
     * @param pkId     主键
     * @return int
     */
    public int queryOtherExistsByPersonIdAndPkId(long personId, Long pkId) {
        QFilter qFilter = new QFilter("person", "=", personId);
        // Counts current-version rows with a valid data status for the same person, leaving out
        // pkId itself; a result of 0 means pkId is that person's only such row.
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(QFilterUtil.getDataStatusFilter());
        qFilter.and(new QFilter("id", "!=", pkId));
        return SERVICE_HELPER.count(SERVICE_HELPER.getEntityName(), qFilter.toArray());
    }

    /**
     * 根据主键集合查找对应数据
     *
     * @param pkIdList 主键集合
     * @return DynamicObject[]
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        // No version or status filter here, so every row whose id is in the list is returned.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("id", "in", pkIdList)});
    }

    /**
     * 根据证件信息主键, 获取人员信息版证件信息
     *
     * @param pkId 主键
     * @return DynamicObject
     */
    public DynamicObject getHrpiPercre(Long pkId) {
        // The empty string makes the overload below load the full object.
        return getHrpiPercre(pkId, "");
    }

    /**
     * 根据证件信息主键, 获取人员信息版证件信息
     *
     * @param pkId             主键
     * @param selectProperties 选择的字段属性
     * @return DynamicObject
     */
    public DynamicObject getHrpiPercre(Long pkId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? HRPI_PERCRE_SERVICE_HELPER.loadSingle(pkId) : HRPI_PERCRE_SERVICE_HELPER.queryOne(selectProperties, pkId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    /**
     * 根据证件信息主键, 获取人员信息版证件信息(档案异动用)
     *
     * @param pkIdList 主键
     * @return DynamicObject
     */
    public DynamicObject[] queryHrpiPercreForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        // Only id, person, boid and sourcevid are read; a null or empty result becomes a business
        // exception instead of an empty array.
        DynamicObject[] dynamicObjects = HRPI_PERCRE_SERVICE_HELPER.query("id,person,boid,sourcevid", idFilter.toArray());
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dynamicObjects;
    }

    /**
     * 根据证件信息动态对象,获取人员信息版证件信息(新增和更新)
     *
     * @param saveOrUpdateDyList 证件信息动态对象
     * @return DynamicObjectCollection
     */
    public DynamicObjectCollection getInvokeSaveOrUpdateByPercre(List<DynamicObject> saveOrUpdateDyList) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject saveOrUpdateDy : saveOrUpdateDyList) {
            // An object counts as an update only when both id and boid are non-zero; any other
            // combination is treated as an insert.
            long pkId = saveOrUpdateDy.getLong("id");
            long boid = saveOrUpdateDy.getLong("boid");
            //更新
            if (pkId != 0 && boid != 0) {
                // Throws if the hrpi_percre row is missing, which stops the whole batch.
                DynamicObject dbDy = getHrpiPercre(pkId);
                DynamicObject updateDy = HrpiServiceOperateParam.getUpdateDy(HRPI_PERCRE_SERVICE_HELPER, saveOrUpdateDy, dbDy);
                dynamicObjectCollection.add(updateDy);
            } else {
                //新增
                DynamicObject insertDy = HrpiServiceOperateParam.getSaveDy(HRPI_PERCRE_SERVICE_HELPER, saveOrUpdateDy);
                // When boid is 0, the incoming id is kept on the insert object. For example, id
                // 100 and boid 0 gives an insert with id 100, while id 0 and boid 5 leaves the id
                // to getSaveDy.
                if (boid == 0) {
                    insertDy.set("id", pkId);
                }
                dynamicObjectCollection.add(insertDy);
            }
        }
        // The type is checked before use; when present, its extend name is set to hrpi_percre so
        // the collection is bound to that entity.
        if (dynamicObjectCollection.getDynamicObjectType() != null) {
            dynamicObjectCollection.getDynamicObjectType().setExtendName(HRPI_PERCRE_SERVICE_HELPER.getEntityName());
        }
        return dynamicObjectCollection;
    }

    /**
     * 根据人员id和证件类型查询当前版本证件
     *
     * @param personId
     * @param credentialstypeId
     * @return DynamicObject[]
     */
    public DynamicObject[] queryByCredentialstypeAndNumber(long personId, long credentialstypeId, String number) {
        // No data-status filter here, unlike queryByCredentialstype, so current-version rows of
        // any status match. Only ids are returned.
        QFilter qFilter = new QFilter("person", "=", personId);
        qFilter.and(new QFilter("credentialstype", "=", credentialstypeId));
        qFilter.and(new QFilter("number", "=", number));
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        return SERVICE_HELPER.query("id", qFilter.toArray());
    }

    /**
     * 根据人员id和证件类型查询当前版本数据(不包含:失效)
     *
     * @param personId
     * @param credentialstypeId
     * @return DynamicObject[]
     */
    public DynamicObject[] queryByCredentialstype(long personId, long credentialstypeId) {
        QFilter qFilter = new QFilter("person", "=", personId);
        qFilter.and(new QFilter("credentialstype", "=", credentialstypeId));
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        // The data-status filter drops rows that are not in a valid state.
        qFilter.and(QFilterUtil.getDataStatusFilter());
        return SERVICE_HELPER.query("id", qFilter.toArray());
    }

    /**
     * 根据人员标识和有效版本，<是否主要证件>标识为true查询
     *
     * @param personId 人员标识
     * @return DynamicObject
     */
    public DynamicObject[] queryMainPercreByPersonId(long personId) {
        QFilter qFilter = new QFilter("person", "=", personId);
        // Reads full objects from hrpi_percre, not hspm_percre, keeping only rows flagged as major
        // credentials.
        qFilter.and(new QFilter("ismajor", "=", "1"));
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(QFilterUtil.getDataStatusFilter());
        return HRPI_PERCRE_SERVICE_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 根据人员标识查询
     *
     * @param personId 人员标识
     * @return DynamicObject
     */
    public DynamicObject[] queryByPersonId(long personId) {
        // Same person and status filters as above, but without the major flag, so every current
        // credential of the person is returned.
        QFilter qFilter = new QFilter("person", "=", personId);
        qFilter.and(QFilterUtil.getDataStatusFilter());
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        return HRPI_PERCRE_SERVICE_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 根据证件信息主键集合批量查询证件信息(是否主要证件)
     *
     * @param pkIdList 主键,
     * @return DynamicObject[]
     */
    public DynamicObject[] queryIsMajorByPkIdList(List<Long> pkIdList) {
        QFilter qFilter = new QFilter("id", "in", pkIdList);
        // Reads hspm_percre with no version or status filter, returning just the four fields
        // needed to check the major flag.
        return SERVICE_HELPER.query("id,number,credentialstype,ismajor", qFilter.toArray());
    }

    /**
     * 导入新增证件明细
     *
     * @param dataEntities 个人证件动态对象
     */
    public DynamicObject[] getImportSaveByPercre(DynamicObject[] dataEntities) {
        // The output matches the input one to one in the same order; an empty input gives an empty
        // array.
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_PERCRE_SERVICE_HELPER, dataEntities[i]);
            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }

    /**
     * 导入覆盖更新证件明细
     *
     * @param dataEntities 个人证件动态对象
     * @return 通过证件主键id查询数据库中的动态对象
     */
    public DynamicObject[] getImportOverrideByPercre(DynamicObject[] dataEntities) {
        DynamicObject[] importOverrideDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject dy = dataEntities[i];
            // The primary key must be a Long, or the cast fails.
            Long pkId = (Long) dy.getPkValue();
            // Loads the stored hrpi_percre row, throwing if it is missing; the incoming fields are
            // then copied onto it.
            DynamicObject dbDy = getHrpiPercre(pkId);
            HRDynamicObjectUtils.copy(dy, dbDy);
            // Sets the id back to pkId after the copy, so the returned object keeps the original
            // key.
            dbDy.set("id", pkId);
            importOverrideDys[i] = dbDy;
        }
        return importOverrideDys;
    }
}
