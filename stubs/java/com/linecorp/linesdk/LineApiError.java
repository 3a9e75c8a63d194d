// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: the error detail of a failed LINE call.
package com.linecorp.linesdk;

import java.io.Serializable;

public class LineApiError implements Serializable {
    private final int httpResponseCode;
    private final String message;

    public LineApiError(int httpResponseCode, String message) {
        this.httpResponseCode = httpResponseCode;
        this.message = message;
    }

    public int getHttpResponseCode() { return httpResponseCode; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "LineApiError{httpResponseCode=" + httpResponseCode + ", message='" + message + "'}"; }
}
