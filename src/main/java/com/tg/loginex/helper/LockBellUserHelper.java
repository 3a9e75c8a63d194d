/*
 * Talks to a backend for a device identified by uuid: it requests a token and sets a device
 * password, each call running on the io scheduler and reporting to the caller's LoginCallback on
 * the Android main thread. requestSignedToken chains requestToken with a signature computed
 * locally from the server token, the uuid, the password and the owner id. It hands back the same
 * bean with its token replaced by that signature. Failures with no server status code use -999.
 */
package com.tg.loginex.helper;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.SignatureUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.LockBellTokenBean;

import java.util.HashMap;

import tg.http.biz.BizApiProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LockBellUserHelper {

    private static final String TAG = "LockBellUserHelper";

    /**
     * Sends uuid as the only parameter. The decoded bean goes to onSuccess, and onFinish is
     * forwarded after the base observer's own onFinish. Unlike setPassword, showError is not
     * overridden here, so only showErrorCode is mapped to the callback.
     */
    public static void requestToken(String uuid, @NonNull LoginHelper.LoginCallback<LockBellTokenBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);

        BizApiProvider.getApi().applyUnlock(params).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<LockBellTokenBean>() {
                    @Override
                    protected void onData(LockBellTokenBean data) {
                        TgLogger.debug(TAG, "LoginBean = " + data);
                        callback.onSuccess(data);
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void showErrorCode(int statusCode, String errorInfo) {
                        callback.onError(statusCode, errorInfo);
                    }
                });
    }

    /**
     * Posts uuid and password, and on success hands the empty bean to the callback. Errors that
     * come without a status code arrive through showError and are reported as -999, the same code
     * requestSignedToken uses for its local failures.
     */
    public static void setPassword(String uuid, String password, @NonNull LoginHelper.LoginCallback<EmptyBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("password", password);
        BizApiProvider.getApi().setDevicePassword(params).
                subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {
                    @Override
                    protected void onData(EmptyBean data) {
                        TgLogger.debug(TAG, "LoginBean = " + data);
                        callback.onSuccess(data);
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void showErrorCode(int statusCode, String errorInfo) {
                        callback.onError(statusCode, errorInfo);
                    }

                    @Override
                    protected void showError(String error) {
                        callback.onError(-999, error);
                    }
                });
    }

    /**
     * Passes the values to SignatureUtil.buildSignature in the order password, ownerId, uuid,
     * token, which differs from this method's parameter order. Any exception is logged and
     * swallowed and null is returned, so callers must treat a null or empty result as failure.
     */
    private static String calculateSignature(String uuid, String password, String token, String ownerId) {
        String response = null;
        try {
            response = SignatureUtil.buildSignature(password, ownerId, uuid, token);
            // the signature serves as a credential, so its value is not logged
            TgLogger.debug(TAG, "signature: " + (response == null ? "null" : "***"));
        } catch (Exception e) {
            e.printStackTrace();
            TgLogger.debug(TAG, "Exception: " + e.getMessage());
        }
        return response;
    }

    /**
     * 请求用户认证信息
     */
    public static void requestSignedToken(String uuid, String password, @NonNull LoginHelper.LoginCallback<LockBellTokenBean> callback) {
        // Wraps the caller's callback. The inner onFinish is empty, so on this path the caller
        // gets only onSuccess or onError, never onFinish.
        requestToken(uuid, new LoginHelper.LoginCallback<LockBellTokenBean>() {

            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onSuccess(LockBellTokenBean content) {
                TgLogger.debug(TAG, "content = " + content);

                // 向服务器请求到的 可以理解为是个token
                if (content == null || StringUtils.isEmpty(content.token)) {
                    // A null bean or an empty token ends here with code -999 and a null errorInfo.
                    callback.onError(-999, null);
                    return;
                }
                TgLogger.debug(TAG, "token = ***");

                // The owner id is signed as text, so an owner_user_id of 42 is passed as "42".
                String signature = calculateSignature(uuid, password, content.token, String.valueOf(content.owner_user_id));
                if (StringUtils.isEmpty(signature)) {
                    callback.onError(-999, null);
                } else {
                    // 使用这个结果代替之前得到的token
                    content.token = signature;
                    callback.onSuccess(content);
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onError(int errorCode, String errorInfo) {
                TgLogger.debugLegacy("errorCode = " + errorCode + ", errorInfo = " + errorInfo);
                // Forwards the server's status code and message to the caller unchanged.
                callback.onError(errorCode, errorInfo);
            }

            @Override
            public void onFinish() {}
        });
    }
}
