package com.tg.push;

/**
 * Outcome of a pusher's registration: the push id, or the vendor's error code and message.
 */
public interface TGCommonCallback {
    void onSuccess(String id);

    void onFailed(String errorCode, String errorMessage);
}
