/*
 * Reads the hspm_ermanfile entity through one static HRBaseServiceHelper, plus lookups on the
 * hrpi_pernontsprop, hbss_laborrelstatus and hbss_laborreltype entities. Most methods build
 * QFilters for status, current version and key fields and pass them to query, queryOriginalArray
 * or loadDynamicObject(Array). Three private builders are shared: buildPrimaryFilter for the
 * primary file of given persons, queryErmanFileByEmporgRel for lookups by number, org, position
 * and job, and getErmanFilesByTypeclsAndStatusclsQFilter for the count and the two paging
 * variants. No state changes after class load, so every method is static and independent of call
 * order.
 */
package kd.hr.hspm.business.domian.repository;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hspm.business.helper.CommonQFilterHelper;
import kd.hr.hspm.business.helper.HSPMBusinessDataServiceHelper;
import kd.hr.hspm.business.util.DynamicTransformUtil;

@Deprecated
public class ErmanFileRepository {

    private static final Log LOGGER = LogFactory.getLog(ErmanFileRepository.class);
    private static final HRBaseServiceHelper HSPM_ERMANFILE = new HRBaseServiceHelper("hspm_ermanfile");

    /**
     * Selects the field list DynamicTransformUtil builds for the entity and returns the single row
     * with that id, with no status or version filter. getErmanfileInfo below runs the same query.
     */
    public static DynamicObject getErmanfile(Long ermanFileId) {
        String propString = DynamicTransformUtil.getDynamicPropString(HSPM_ERMANFILE.getEntityName());
        return HSPM_ERMANFILE.queryOne(propString, ermanFileId);
    }

    /**
     * Only files with businessstatus 1 and in their current version are returned for the given
     * depemp ids.
     */
    public static DynamicObject[] listErmanFilesByDepempId(List<Long> depempIds) {
        String propString = DynamicTransformUtil.getDynamicPropString(HSPM_ERMANFILE.getEntityName());
        QFilter depeQf = new QFilter("depemp.id", "in", depempIds);
        QFilter statusQf = new QFilter("businessstatus", "=", "1");
        QFilter currentQf = new QFilter("iscurrentversion", "=", "1");

        return HSPM_ERMANFILE.query(propString, new QFilter[]{depeQf, statusQf, currentQf});
    }

    public static DynamicObject getErmanfileInfo(Long ermanFileId) {
        String propString = DynamicTransformUtil.getDynamicPropString(HSPM_ERMANFILE.getEntityName());

        return HSPM_ERMANFILE.queryOne(propString, ermanFileId);
    }

    /**
     * Keeps only initstatus 2 rows and loads the fields from getDynamicPropString.
     */
    public static DynamicObject[] listErmanfiles(Collection<Long> ermanFileIds) {
        QFilter qf = new QFilter("id", "in", ermanFileIds);
        QFilter initFilter = new QFilter("initstatus", "=", "2");
        String propString = DynamicTransformUtil.getDynamicPropString(HSPM_ERMANFILE.getEntityName());
        return HSPM_ERMANFILE.query(propString, new QFilter[]{qf, initFilter});
    }

    /**
     * The same filter as listErmanfiles, but it selects every database property and reads through
     * queryOriginalArray.
     */
    public static DynamicObject[] loadOriginalErmanfiles(Collection<Long> ermanFileIds) {
        QFilter qf = new QFilter("id", "in", ermanFileIds);
        QFilter initFilter = new QFilter("initstatus", "=", "2");
        String selectCols = DynamicTransformUtil.getAllDbPropString(HSPM_ERMANFILE.getEntityName());
        return HSPM_ERMANFILE.queryOriginalArray(selectCols, new QFilter[]{qf, initFilter});

    }

    /**
     * Returns only the ids needed to link a file to its depemp, admin org and person, with no
     * status or version filter.
     */
    public static DynamicObject[] listErmanDepempfiles(List<Long> ermanFileIds) {
        QFilter qf = new QFilter("id", "in", ermanFileIds);
        String selectCols = "id,depemp.adminorg,depemp.id,person.id";

        return HSPM_ERMANFILE.queryOriginalArray(selectCols, new QFilter[]{qf});
    }

    /**
     * Wraps the single person in a list so the shared primary filter applies, and loads one
     * object.
     */
    public static DynamicObject getPrimaryErmanFile(Long personId) {
        List<Long> personIds = Collections.singletonList(personId);
        QFilter[] filters = buildPrimaryFilter(personIds);
        return HSPM_ERMANFILE.loadDynamicObject(filters);
    }

