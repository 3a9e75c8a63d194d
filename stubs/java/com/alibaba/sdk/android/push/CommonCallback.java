/*
 * Stand-in for the Aliyun mobile push SDK (not served by Maven Central): the result of a call to
 * the push service, the id or the error code and message.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
