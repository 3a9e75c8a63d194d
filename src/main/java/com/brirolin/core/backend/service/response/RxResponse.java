package com.brirolin.core.backend.service.response;

/**
 * Outcome of a request as an item of a stream: isSuccess with content, or a failure with
 * errorCode/errorMsg. Errors travel as items, so a stream of these does not end on a failure.
 */
public class RxResponse<T> {
    public boolean isSuccess;
    public T content;
    public int errorCode;
    public String errorMsg;

    public static <T> RxResponse<T> createSuccess(T content) {
        RxResponse<T> response = new RxResponse<>();
        response.isSuccess = true;
        response.content = content;
        return response;
    }

    public static <T> RxResponse<T> createFailed(String errorMsg) {
        RxResponse<T> response = new RxResponse<>();
        response.isSuccess = false;
        response.errorMsg = errorMsg;
        return response;
    }

    @Override
    public String toString() {
        return "RxResponse{isSuccess=" + isSuccess + ", content=" + content + ", errorCode=" + errorCode
                + ", errorMsg='" + errorMsg + "'}";
    }
}
