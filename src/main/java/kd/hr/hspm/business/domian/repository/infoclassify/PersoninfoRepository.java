/*
 * Reads the current version of a person's records across several hrpi entities (non-employment and
 * employment properties, region, person, service length) and the hspm archive, and builds the
 * collections that save them. Each getInvokeSaveOrUpdateBy* method loads the stored record, writes
 * the caller's values onto it for a property list derived from entity metadata, and copies it into
 * a fresh empty object. That object is then stamped with init data and, in most builders, a new
 * id. Property lists come from getSelectProperties, which always combines the hspm_personinfo and
 * non-employment metadata with the target entity's properties. All helpers are static and shared
 * by the single instance.
 */
package kd.hr.hspm.business.domian.repository.infoclassify;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hspm.business.helper.BasedataHelper;
import kd.hr.hspm.business.domian.repository.ErmanFileRepository;
import kd.sdk.hr.hspm.common.enums.PersoninfoFieldEnum;
import kd.hr.hspm.business.util.BusinessUtils;
import kd.hr.hspm.business.util.infoclassify.DynamicPropUtil;
import kd.sdk.hr.hspm.common.utils.QFilterUtil;

/**
 * @Description 数据访问层-基本信息
 * @Desired: 定位
 * 不参与业务逻辑，只负责数据获取。
 * 不进行复杂组装，例如：名字+部门路径+岗位职务。需要返回给前端的，原样返回，例如枚举。
 * 不对数据访问层返回数据进行加工
 */
public class PersoninfoRepository {

    /**
     * Besides direct reads, this helper's entity metadata supplies the main property set for every
     * property list built below.
     */
    private final static HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("hspm_personinfo");
    // 预受雇非任职经历属性
    private final static HRBaseServiceHelper HRPI_PERNONTSPROP_SERVICE_HELPER = new HRBaseServiceHelper(PersoninfoFieldEnum.HRPI_PERNONTSPROP.getFormKey());

    // 任职经历属性
    private final static HRBaseServiceHelper HRPI_PERTSPROP_SERVICE_HELPER = new HRBaseServiceHelper(PersoninfoFieldEnum.HRPI_PERTSPROP.getFormKey());
    // 人员地区信息
    private final static HRBaseServiceHelper HRPI_PERREGION_SERVICE_HELPER = new HRBaseServiceHelper(PersoninfoFieldEnum.HRPI_PERREGION.getFormKey());

    //人员
    private final static HRBaseServiceHelper HRPI_PERSON_SERVICE_HELPER = new HRBaseServiceHelper(PersoninfoFieldEnum.HRPI_PERSON.getFormKey());

    //人员档案
    private final static HRBaseServiceHelper HSPM_ERMANFILE_SERVICE_HELPER = new HRBaseServiceHelper(PersoninfoFieldEnum.HSPM_ERMANFILE.getFormKey());

    //人员服务年限
    private final static HRBaseServiceHelper HRPI_PERSON_SERLEN_HELPER = new HRBaseServiceHelper(PersoninfoFieldEnum.HRPI_PERSERLEN.getFormKey());

    private PersoninfoRepository() {
    }

    public static PersoninfoRepository getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder is initialized on the first getInstance call, so the single instance is created
     * lazily and only once.
     */
    private static class Holder {
        static final PersoninfoRepository INSTANCE = new PersoninfoRepository();
    }

    /**
     * 创建人员基本信息对象
     *
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject createPersoninfo() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    /**
     * 根据pk_id查询数据
     */
    public DynamicObject[] queryByPkIdList(List<Long> pkIdList) {
        return SERVICE_HELPER.query(new QFilter[]{
                new QFilter("id", "in", pkIdList)
        });
    }

