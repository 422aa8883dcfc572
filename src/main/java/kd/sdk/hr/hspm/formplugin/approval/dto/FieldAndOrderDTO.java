/*
 * One sort key: a field name and its direction. The direction's getName gives the lowercase
 * keyword "asc" or "desc", as written in an order-by string such as "startdate desc".
 */
package kd.sdk.hr.hspm.formplugin.approval.dto;

/**
 * 排序字段及其方向
 */
public class FieldAndOrderDTO {

    private final String fieldName;

    private final OrderEnum order;

    public FieldAndOrderDTO(String fieldName, OrderEnum order) {
        this.fieldName = fieldName;
        this.order = order;
    }

    public String getFieldName() {
        return fieldName;
    }

    public OrderEnum getOrder() {
        return order;
    }

    /**
     * 排序方向
     */
    public enum OrderEnum {
        ASC("asc"),
        DESC("desc");

        private final String name;

        OrderEnum(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
