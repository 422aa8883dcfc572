package kd.hr.hspm.business.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.hr.hspm.common.constants.PersonModelClassificationEnum;

/**
 * Places an entity in the person model and builds the filter that picks its rows for the person,
 * employee or file named by a page's custom parameters.
 */
public class PersonModelUtil {

    /** Records of one employment; they hang off the employee. */
    private static final Set<String> EMP_ATTACHED = new HashSet<>(Arrays.asList("hrpi_empentrel",
        "hrpi_empjobrel", "hrpi_empposorgrel", "hrpi_depemp", "hrpi_cmpemp", "hrpi_managingscope",
        "hrpi_trialperiod", "hrpi_baselocation"));

    /**
     * The classification of an entity: the person, employee and file themselves, employment records,
     * and every other person-info ("hrpi_") entity as attached to the person. Null for anything else.
     */
    public static PersonModelClassificationEnum getClassification(String entityName) {
        if ("hrpi_person".equals(entityName)) {
            return PersonModelClassificationEnum.PERSON;
        }
        if ("hrpi_employee".equals(entityName)) {
            return PersonModelClassificationEnum.EMPLOYEE;
        }
        if ("hspm_ermanfile".equals(entityName)) {
            return PersonModelClassificationEnum.ERMANFILE;
        }
        if (EMP_ATTACHED.contains(entityName)) {
            return PersonModelClassificationEnum.EMPATTACHED;
        }
        if (entityName != null && entityName.startsWith("hrpi_")) {
            return PersonModelClassificationEnum.PERATTACHED;
        }
        return null;
    }

    /**
     * The rows of the entity that belong to the person, employee or file in the custom parameters
     * ("person", "employee", "erfileid"); null when the entity is not in the person model or the id
     * it needs is absent.
     */
    public static QFilter getQFilter(String entityName, Map<String, Object> values) {
        PersonModelClassificationEnum classification = getClassification(entityName);
        if (classification == null || values == null) {
            return null;
        }
        switch (classification) {
            case PERSON:
                return filter("id", values.get("person"));
            case PERATTACHED:
                return filter("person", values.get("person"));
            case EMPLOYEE:
                return filter("id", values.get("employee"));
            case EMPATTACHED:
                return filter("employee", values.get("employee"));
            default:
                return filter("id", values.get("erfileid"));
        }
    }

    /** The filter for the rows shown in a file's head area; the same rows as {@link #getQFilter}. */
    public static QFilter getQFilterForHeadArea(String pageNumber, Map<String, Object> values) {
        return getQFilter(pageNumber, values);
    }

    private static QFilter filter(String property, Object id) {
        long value = id == null || "".equals(id) ? 0L : Long.parseLong(id.toString());
        return value == 0L ? null : new QFilter(property, "=", value);
    }
}