    /**
     * A file counts as primary when it has businessstatus 1, is the current version and its
     * empposrel is flagged isprimary.
     */
    private static QFilter[] buildPrimaryFilter(List<Long> personId) {
        QFilter bussQf = new QFilter("businessstatus", "=", "1");
        QFilter primaryStatusQf = new QFilter("empposrel.isprimary", "=", "1");
        QFilter empQf = new QFilter("person.id", "in", personId);
        QFilter currentQf = new QFilter("iscurrentversion", "=", "1");
        return new QFilter[]{bussQf, empQf, primaryStatusQf, currentQf};
    }

    /**
     * The many-person form of getPrimaryErmanFile, built from the same filter.
     */
    public static DynamicObject[] listPrimaryErmanfFile(List<Long> personIds) {
        QFilter[] qFilters = buildPrimaryFilter(personIds);
        return HSPM_ERMANFILE.loadDynamicObjectArray(qFilters);
    }

    /**
     * Reads hrpi_pernontsprop, not the file entity, and filters on datastatus instead of
     * businessstatus.
     */
    public static DynamicObject getNonProp(Long personId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_pernontsprop");
        QFilter bussQf = new QFilter("datastatus", "=", "1");
        QFilter empQf = new QFilter("person.id", "=", personId);
        QFilter currentQf = new QFilter("iscurrentversion", "=", "1");
        return serviceHelper.loadDynamicObject(new QFilter[]{bussQf, empQf, currentQf});
    }

    /**
     * Returns every current file with businessstatus 1 for the person, primary or not.
     */
    public static DynamicObject[] getErmanFile(Long personId) {
        QFilter bussQf = new QFilter("businessstatus", "=", "1");
        QFilter empQf = new QFilter("person.id", "=", personId);
        QFilter currentQf = new QFilter("iscurrentversion", "=", "1");
        return HSPM_ERMANFILE.loadDynamicObjectArray(new QFilter[]{bussQf, empQf, currentQf});
    }

    /**
     * Fixes businessstatus to 1 before the shared query.
     */
    public static DynamicObject[] getErmanFileIdByEmporgRel(Set<String> numbers, Set<String> orgNums, Set<String> positionNums, Set<String> stdPositionNums, Set<String> jobNums) {
        return queryErmanFileByEmporgRel(new QFilter("businessstatus", "=", "1"), numbers, orgNums, positionNums, stdPositionNums, jobNums);
    }

    /**
     * Same query as getErmanFileIdByEmporgRel, but files of every business status are returned.
     */
    public static DynamicObject[] getAllErmanFileIdByEmporgRel(Set<String> numbers, Set<String> orgNums, Set<String> positionNums, Set<String> stdPositionNums, Set<String> jobNums) {
        return queryErmanFileByEmporgRel(null, numbers, orgNums, positionNums, stdPositionNums, jobNums);
    }

    /**
     * A null bussQfilter leaves the business status open.
     */
    private static DynamicObject[] queryErmanFileByEmporgRel(QFilter bussQfilter, Set<String> numbers, Set<String> orgNums, Set<String> positionNums, Set<String> stdPositionNums, Set<String> jobNums) {
        // An empty or null numbers set is logged as the text null.
        LOGGER.info("getErmanFileIdByEmporgRel_numbers:{}", CollectionUtils.isEmpty(numbers) ? "null" : numbers.toString());
        QFilter currentQfilter = new QFilter("iscurrentversion", "=", "1");
        // The number and org conditions are built from the sets whatever their size.
        QFilter numberQfilter = new QFilter("number", "in", numbers);
        QFilter orgQfilter = new QFilter("depemp.adminorg.number", "in", orgNums);

        // The position, standard-position and job conditions are joined by OR, so a file matches
        // if any one of them matches. When all three sets are empty, positionQfilter stays null.
        QFilter positionQfilter = null;
        if (!positionNums.isEmpty()) {
            positionQfilter = new QFilter("depemp.position.number", "in", positionNums);
        }
        if (!stdPositionNums.isEmpty()) {
            QFilter qFilter = new QFilter("depemp.stdposition.number", "in", stdPositionNums);
            positionQfilter = (positionQfilter == null ? qFilter : positionQfilter.or(qFilter));
        }
        if (!jobNums.isEmpty()) {
            QFilter qFilter = new QFilter("empposrel.job.number", "in", jobNums);
            positionQfilter = (positionQfilter == null ? qFilter : positionQfilter.or(qFilter));
        }
        // Any failure is logged with its stack trace and rethrown as a KDBizException that carries
        // only the message text.
        try {
            DynamicObject[] dys = HSPM_ERMANFILE.queryOriginalArray(
                    "person.id,depemp.id,depemp.postype,depemp.adminorg.id,depemp.adminorg.number," +
                            "depemp.position.id,depemp.position.number,depemp.stdposition.id,depemp.stdposition.number," +
                            "employee.id,name,number,employee.laborrelstatus.id,employee.laborreltype.id,id" +
                            ",empposrel.job.number", new QFilter[]{bussQfilter, currentQfilter, numberQfilter, orgQfilter, positionQfilter});
            // Logs the number of rows found, or 0 when there are none.
            LOGGER.info("getErmanFileIdByEmporgRel_res:{}", ArrayUtils.isNotEmpty(dys) ? dys.length : "0");
            return dys;
        } catch (Exception ext) {
            LOGGER.error("getErmanFileIdByEmporgRel_error:", ext);
            throw new KDBizException(ext.getMessage());
        }

    }

