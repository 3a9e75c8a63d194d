// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: the outcome of a LINE call: its code and, on success, its data.
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final LineApiResponseCode responseCode;
    private final R responseData;
    private final LineApiError errorData;

    private LineApiResponse(LineApiResponseCode responseCode, R responseData, LineApiError errorData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
        this.errorData = errorData;
    }

    public static <T> LineApiResponse<T> createAsSuccess(T data) {
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, data, null);
    }

    public static <T> LineApiResponse<T> createAsError(LineApiResponseCode code, LineApiError error) {
        return new LineApiResponse<>(code, null, error);
    }

    public boolean isSuccess() { return responseCode == LineApiResponseCode.SUCCESS; }

    public LineApiResponseCode getResponseCode() { return responseCode; }

    /** The data of a successful call; null on failure. */
    public R getResponseData() { return responseData; }

    public LineApiError getErrorData() { return errorData; }

    @Override
    public String toString() { return "LineApiResponse{responseCode=" + responseCode + ", errorData=" + errorData + "}"; }
}
