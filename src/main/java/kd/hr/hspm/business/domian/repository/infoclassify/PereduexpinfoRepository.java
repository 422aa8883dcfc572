/*
 * Reads and builds education-experience records across three entities, each reached through its
 * own service helper: the "hspm_pereduexpinfo" business entity, the versioned experience entity
 * and its certificate entity. Most queries keep only rows whose iscurrentversion and datastatus
 * are "1". The builder methods turn a business record into objects for the experience or
 * certificate entity, ready for a save or update call. Certificate builders read per-type fields
 * named "<field>_<certtypeId>", and a new certificate is made only for a type whose
 * "operatetype_<certtypeId>" value is "1". Callers share one instance through getInstance, and the
 * instance holds no state beyond its helpers.
 */
package kd.hr.hspm.business.domian.repository.infoclassify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.helper.BasedataHelper;
import kd.sdk.hr.hspm.common.enums.PereduexpcerttypeFieldEnum;
import kd.sdk.hr.hspm.common.enums.PereduexpinfoFieldEnum;
import kd.sdk.hr.hspm.common.utils.HrpiServiceOperateParam;

/**
 * A stateless singleton, so all callers share these helpers and no method keeps data between
 * calls.
 */
public class PereduexpinfoRepository {
    private static final Log LOGGER = LogFactory.getLog(PereduexpinfoRepository.class);
    private final PereduexpinfoFieldEnum hrpiPereduexpEnum = PereduexpinfoFieldEnum.HRPI_PEREDUEXP;
    private final PereduexpinfoFieldEnum hrpiPereduexpcertEnum = PereduexpinfoFieldEnum.HRPI_PEREDUEXPCERT;
    /**
     * Bound to "hspm_pereduexpinfo". The create, id-list, count, getPereduexp and
     * queryEduByPersonIds methods use it, while the getHrpi and cert methods use the two helpers
     * below.
     */
    private final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hspm_pereduexpinfo");
    private final HRBaseServiceHelper HRPI_PEREDUEXP_SERVICE_HELPER = new HRBaseServiceHelper(hrpiPereduexpEnum.getFormKey());
    private final HRBaseServiceHelper HRPI_PEREDUEXPCERT_SERVICE_HELPER = new HRBaseServiceHelper(hrpiPereduexpcertEnum.getFormKey());

    /**
     * Kept private so that getInstance, through Holder, is the only way to get an instance.
     */
    private PereduexpinfoRepository() {
    }

    public static PereduexpinfoRepository getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder idiom: JVM class initialization builds INSTANCE on the first getInstance call,
     * and the language runs it once, thread-safely.
     */
    private static class Holder {
        static final PereduexpinfoRepository INSTANCE = new PereduexpinfoRepository();
    }