    /**
     * Only enabled labor relation statuses are returned, loaded through loadFromCache into a map
     * of DynamicObjects.
     */
    public static Map<Object, DynamicObject> getLaborrelStatus() {
        QFilter qf = new QFilter("enable", "=", "1");
        return BusinessDataServiceHelper.loadFromCache("hbss_laborrelstatus", "laborreltype,laborreltypecls,labrelstatuscls,labrelstatusprd", new QFilter[]{qf});
    }

    /**
     * Only enabled labor relation types are returned, loaded the same way as getLaborrelStatus.
     */
    public static Map<Object, DynamicObject> getLaborrelType() {
        QFilter qf = new QFilter("enable", "=", "1");
        return BusinessDataServiceHelper.loadFromCache("hbss_laborreltype", "name,number,laborreltypecls", new QFilter[]{qf});
    }

    /**
     * Primary files with businessstatus 1, in their current version, further limited by the main
     * file-type assignment condition CommonQFilterHelper builds on filetype.
     */
    public static DynamicObject[] listPrimaryErmanFilesByEmpnumber(List<String> empnumberList) {
        QFilter qFilter = new QFilter("number", "in", empnumberList);
        qFilter.and(new QFilter("businessstatus", "=", "1"));
        qFilter.and(new QFilter("iscurrentversion", "=", "1"));
        qFilter.and(new QFilter("empposrel.isprimary", "=", "1"));
        qFilter.and(CommonQFilterHelper.getErfiletypeMainErfiletypeassign("filetype"));
        return HSPM_ERMANFILE.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * Counts with the same filter as both list variants, so the count covers every page.
     */
    public static int countErmanFilesByTypeclsAndStatuscls(List<Long> labreltypeclsList, List<Long> labrelstatusclsList) {
        QFilter qFilter = getErmanFilesByTypeclsAndStatusclsQFilter(labreltypeclsList, labrelstatusclsList);
        return HSPM_ERMANFILE.count("hspm_ermanfile", qFilter.toArray());
    }

    /**
     * Offset paging: skips start rows in id order and returns up to limit.
     */
    public static DynamicObject[] listErmanFilesByTypeclsAndStatuscls(List<Long> labreltypeclsList, List<Long> labrelstatusclsList, String selectProperties, int start, int limit) {
        QFilter qFilter = getErmanFilesByTypeclsAndStatusclsQFilter(labreltypeclsList, labrelstatusclsList);
        return HSPMBusinessDataServiceHelper.load("hspm_ermanfile", selectProperties, qFilter.toArray(), "id", start, limit);
    }

    /**
     * Cursor paging: returns up to top rows with id greater than the given id. For example id 0
     * gives the first page, and passing the last id seen gives the next one.
     */
    public static DynamicObject[] listErmanFilesByTypeclsAndStatuscls(List<Long> labreltypeclsList, List<Long> labrelstatusclsList, String selectProperties, long id, int top) {
        QFilter qFilter = getErmanFilesByTypeclsAndStatusclsQFilter(labreltypeclsList, labrelstatusclsList);
        qFilter.and(new QFilter("id", ">", id));
        return HSPMBusinessDataServiceHelper.load("hspm_ermanfile", selectProperties, qFilter.toArray(), "id", top);
    }

    /**
     * Requires the current version of both the file and its empentrel, businessstatus 1, and labor
     * type and status classes drawn from the two lists.
     */
    private static QFilter getErmanFilesByTypeclsAndStatusclsQFilter(List<Long> labreltypeclsList, List<Long> labrelstatusclsList) {
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and(new QFilter("businessstatus", "=", "1"));
        qFilter.and(new QFilter("empentrel.iscurrentversion", "=", "1"));
        qFilter.and(CommonQFilterHelper.getLaborreltypeByClsList("empentrel.laborreltype", labreltypeclsList));
        qFilter.and(CommonQFilterHelper.getLaborrelstatusByClsList("empentrel.laborrelstatus", labrelstatusclsList));
        return qFilter;
    }

    /**
     * No status or version filter, so any version of each id is loaded.
     */
    public static DynamicObject[] listErManFilesByPkIds(List<Long> pkIds) {
        QFilter qFilter = new QFilter("id", "in", pkIds);
        return HSPM_ERMANFILE.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * Creates a new, unsaved file object of this entity.
     */
    public static DynamicObject generateDynamic() {
        return HSPM_ERMANFILE.generateEmptyDynamicObject();
    }
}
