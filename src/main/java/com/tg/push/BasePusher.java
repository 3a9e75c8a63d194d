package com.tg.push;

import android.content.Context;

import com.tg.appcommon.android.TgLogger;

/**
 * One vendor push channel. init keeps the application context; register asks the vendor for an id
 * and reports it through the callback. deviceId holds the last id and errorCode/errorMessage the
 * last failure.
 */
public abstract class BasePusher implements PushManagerService {
    protected Context context;
    protected String deviceId;
    protected TGCommonCallback pushCallback;
    protected String errorCode;
    protected String errorMessage;

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TgLogger.infoWithProcess(PushManager.TAG, "[init] " + getPushChannel());
    }

    @Override
    public String getDeviceId() {
        return deviceId == null ? "" : deviceId;
    }

    public TGCommonCallback getCallback() {
        return pushCallback;
    }

    public void setErrorMsg(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{channel=" + getPushChannel() + ", deviceId=" + deviceId
                + ", error=" + errorCode + " " + errorMessage + "}";
    }
}
