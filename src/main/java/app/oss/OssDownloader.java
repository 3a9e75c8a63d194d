/*
 * Fetches temporary storage credentials from the backend for one device and storage id, chooses a
 * helper that matches the token, and asks it for files keyed by time. The constructor starts
 * loadToken. When the token arrives on the main thread, createOssHelper builds or reuses the
 * helper, sets this object as its token refresh listener and the DataListener as its data sink,
 * and hands it the token. getFile turns a time into an object key and starts the download. A
 * helper that sees a 403 calls onReady here, which reloads the token and repeats the helper setup.
 * Nothing in the download path changes the error counter.
 */
package app.oss;

import android.content.Context;
import android.text.TextUtils;

import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.OssTokenBean;

import api.RetrofitClient;
import app.transfer.DataListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class OssDownloader implements OssLifecycle, OssListener {

    /**
     * isMaxErrorCount becomes true once errorCount reaches this value, for example after three
     * increments without a reset.
     */
    public static final int MAX_ERROR_COUNT = 3;
    public static final String LOG_TAG_PREFIX = "OssMgr#";

    public final String deviceId;
    public final String ossId;
    public OssTokenBean tokenBean;
    public DataListener listener;
    public int errorCount = 0;
    public OssHelperBase helper;
    public final Context context;
    /**
     * This holds the raw time given to getFile before adjustTime, while the helper and the
     * DataListener get the adjusted value.
     */
    public long requestedTime;

    public OssDownloader(Context context, String deviceId, String ossId, DataListener listener) {
        this.deviceId = deviceId;
        this.ossId = ossId;
        this.context = context;
        this.listener = listener;
        loadToken();
    }

    /**
     * Does nothing until a token exists, and an existing helper is kept even when a new token
     * names another storage type.
     */
    public static void createOssHelper(OssDownloader ossMgrBase) {
        if (ossMgrBase.tokenBean != null) {
            if (ossMgrBase.helper == null) {
                // Ctyun and Tencent tokens get their own helpers, and any other token falls
                // through to AliyunOssHelper.
                if (ossMgrBase.tokenBean.isCtyunOss()) {
                    ossMgrBase.helper = new CtyunOssHelper(ossMgrBase.context);
                } else if(ossMgrBase.tokenBean.isTencentCloudOss()) {
                    ossMgrBase.helper = new ConnectionController(ossMgrBase.context);
                } else {
                    ossMgrBase.helper = new AliyunOssHelper(ossMgrBase.context);
                }
            }
            // The listeners are set before the token because setOssTokenBean reports
            // onOssInitSuccess to whichever listener is already set.
            ossMgrBase.helper.setTokenRefreshListener(ossMgrBase);
            ossMgrBase.helper.setListener(ossMgrBase.listener);
            ossMgrBase.helper.setOssTokenBean(ossMgrBase.tokenBean);
        }
    }

    @Override
    public void onDestroy() {
        if (helper != null) {
            helper.onDestroy();
        }
    }

    public void getFile(long time) {
        TgLogger.debug(LOG_TAG_PREFIX, "getFile: time = " + time);

        requestedTime = time;

        // Without a token, a token load is started and this request is not retried here, though
        // requestedTime is already stored.
        if (tokenBean != null) {
            // Both the object key and the time handed to the helper use this adjusted value.
            time = adjustTime(time);

            TgLogger.debug(LOG_TAG_PREFIX, "getFile: time(after handle) = " + time);

            String objectKey = buildObjectKey(time);

            TgLogger.debug(LOG_TAG_PREFIX, "OssMgr Donwload " + tokenBean.getFrom() + " file:" + objectKey);
            TgLogger.debug(LOG_TAG_PREFIX, "getFile: object-key = " + objectKey);
            TgLogger.infoWithProcess(LOG_TAG_PREFIX, "getFile: " + objectKey);
            if (helper != null)
                helper.downloadFile(objectKey, time);
        } else {
            loadToken();
        }
    }

    public long adjustTime(long time) {
        return TimeUtils.floorToFiveSeconds(time);
    }

    public String buildObjectKey(long time) {
        // Keys take the form <root>/yyyy/MM/dd/HH/mm-ss.data, built from the time's fields in the
        // device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss");
        return String.format("%s/%s.data", tokenBean.getRootPath(), sdf.format(time));
    }

    /**
     * The helper is updated too, so downloads that have already started report to the new
     * listener.
     */
    public void setListener(DataListener listener) {
        this.listener = listener;
        if (helper != null) {
            helper.setListener(listener);
        }
    }

    // --------- ErrorCount ----------

    public void incrementErrorCount() {
        errorCount += 1;
        TgLogger.debugLegacy("mErrorCount = " + errorCount);
    }

    public void resetErrorCount() {
        errorCount = 0;
        TgLogger.debugLegacy("initErrorCount");
    }

    public boolean isMaxErrorCount() {
        TgLogger.debugLegacy("isMaxErrorCount mErrorCount = " + errorCount);
        return errorCount >= MAX_ERROR_COUNT;
    }

    public int getErrorCount() {
        return errorCount;
    }

    // -------------------------------

    @Override
    public void onReady() {
        // 对OSS AK/SK 进行更新
        loadToken();
    }

    public long getRequestedTime() {
        return requestedTime;
    }

    public String getOssId() {
        return ossId;
    }

    /**
     * 向后台（业务服务器）请求OSS 临时STS鉴权服务
     */
    public final void loadToken() {
        // The request is skipped silently when either id is empty, so no helper is ever created.
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(ossId)) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("device_id", deviceId);
        param.put("ossid", ossId);
        // The call runs on the IO scheduler and its result is delivered on the main thread, where
        // tokenBean and the helper are updated.
        RetrofitClient.getApi()
                .getOssToken(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<OssTokenBean>() {
                    @Override
                    public void onData(OssTokenBean ossTokenBean) {
                        // Each new token replaces the old one and goes to the same helper, which
                        // rebuilds its client from it.
                        tokenBean = ossTokenBean;
                        createOssHelper(OssDownloader.this);
                    }
                });
    }

    public void cancel() {
        if (helper != null) {
            helper.cancel();
        }
    }
}
