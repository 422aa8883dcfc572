package kd.hr.hspm.common.constants;

/**
 * Where an entity sits in the person model: the person, the employee and the file themselves, the
 * info sets attached to the person, and the records of an employment.
 */
public enum PersonModelClassificationEnum {
    PERSON,
    PERATTACHED,
    EMPLOYEE,
    EMPATTACHED,
    ERMANFILE
}
