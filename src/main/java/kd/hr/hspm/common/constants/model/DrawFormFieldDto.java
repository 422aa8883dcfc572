package kd.hr.hspm.common.constants.model;

/**
 * One field drawn on a card page, as the server-side input checks see it: its key, the simple name
 * of its property class (for example "TextProp"), whether it is required, its maximum length and
 * the page it was configured on.
 */
public class DrawFormFieldDto {

    private String field;
    private String name;
    private String classSimpleName;
    private boolean mustInput;
    private String maxSize;
    private String origPageId;

    public DrawFormFieldDto(String field, String name, String classSimpleName, boolean mustInput, String maxSize,
        String origPageId) {
        this.field = field;
        this.name = name;
        this.classSimpleName = classSimpleName;
        this.mustInput = mustInput;
        this.maxSize = maxSize;
        this.origPageId = origPageId;
    }

    public String getField() {
        return field;
    }

    public String getName() {
        return name;
    }

    public String getClassSimpleName() {
        return classSimpleName;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public String getMaxSize() {
        return maxSize;
    }

    public String getOrigPageId() {
        return origPageId;
    }
}
