// Stand-in for the host platform: the answer of a history-model call.
package kd.hr.hbp.business.domain.model.newhismodel;

public class HisResponse<T> {

    private final boolean success;
    private final String errorMessage;
    private final T data;

    public HisResponse(boolean success, String errorMessage, T data) {
        this.success = success;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
