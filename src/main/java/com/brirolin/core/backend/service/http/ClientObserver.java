/*
 * Consumes a stream of Response envelopes and routes each one: an envelope whose ok value is 1
 * passes its data to the subclass's onData. Any other envelope goes to showErrorCode. A stream
 * failure is turned into text by getErrorMessage, passed to showError, and then onFinish runs.
 * getErrorMessage is also static, so other code can turn a throwable into display text with the
 * same formatter.
 */
package com.brirolin.core.backend.service.http;

import android.text.TextUtils;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.data.structure.Response;
import com.tg.appcommon.android.TgLogger;

import errors.ErrorNotifier;

import java.net.HttpURLConnection;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import retrofit2.HttpException;

public abstract class ClientObserver<T> implements Observer<Response<T>> {

    /**
     * Shared by every observer. When it is null, or when it returns an empty string, the message
     * falls back to the prefixed localized message.
     */
    private static ErrorFormatter errorFormatter;
    public static final String ERROR_PREFIX = "[Error] ";
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onError(Throwable e) {
        showError(getErrorText(e));
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    @Override
    public void onNext(Response<T> value) {
        if (value == null) {
            return;
        }
        // onFinish is not called here. It runs only from onError or onComplete, once the stream
        // ends.
        if (value.getOk().intValue() == 1) {
            onData(value.getData());
        } else {
            showErrorCode(value.getCode(), value.getMsg());
        }
    }

    protected abstract void onData(T data);

    protected void showErrorCode(int errorCode, String errorInfo) {
        TgLogger.debug("ClientObserver", "errorCode = " + errorCode + ", errorInfo" + errorInfo);
    }

    protected void onFinish() {
        TgLogger.debug("ClientObserver", "onFinish");
    }

    protected void showError(String error) {
        TgLogger.error("ClientObserver", "error = " + error);
    }

    protected String getErrorText(Throwable e) {
        return getErrorMessage(e);
    }

    public static void setErrorFormatter(ErrorFormatter errorFormatter) {
        ClientObserver.errorFormatter = errorFormatter;
    }

    public static String getErrorMessage(Throwable e) {
        if (e instanceof HttpException) {
            // An HTTP 401 reports the session as unauthorized. Any other HTTP status asks
            // HostConfig to refresh the "api" remote configuration for the URL-encoded server
            // address saved under "pre_sever_url". Throwables that are not HttpException skip both
            // steps.
            int code = ((HttpException) e).code();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                ErrorNotifier.onUnauthorized(0, "");
            } else {
                String severUrl = PreferenceUtils.getString(AppContext.getApplication(), "pre_sever_url");
                String host = StringUtils.urlEncode(severUrl);
                HostConfig.requestRemoteConfig("api", host);
            }
        }

        String msg = "";
        if(errorFormatter != null){
            msg = errorFormatter.format(e);
        }

        if (TextUtils.isEmpty(msg)) {
            // A null localized message still gives a non-empty result here, such as "[Error]
            // null".
            msg = ERROR_PREFIX + e.getLocalizedMessage();
        }

        if (TextUtils.isEmpty(msg)) {
            msg = e.getMessage();
        }

        if (TextUtils.isEmpty(msg)) {
            msg = e.toString();
        }

        return msg;
    }
}