    public DynamicObject createPereduexpinfo() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 根据主键查找教育经历集合
     *
     * @param pkIdList 主键集合
     * @return
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        // The list goes straight into an "in" filter with no version or status filter, so every
        // matching id is returned, whatever its version.
        return SERVICE_HELPER.query(new QFilter[]{new QFilter("id", "in", pkIdList)});
    }

    /**
     * 根据自然人查询除指定主键外的教育信息数量
     *
     * @param personId
     * @return
     */
    public int queryOtherExistsByPersonIdAndPkId(long personId, Long pkId) {
        QFilter qFilter = new QFilter("person", "=", personId);
        // Leaving out pkId counts only the other records. For example, a person with three
        // current, valid records, one of them pkId, gives 2.
        qFilter.and(new QFilter("id", "!=", pkId));
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("datastatus", "=", "1"));
        // Counts on the business entity, not the versioned experience entity.
        return SERVICE_HELPER.count(SERVICE_HELPER.getEntityName(), qFilter.toArray());
    }

    /**
     * 根据自然人查询教育信息数量
     *
     * @param personId
     * @return
     */
    public int queryExistsByPersonId(long personId) {
        QFilter qFilter = new QFilter("person", "=", personId);
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("datastatus", "=", "1"));
        return SERVICE_HELPER.count(SERVICE_HELPER.getEntityName(), qFilter.toArray());
    }

    /**
     * 根据教育信息id获取教育信息
     *
     * @param perhobbyId
     * @param selectProperties
     * @return
     */
    public DynamicObject getPereduexp(Long perhobbyId, String selectProperties) {
        // An empty selectProperties loads the full object, and otherwise only the listed fields
        // are queried. Either way, an empty result raises the "data does not exist or was deleted"
        // business exception.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ? SERVICE_HELPER.loadSingle(perhobbyId) : SERVICE_HELPER.queryOne(selectProperties, perhobbyId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        } else {
            return dbDy;
        }
    }

    /**
     * 根据主键查找教育经历
     *
     * @param pereduexpId
     * @return
     */
    public DynamicObject getHrpiPereduexp(Long pereduexpId) {
        return getHrpiPereduexp(pereduexpId, "");
    }

    /**
     * 根据主键查找教育经历
     *
     * @param pereduexpId
     * @param selectProperties
     * @return
     */
    public DynamicObject getHrpiPereduexp(Long pereduexpId, String selectProperties) {
        // Uses the same full-or-partial split as getPereduexp, but without its existence check, so
        // the caller must handle a missing record.
        if (HRStringUtils.isEmpty(selectProperties)) {
            return HRPI_PEREDUEXP_SERVICE_HELPER.loadSingle(pereduexpId);
        }
        return HRPI_PEREDUEXP_SERVICE_HELPER.queryOne(selectProperties, pereduexpId);
    }

    /**
     * 根据人员id查找教育经历
     *
     * @param personId
     * @return
     */
    public DynamicObject[] queryHrpiPereduexpByPersonId(long personId) {
        QFilter qFilter = new QFilter("person", "=", personId);
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("datastatus", "=", "1"));
        return HRPI_PEREDUEXP_SERVICE_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 查询人员的主要教育经历
     *
     * @param personId
     * @return
     */
    public DynamicObject[] queryMainPereduexpByPersonId(long personId) {
        QFilter qFilter = new QFilter("person", "=", personId);
        // The extra ishighestdegree "1" condition narrows the result to main records, which still
        // comes back as an array because more than one row can match.
        qFilter.and(new QFilter("ishighestdegree", "=", "1"));
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("datastatus", "=", "1"));
        return HRPI_PEREDUEXP_SERVICE_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * 根据主键获取主要教育经历判断标识
     *
     * @param pkIdList
     * @return
     */
    public DynamicObject[] queryIshighestdegreeByPkIdList(List<Long> pkIdList) {
        QFilter qFilter = new QFilter("id", "in", pkIdList);
        // Has no version or status filter and fetches only the four listed fields, so every
        // version whose id is in the list is returned.
        return HRPI_PEREDUEXP_SERVICE_HELPER.query("person.id,id,education,ishighestdegree", qFilter.toArray());
    }

    /**
     * 查询 教育经历标识信息
     *
     * @param pkIdList
     * @return
     */
    public DynamicObject[] queryHrpiPereduexpForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        DynamicObject[] dynamicObjects = HRPI_PEREDUEXP_SERVICE_HELPER.query("id,person,boid,sourcevid", idFilter.toArray());
        // Throws only when nothing matches. A partial match passes: three ids with two found
        // returns those two without error.
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dynamicObjects;
    }

    /**
     * 查询 教育经历证书标识信息
     *
     * @param pkIdList
     * @return
     */
    public DynamicObject[] queryHrpiPereduexpcertForPerChg(List<Long> pkIdList) {
        QFilter idFilter = new QFilter("id", "in", pkIdList);
        // The same check as the experience variant, applied to the certificate entity.
        DynamicObject[] dynamicObjects = HRPI_PEREDUEXPCERT_SERVICE_HELPER.query("id,person,boid,sourcevid", idFilter.toArray());
        if (HRObjectUtils.isEmpty(dynamicObjects) || dynamicObjects.length == 0) {
            throw new KDBizException(ResManager.loadKDString("数据不存在或已被删除。", "EmpproexpRepository_0", "hr-hspm-business", new Object[0]));
        }
        return dynamicObjects;
    }

    /**
     * 根据教育经历id查找教育经历证书
     *
     * @param pereduexpId
     * @return
     */
    public DynamicObject[] queryPereduexpcertByPereduexpId(Long pereduexpId) {
        return queryPereduexpcertByPereduexpId(pereduexpId, "");
    }

    /**
     * 根据教育经历id查找教育经历证书
     *
     * @param pereduexpId
     * @param selectProperties
     * @return
     */
    public DynamicObject[] queryPereduexpcertByPereduexpId(Long pereduexpId, String selectProperties) {
        // The single-id lookup keeps current, valid certificates whose type appears in
        // queryCerttype. That list is fetched again on every call.
        QFilter pereduexpcertFilter = new QFilter("pereduexp", "=", pereduexpId);
        pereduexpcertFilter.and(new QFilter("iscurrentversion", "=", "1"));
        pereduexpcertFilter.and(new QFilter("datastatus", "=", "1"));
        pereduexpcertFilter.and(new QFilter("certtype", "in", queryCerttype()));
        if (HRStringUtils.isEmpty(selectProperties)) {
            return HRPI_PEREDUEXPCERT_SERVICE_HELPER.loadDynamicObjectArray(pereduexpcertFilter.toArray());
        } else {
            return HRPI_PEREDUEXPCERT_SERVICE_HELPER.query(selectProperties, pereduexpcertFilter.toArray());
        }
    }

    /**
     * 根据教育经历id集合查找教育经历证书
     *
     * @param pereduexpIdList
     * @return
     */
    public DynamicObject[] queryPereduexpcertByPereduexpIdList(List<Long> pereduexpIdList, String selectProperties) {
        // Unlike the single-id overload, this applies no datastatus filter, so current-version
        // certificates of any data status are returned.
        QFilter pereduexpcertFilter = new QFilter("pereduexp", "in", pereduexpIdList);
        pereduexpcertFilter.and(new QFilter("certtype", "in", queryCerttype()));
        pereduexpcertFilter.and(new QFilter("iscurrentversion", "=", "1"));
        if (HRStringUtils.isEmpty(selectProperties)) {
            return HRPI_PEREDUEXPCERT_SERVICE_HELPER.loadDynamicObjectArray(pereduexpcertFilter.toArray());
        } else {
            return HRPI_PEREDUEXPCERT_SERVICE_HELPER.query(selectProperties, pereduexpcertFilter.toArray());
        }
    }

    /**
     * 根据教育经历id和证书类型id查找教育经历证书
     *
     * @param pereduexpId
     * @return
     */
    public DynamicObject getPereduexpcertByPereduexpIdAndCerttypeId(Long pereduexpId, Long certtypeId, String selectProperties) {
        QFilter pereduexpcertFilter = new QFilter("pereduexp", "=", pereduexpId);
        pereduexpcertFilter.and(new QFilter("certtype", "=", certtypeId));
        pereduexpcertFilter.and(new QFilter("iscurrentversion", "=", "1"));
        pereduexpcertFilter.and(new QFilter("datastatus", "=", "1"));
        if (HRStringUtils.isEmpty(selectProperties)) {
            // With no field list, the whole object matching the combined filter is loaded.
            // Otherwise queryOne returns only the named fields.
            return HRPI_PEREDUEXPCERT_SERVICE_HELPER.loadDynamicObject(pereduexpcertFilter);
        }
        return HRPI_PEREDUEXPCERT_SERVICE_HELPER.queryOne(selectProperties, pereduexpcertFilter.toArray());
    }

    /**
     * 查询证书类型id
     *
     * @return
     */
    public List<Long> queryCerttype() {
        // Built from the unfiltered type list, so types that queryAllCerttype would leave out are
        // included. With no types, the result is an empty list, which callers then use in "in"
        // filters.
        DynamicObject[] allCerttype = queryAllCerttypeNoFilter();
        if (allCerttype == null || allCerttype.length == 0) {
            return new ArrayList<>();
        }
        return Arrays.stream(allCerttype).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 证书类型
     *
     * @return
     */
    public DynamicObject[] queryAllCerttype() {
        // Keeps only types with enable "1" and status "C", ordered by id.
        QFilter qFilter = new QFilter("enable", "=", "1").and("status", "=", "C");
        return BusinessDataServiceHelper.load("hbss_educerttype", "id,number,name", qFilter.toArray(), "id");
    }

    /**
     * 证书类型---无过滤条件
     *
     * @return
     */
    public DynamicObject[] queryAllCerttypeNoFilter() {
        // A null filter returns every type row, ordered by id, as plain query results turned into
        // an array.
        return QueryServiceHelper.query("hbss_educerttype", "id,number,name", null, "id").toArray(new DynamicObject[0]);
    }

    /**
     * 根据证书id集合查找证书类型
     *
     * @param idList
     * @return
     */
    public DynamicObject[] queryAllCertTypeByKeys(List<Long> idList) {
        return QueryServiceHelper.query("hbss_educerttype", "id,number,name", new QFilter("id", "in", idList).toArray(), "id").toArray(new DynamicObject[0]);
    }

    /**
     * 异动保存/更新教育经历时 将业务表的内容平铺生成历史表的对象
     *
     * @param dataEntity
     * @return
     */
    public DynamicObjectCollection getInvokeSaveByPereduexp(DynamicObject dataEntity) {
        return getInvokeSaveByPereduexp(new DynamicObject[]{dataEntity});
    }

    /**
     * 批量将业务表的内容平铺生成历史表的对象
     *
     * @param dataEntities
     * @return
     */
    public DynamicObjectCollection getInvokeSaveByPereduexp(DynamicObject[] dataEntities) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject dataEntity : dataEntities) {
            // getSaveDy builds an experience-entity object from the source. The id is copied
            // afterwards so the flattened object keeps the same primary key as its source.
            DynamicObject saveDy = HrpiServiceOperateParam.getSaveDy(HRPI_PEREDUEXP_SERVICE_HELPER, dataEntity);
            // 获取主键
            saveDy.set("id", dataEntity.get("id"));
            dynamicObjectCollection.add(saveDy);
        }
        return dynamicObjectCollection;
    }

    /**
     * 异动保存/更新教育经历时 将业务表的内容平铺更新历史表的对象
     *
     * @param pkId 主键id
     * @param dataEntity
     * @return
     */
    public DynamicObjectCollection getInvokeUpdateByPereduexp(Long pkId, DynamicObject dataEntity) {
        // Wraps the single merged update object in a new collection for the update call.
        DynamicObject updateDy = getUpdatePereduexpDy(pkId, dataEntity);
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        dynamicObjectCollection.add(updateDy);
        return dynamicObjectCollection;
    }

    /**
     * 构造更新入参
     *
     * @param pkId
     * @param dataEntity
     * @return
     */
    private DynamicObject getUpdatePereduexpDy(Long pkId, DynamicObject dataEntity) {
        // Loads the stored row, overlays the incoming data on it, then copies the merged row into
        // a blank object. This order keeps stored values for fields the incoming entity does not
        // set. The loaded dbDy is changed only in memory.
        DynamicObject updateDy = HRPI_PEREDUEXP_SERVICE_HELPER.generateEmptyDynamicObject();
        DynamicObject dbDy = getHrpiPereduexp(pkId, "");
        HRDynamicObjectUtils.copy(dataEntity, dbDy);
        HRDynamicObjectUtils.copy(dbDy, updateDy);
        // The id is set after the copy so that the blank object carries pkId.
        updateDy.set("id", pkId);
        BasedataHelper.setInitData(updateDy);
        return updateDy;
    }

    /**
     * 批量异动更新时拼装执行更新的入参
     *
     * @param updateDyList
     * @param dynamicObjectCollection
     * @return
     */
    public DynamicObjectCollection getBatchInvokeUpdateByPereduexp(List<DynamicObject> updateDyList, DynamicObjectCollection dynamicObjectCollection) {
        // Collects the ids already queued, so a record that is already in the collection is not
        // added again.
        Set<Long> collect = dynamicObjectCollection.stream().map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        for (DynamicObject dataEntity : updateDyList) {
            Long pkId = (Long) dataEntity.getPkValue();
            // A null or non-positive key marks a record that has no stored row to merge, so it is
            // skipped. For example, queued {101} and inputs 101, 102 and 0 add only 102.
            if (pkId == null || pkId <= 0L || collect.contains(pkId)) {
                continue;
            }
            DynamicObject updateDy = getUpdatePereduexpDy(pkId, dataEntity);
            BasedataHelper.setInitData(updateDy);
            dynamicObjectCollection.add(updateDy);
        }
        return dynamicObjectCollection;
    }

    /**
     * 异动保存/更新教育经历时 将业务表 教育经历在编辑界面勾选的证书信息平铺，保存在教育经历证书历史表
     *
     * @param dataEntity
     * @return
     */
    public DynamicObjectCollection getInvokeSaveByPereduexpcert(DynamicObject dataEntity) {
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        // 用户主动给证书类型打标时
        List<Long> certtypeIdList = queryCerttype();
        for (Long certtypeId : certtypeIdList) {
            // A source type with no operatetype property for this certificate type can't request
            // it, so the type is skipped.
            if (!dataEntity.getDataEntityType().getProperties().containsKey("operatetype_" + certtypeId)) {
                continue;
            }
            String operateType = dataEntity.getString("operatetype_" + certtypeId);
            // Only the value "1" makes a new certificate, and empty or other values are skipped.
            // For example, operatetype_7 = "1" adds a certificate of type 7.
            if (HRStringUtils.isEmpty(operateType) || !HRStringUtils.equals(operateType, "1")) {
                continue;
            }
            getInvokeSaveByPereduexpCert(dataEntity, certtypeId, dynamicObjectCollection);
        }
        return dynamicObjectCollection;
    }

    /**
     * 第三层处理：证书生成 数据平铺
     *
     * @param dataEntity
     * @param certtypeId
     * @return
     */
    public DynamicObject coverPereduexpinfoToPereduexpcert(DynamicObject dataEntity, Long certtypeId) {
        // Fills a blank certificate object with each field the field enum lists for this type,
        // read from the source field named with the type id as a suffix. For example, field x with
        // type 5 reads x_5.
        DynamicObject saveDy = HRPI_PEREDUEXPCERT_SERVICE_HELPER.generateEmptyDynamicObject();
        String extendName = dataEntity.getDataEntityType().getExtendName();
        // For a source of extend type "hspm_pereduexp_dg", fields are kept only when the source
        // has the matching suffixed property. Any other source type must carry every suffixed
        // property, because all of them are copied without a check.
        if (HRStringUtils.equals(extendName, "hspm_pereduexp_dg")) {
            List<String> viewFields = dataEntity.getDataEntityType().getProperties().stream().map(
                    prop1 -> prop1.getName()).collect(Collectors.toList());
            String[] split = PereduexpcerttypeFieldEnum.getSelectProperties(certtypeId).split(",");
            List<String> collect = Arrays.asList(split).stream().filter(field -> {
                for (String prop1 : viewFields) {
                    // This is a substring test, so it can keep more fields than exist. The
                    // exact-name check below removes any whose "<field>_<certtypeId>" property is
                    // missing.
                    if (prop1.contains(field)) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }).collect(Collectors.toList());
            for (String prop : collect) {
                if (!dataEntity.getDataEntityType().getProperties().containsKey(String.join("_", prop, String.valueOf(certtypeId)))) {
                    continue;
                }
                saveDy.set(prop, dataEntity.get(String.join("_", prop, String.valueOf(certtypeId))));
            }
        } else {
            for (String prop : PereduexpcerttypeFieldEnum.getSelectProperties(certtypeId).split(",")) {
                saveDy.set(prop, dataEntity.get(String.join("_", prop, String.valueOf(certtypeId))));
            }
        }
        return saveDy;
    }

    /**
     * 第二层处理：教育经历证书生成保存
     *
     * @param dataEntity
     * @param certtypeId
     * @param dynamicObjectCollection
     */
    public void getInvokeSaveByPereduexpCert(DynamicObject dataEntity, Long certtypeId, DynamicObjectCollection dynamicObjectCollection) {
        // 每一个证书类型要保存
        DynamicObject saveDy = coverPereduexpinfoToPereduexpcert(dataEntity, certtypeId);
        // Each new certificate gets a freshly generated long id for the certificate form. It is
        // then linked to the person and to the source experience id, and given business status "1"
        // and its type.
        long pkId = ORM.create().genLongId(hrpiPereduexpcertEnum.getFormKey());
        saveDy.set("id", pkId);
        saveDy.set("person", dataEntity.get("person"));
        saveDy.set("pereduexp", dataEntity.getLong("id"));
        saveDy.set("businessstatus", "1");
        saveDy.set("certtype", certtypeId);
        BasedataHelper.setInitData(saveDy);
        dynamicObjectCollection.add(saveDy);
    }

    /**
     * 第二层处理： 教育经历证书生成更新
     *
     * @param dbDy
     * @param dataEntity
     * @param certtypeId
     * @param dynamicObjectCollection
     */
    public void getInvokeUpdateByPereduexpCert(DynamicObject dbDy, DynamicObject dataEntity, Long certtypeId, DynamicObjectCollection dynamicObjectCollection) {
        // Writes the listed fields from the flattened certificate onto the stored row dbDy, which
        // the caller passes in and which is changed, then copies that row into a blank object. No
        // id is set here, so updateDy's key comes only from what the copy carries over from dbDy.
        DynamicObject updateDy = HRPI_PEREDUEXPCERT_SERVICE_HELPER.generateEmptyDynamicObject();
        DynamicObject pereduexpcertDy = coverPereduexpinfoToPereduexpcert(dataEntity, certtypeId);
        String properties = PereduexpcerttypeFieldEnum.getSelectProperties(certtypeId);
        String[] props = properties.split(",");
        Set<String> collect = new HashSet<>();
        /**
         * 是否为慧眼归档单据
         */
        boolean isFromErmanFile = HRStringUtils.equals(dataEntity.getDataEntityType().getExtendName(), "hspm_pereduexp_dg");
        // For a "hspm_pereduexp_dg" source, the allowed fields are the prefixes before the first
        // "_" of its property names, such as x from x_5. A prefix from any type's property
        // therefore counts, not only one for this type.
        if (isFromErmanFile) {
            List<String> viewFields = dataEntity.getDataEntityType().getProperties().stream().map(
                    prop1 -> prop1.getName()).filter(
                    prop1 -> prop1.contains("_")).collect(Collectors.toList());
            collect = viewFields.stream().map(field -> field.substring(0, field.indexOf("_"))).collect(Collectors.toSet());
        }
        for (String prop : props) {
            // Any other source type overwrites every listed field, and the empty set is never
            // consulted because the first condition already holds.
            if (!isFromErmanFile || collect.contains(prop)) {
                dbDy.set(prop, pereduexpcertDy.get(prop));
            }
        }
        HRDynamicObjectUtils.copy(dbDy, updateDy);

        BasedataHelper.setInitData(updateDy);
        dynamicObjectCollection.add(updateDy);
    }

    /**
     * 导入保存时的平铺模型
     *
     * @param dataEntities
     * @return
     */
    public DynamicObject[] getImportSaveByPereduexpinfo(DynamicObject[] dataEntities) {
        // The output array has the same length and order as the input. Unlike
        // getInvokeSaveByPereduexp, no id is copied here, so each object keeps whatever getSaveDy
        // gives it.
        DynamicObject[] importSaveDys = new DynamicObject[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_PEREDUEXP_SERVICE_HELPER, dataEntities[i]);

            importSaveDys[i] = importSaveDy;
        }
        return importSaveDys;
    }

    /**
     * 导入保存时的平铺模型
     *
     * @param dataEntities
     * @param dynamicObjectCollection
     */
    public void getImportSaveByPereduexpinfo(List<DynamicObject> dataEntities, DynamicObjectCollection dynamicObjectCollection) {
        // Appends to the caller's collection in list order and returns nothing, so the result is
        // the changed argument.
        for (int i = 0; i < dataEntities.size(); i++) {
            DynamicObject importSaveDy = HrpiServiceOperateParam.getSaveDy(HRPI_PEREDUEXP_SERVICE_HELPER, dataEntities.get(i));
            dynamicObjectCollection.add(importSaveDy);
        }
    }

    /**
     * 查询要求的人员教育信息
     *
     * @param personIdSet
     * @return
     */
    public DynamicObject[] queryEduByPersonIds(Set<Long> personIdSet) {
        QFilter qFilter = new QFilter("person", "in", personIdSet);
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("datastatus", "=", "1"));
        // Adds an initstatus "2" condition to the current, valid filter. The query runs on the
        // business entity and returns only person id, id, education and ishighestdegree.
        qFilter.and(new QFilter("initstatus", "=", "2"));
        return this.SERVICE_HELPER.query("person.id,id,education,ishighestdegree", qFilter.toArray());
    }
}