    /**
     * 根据主键查询人员基本信息单据对象
     *
     * @param pkId 主键ID
     * @return kd.bos.dataentity.entity.DynamicObject 基本信息对象
     */
    public DynamicObject getPersoninfo(Long pkId, String selectProperties) {
        // An empty selectProperties loads the full object by id; otherwise only the named fields
        // are queried.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ?
                SERVICE_HELPER.loadSingle(pkId) :
                SERVICE_HELPER.queryOne(selectProperties, pkId);
        // An absent record throws a localized KDBizException, so a non-null object is always
        // returned.
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString(
                    "数据不存在或已被删除。", "EmpproexpRepository_0",
                    "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    public DynamicObject getPernonspropById(Long pernontspropId) {
        return this.getPernonspropById(pernontspropId, "");
    }

    /**
     * 根据主键id查询预受雇非任职经历信息单据对象
     *
     * @param pernontspropId   预受雇非任职经历信息ID
     * @param selectProperties 查询属性集合
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject getPernonspropById(Long pernontspropId, String selectProperties) {
        // Lookup by primary key with the same empty-selection rule. This lookup throws when the
        // record is missing, which getInvokeSaveOrUpdateByPernonsprop relies on.
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ?
                HRPI_PERNONTSPROP_SERVICE_HELPER.loadSingle(pernontspropId) :
                HRPI_PERNONTSPROP_SERVICE_HELPER.queryOne(selectProperties, pernontspropId);
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString(
                    "数据不存在或已被删除。", "EmpproexpRepository_0",
                    "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    /**
     * 根据人员查询预受雇非任职经历信息单据对象
     *
     * @param personId         人员ID
     * @param selectProperties 查询属性集合
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject getPernonspropByPersonid(Long personId, String selectProperties) {
        // The person, iscurrentversion "1" and shared data-status conditions are ANDed. There is
        // no empty check here, so an absent record comes back as the helper returns it instead of
        // an exception.
        QFilter pertspropFilter = new QFilter("person", QCP.equals, personId);
        pertspropFilter.and(new QFilter("iscurrentversion", QCP.equals, "1"));
        pertspropFilter.and(QFilterUtil.getDataStatusFilter());
        return (HRStringUtils.isEmpty(selectProperties)) ?
                HRPI_PERNONTSPROP_SERVICE_HELPER.loadDynamicObject(pertspropFilter) :
                HRPI_PERNONTSPROP_SERVICE_HELPER.queryOne(selectProperties, pertspropFilter);
    }

    /**
     * 根据人员ID返回当前版本的预受雇非任职经历字段信息
     *
     * @param personId 人员id
     */
    public DynamicObject getPernontspropInfoByPersonId(long personId) {
        // A fixed five-field selection, so the result carries only these fields.
        String selectProperties = "name,gender,folk,nationality,birthday";
        return this.getPernonspropByPersonid(personId, selectProperties);
    }

    public DynamicObject getPertspropByPersonid(Long personId) {
        // The property list adds "person" to the metadata-derived fields, so the person link is
        // read as well.
        String selectProperties = this.getSelectProperties(
                MetadataServiceHelper.getDataEntityType(HRPI_PERTSPROP_SERVICE_HELPER.getEntityName()).getProperties(), "person");
        return this.getPertspropByPersonid(personId, selectProperties);
    }

    /**
     * 获取查询属性，根据实体展开属性类型查询
     *
     * @param properties            展开属性
     * @param extraSelectProperties 额外查询属性
     * @return 查询属性集合
     */
    private String getSelectProperties(DataEntityPropertyCollection properties, String extraSelectProperties) {
        // Both main property sets are read fresh from metadata on every call. Together with the
        // caller's set and the extra names, they go to DynamicPropUtil, which returns one
        // comma-separated list that later code splits on commas.
        DataEntityPropertyCollection mainProperties =
                MetadataServiceHelper.getDataEntityType(SERVICE_HELPER.getEntityName()).getProperties();
        DataEntityPropertyCollection pernonsPropProperties =
                MetadataServiceHelper.getDataEntityType(HRPI_PERNONTSPROP_SERVICE_HELPER.getEntityName()).getProperties();
        return DynamicPropUtil.getSelectProperties(
                mainProperties, pernonsPropProperties, properties, extraSelectProperties);
    }

    /**
     * 根据人员查询任职经历信息单据对象
     *
     * @param personId         人员ID
     * @param selectProperties 查询属性集合
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject getPertspropByPersonid(Long personId, String selectProperties) {
        QFilter pertspropFilter = new QFilter("person", QCP.equals, personId);
        pertspropFilter.and(new QFilter("iscurrentversion", QCP.equals, "1"));
        pertspropFilter.and(QFilterUtil.getDataStatusFilter());
        // Same current-version filter as the non-employment lookup; with an empty selection the
        // full object is loaded, and no existence check is made.
        return (HRStringUtils.isEmpty(selectProperties)) ?
                HRPI_PERTSPROP_SERVICE_HELPER.loadDynamicObject(pertspropFilter) :
                HRPI_PERTSPROP_SERVICE_HELPER.queryOne(selectProperties, pertspropFilter);
    }

    /**
     * 根据人员查询人员地区信息单据对象
     *
     * @param personId 人员ID
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject getPerrrgionByPersonid(Long personId) {
        String selectProperties = this.getSelectProperties(
                MetadataServiceHelper.getDataEntityType(HRPI_PERREGION_SERVICE_HELPER.getEntityName()).getProperties(), "person");
        // Same derivation as for employment properties, with "person" as the extra field.
        return this.getPerrrgionByPersonid(personId, selectProperties);
    }

    /**
     * 根据人员查询人员地区信息单据对象
     *
     * @param personId         人员ID
     * @param selectProperties 查询属性集合
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject getPerrrgionByPersonid(Long personId, String selectProperties) {
        QFilter perregionFilter = new QFilter("person", QCP.equals, personId);
        perregionFilter.and(new QFilter("iscurrentversion", QCP.equals, "1"));
        perregionFilter.and(QFilterUtil.getDataStatusFilter());
        // The full object or the named fields for the person's current region record; an absence
        // is passed through without an exception.
        return (HRStringUtils.isEmpty(selectProperties)) ?
                HRPI_PERREGION_SERVICE_HELPER.loadDynamicObject(perregionFilter) :
                HRPI_PERREGION_SERVICE_HELPER.queryOne(selectProperties, perregionFilter);
    }

    /**
     * 根据人员查询人员单据对象
     *
     * @param personId 人员ID
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject getPersonById(Long personId) {
        String selectProperties = this.getSelectProperties(
                MetadataServiceHelper.getDataEntityType(HRPI_PERSON_SERVICE_HELPER.getEntityName()).getProperties(), "headsculpture,name");
        return this.getPersonById(personId, selectProperties);
    }

    /**
     * 根据主键查询人员单据对象
     *
     * @param personId         人员ID
     * @param selectProperties 查询属性集合
     * @return kd.bos.dataentity.entity.DynamicObject
     */
    public DynamicObject getPersonById(Long personId, String selectProperties) {
        DynamicObject dbDy = HRStringUtils.isEmpty(selectProperties) ?
                HRPI_PERSON_SERVICE_HELPER.loadSingle(personId) :
                HRPI_PERSON_SERVICE_HELPER.queryOne(selectProperties, personId);
        // Unlike the person-based lookups, this by-id lookup throws when nothing is found.
        if (HRObjectUtils.isEmpty(dbDy)) {
            throw new KDBizException(ResManager.loadKDString(
                    "数据不存在或已被删除。", "EmpproexpRepository_0",
                    "hr-hspm-business", new Object[0]));
        }
        return dbDy;
    }

    public DynamicObject getPerSerLenByPersonId(Long personId, String selectProperties) {
        QFilter perregionFilter = new QFilter("person", QCP.equals, personId);
        // The chained condition adds datastatus "1" next to iscurrentversion, and QFilterUtil adds
        // its own data-status condition on top.
        perregionFilter.and(new QFilter("iscurrentversion", QCP.equals, "1").and("datastatus", QCP.equals, "1"));
        perregionFilter.and(QFilterUtil.getDataStatusFilter());
        return (HRStringUtils.isEmpty(selectProperties)) ?
                HRPI_PERSON_SERLEN_HELPER.loadDynamicObject(perregionFilter) :
                HRPI_PERSON_SERLEN_HELPER.queryOne(selectProperties, perregionFilter);
    }

    /**
     * 新增或修改预受雇非任职经历信息
     *
     * @param dataEntity     传进来的数据(不含pk_id)
     */
    public DynamicObjectCollection getInvokeSaveOrUpdateByPernonsprop(Long pernontspropId, DynamicObject dataEntity) {
        // getPernonspropById throws for an unknown id, so dbDy is never null here and only the
        // update branch of getInvokeSaveOrUpdateParam runs.
        DynamicObject updateDy = HRPI_PERNONTSPROP_SERVICE_HELPER.generateEmptyDynamicObject();
        DynamicObject dbDy = this.getPernonspropById(pernontspropId, "");
        DataEntityPropertyCollection mainProperties =
                MetadataServiceHelper.getDataEntityType(SERVICE_HELPER.getEntityName()).getProperties();
        // This uses the two-argument DynamicPropUtil overload, so no extra field such as "person"
        // joins the list.
        String selectProperties = DynamicPropUtil.getSelectProperties(mainProperties,
                MetadataServiceHelper.getDataEntityType(HRPI_PERNONTSPROP_SERVICE_HELPER.getEntityName()).getProperties());
        return this.getInvokeSaveOrUpdateParam(dataEntity, updateDy, dbDy, selectProperties);
    }

    /**
     * 新增或修改任职经历信息
     *
     * @param personId   人员id
     * @param dataEntity 传进来的数据(不含pk_id)
     * @return 操作参数
     */
    public DynamicObjectCollection getInvokeSaveOrUpdateByPertsprop(Long personId, DynamicObject dataEntity) {
        DynamicObject updateDy = HRPI_PERTSPROP_SERVICE_HELPER.generateEmptyDynamicObject();
        // The person link is preset on the new object; when a current record exists, the later
        // copy from dbDy overwrites the object's fields.
        updateDy.set("person", personId);
        // An empty selection loads the full stored object. If no current version exists,
        // getInvokeSaveOrUpdateParam takes the new-record branch.
        DynamicObject dbDy = this.getPertspropByPersonid(personId, "");
        String selectProperties = this.getSelectProperties(
                MetadataServiceHelper.getDataEntityType(HRPI_PERTSPROP_SERVICE_HELPER.getEntityName()).getProperties(), "person");
        return this.getInvokeSaveOrUpdateParam(dataEntity, updateDy, dbDy, selectProperties);
    }

    /**
     * 新增或修改人员地区信息
     *
     * @param personId   人员id
     * @param dataEntity 传进来的数据(不含pk_id)
     * @return 操作参数
     */
    public DynamicObjectCollection getInvokeSaveOrUpdateByPerregion(Long personId, DynamicObject dataEntity) {
        DynamicObject updateDy = HRPI_PERREGION_SERVICE_HELPER.generateEmptyDynamicObject();
        updateDy.set("person", personId);
        DynamicObject dbDy = this.getPerrrgionByPersonid(personId, "");
        String selectProperties = this.getSelectProperties(
                MetadataServiceHelper.getDataEntityType(HRPI_PERREGION_SERVICE_HELPER.getEntityName()).getProperties(), "person");
        return this.getInvokeSaveOrUpdateParam(dataEntity, updateDy, dbDy, selectProperties);
    }

    /**
     * 新增或修改人员
     *
     * @param personId   人员id
     * @param dataEntity 传进来的数据(不含pk_id)
     * @return 操作参数
     */
    public DynamicObjectCollection getInvokeSaveOrUpdateByPerson(Long personId, DynamicObject dataEntity) {
        DynamicObject updateDy = HRPI_PERSON_SERVICE_HELPER.generateEmptyDynamicObject();
        // getPersonById throws for an unknown id, so this always updates an existing person.
        DynamicObject dbDy = this.getPersonById(personId, "");
        String selectProperties = this.getSelectProperties(
                MetadataServiceHelper.getDataEntityType(HRPI_PERSON_SERVICE_HELPER.getEntityName()).getProperties(), "headsculpture,name");
        return this.getInvokeSaveOrUpdateParam(dataEntity, updateDy, dbDy, selectProperties);
    }

    public DynamicObjectCollection getInvokeSaveOrUpdateByErmanfile(Long personId, DynamicObject dataEntity, Map<Long, DynamicObject> ermanFileDbMap) {
        // Every archive record of the person is updated; an empty array yields an empty
        // collection.
        DynamicObject[] dbDyArr = ErmanFileRepository.getErmanFile(personId);
        String selectProperties = this.getSelectProperties(
                MetadataServiceHelper.getDataEntityType(HSPM_ERMANFILE_SERVICE_HELPER.getEntityName()).getProperties(), "name");
        // For example, a list of "name,gender" becomes two props, and both values are taken from
        // dataEntity.
        String[] props = selectProperties.split(",");
        // 保存集合
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        for (DynamicObject dbDy : dbDyArr) {
            DynamicObject updateDy = HSPM_ERMANFILE_SERVICE_HELPER.generateEmptyDynamicObject();
            for (String prop : props) {
                // Values are written onto the loaded archive object itself, so the same object
                // placed in ermanFileDbMap already carries them.
                dbDy.set(prop, dataEntity.get(prop));
            }
            this.getInvokeSaveOrUpdateByErmanfile(dynamicObjectCollection, updateDy, dbDy, ermanFileDbMap);
        }

        return dynamicObjectCollection;
    }

    public DynamicObjectCollection getInvokeSaveOrUpdateByPerSerLen(Long personId, DynamicObject dataEntity) {
        // 保存集合
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        DynamicObject updateDy = HRPI_PERSON_SERLEN_HELPER.generateEmptyDynamicObject();
        DynamicObject dbDy = getPerSerLenByPersonId(personId, "");
        // With no current service-length record nothing is built, and the caller receives an empty
        // collection.
        if (dbDy != null) {
            // Stored values come first, and only joinworktime and the three derived lengths are
            // overridden afterwards.
            HRDynamicObjectUtils.copy(dbDy, updateDy);
            Date beginServiceDate = dataEntity.getDate("beginservicedate");
            updateDy.set("joinworktime", beginServiceDate);
            BigDecimal adjustTime = dbDy.getBigDecimal("adjustworkage");
            // Each length is its stored adjustment plus the years from the begin service date to
            // now (1.5 plus 3 gives 4.5): workyear from adjustworktime, socialworkage from
            // adjustworkage, as the nightly service-length refresh computes them.
            BigDecimal years = BusinessUtils.calcYearsDiff(new Date(), beginServiceDate);
            BigDecimal serviceLen = adjustTime.add(years);
            updateDy.set("workyear", dbDy.getBigDecimal("adjustworktime").add(years));
            updateDy.set("socialworkage", serviceLen);
            // Init data is set before the new id here, the reverse of the order in
            // getInvokeSaveOrUpdateParam.
            BasedataHelper.setInitData(updateDy);
            long pkId = ORM.create().genLongId(updateDy.getDataEntityType().getExtendName());
            updateDy.set("id", pkId);
            dynamicObjectCollection.add(updateDy);
        }

        return dynamicObjectCollection;
    }

    private void getInvokeSaveOrUpdateByErmanfile(DynamicObjectCollection dynamicObjectCollection, DynamicObject updateDy, DynamicObject dbDy, Map<Long, DynamicObject> ermanFileDbMap) {
        // No new id is generated for archive records; updateDy holds whatever the copy carries
        // over from dbDy.
        HRDynamicObjectUtils.copy(dbDy, updateDy);
        BasedataHelper.setInitData(updateDy);
        dynamicObjectCollection.add(updateDy);
        // The map is keyed by boid, so two records with the same boid leave only the last one; the
        // caller receives the loaded objects with the new values already applied.
        ermanFileDbMap.put(dbDy.getLong("boid"), dbDy);
    }

    /**
     * 生成新增或修改操作参数
     *
     * @param dataEntity 传进来源数据
     * @param updateDy   修改后的单据对象
     * @param dbDy       源数据
     * @param properties 保存属性集合
     * @return 保存参数
     */
    private DynamicObjectCollection getInvokeSaveOrUpdateParam(DynamicObject dataEntity, DynamicObject updateDy, DynamicObject dbDy, String properties) {
        // Each prop is written by name, so every entry must be a property of both dataEntity and
        // the target entity.
        String[] props = properties.split(",");
        // When a record exists, the caller's values go onto the loaded object (mutating it) and
        // then the whole object is copied. When none exists, only the listed fields are set on the
        // empty object.
        if (dbDy != null) {
            for (String prop : props) {
                dbDy.set(prop, dataEntity.get(prop));
            }
            HRDynamicObjectUtils.copy(dbDy, updateDy);
        } else {
            for (String prop : props) {
                updateDy.set(prop, dataEntity.get(prop));
            }
        }
        // The id is set after the copy, so a value copied from dbDy is replaced by a freshly
        // generated one, drawn from the entity's extend name.
        long pkId = ORM.create().genLongId(updateDy.getDataEntityType().getExtendName());
        updateDy.set("id", pkId);
        // Init data is applied last, after the id, to the object that is returned as the
        // collection's only element.
        BasedataHelper.setInitData(updateDy);
        // 保存集合
        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        dynamicObjectCollection.add(updateDy);
        return dynamicObjectCollection;
    }
}
