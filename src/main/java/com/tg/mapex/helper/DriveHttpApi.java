/*
 * Wraps backend requests for drive records, positions, geofences and notification settings. Each
 * public method builds a parameter map, calls one BizApiProvider API, subscribes on the io
 * scheduler and observes on the Android main thread, so both ClientObserver and the caller's
 * ResultCallback run on the UI thread. getFenceList, getAllDriveRecords, getDrivePosition and
 * saveFence pass success, errors and finish on to the callback. updateNotifyConfig, getDriveRecord
 * and getNotifyConfig pass on only success, so their callback's onError and onFinish are never
 * called from here. No state is shared between calls except the log tag.
 */
package com.tg.mapex.helper;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbase.custom.base.DrivePostion;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AllDriveRecord;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.DriveRecord;
import com.tg.data.http.entity.FenceBean;
import com.tg.data.http.entity.FenceList;
import com.tg.data.http.entity.NotifyConfigBean;
import tg.http.biz.BizApiProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class DriveHttpApi {

    /**
     * Tag passed to TgLogger.debug; getDrivePosition is the only method here that logs with it.
     */
    private final static String logTag = "\u3e5d";

    static String getLogTag() {
        return logTag;
    }

    /**
     * Caller-side result hook. Only onSuccess must be implemented; onFinish and onError fall back
     * to legacy debug logging and may be overridden. Methods that forward errors pass -999 as the
     * code when ClientObserver reports a message with no code.
     */
    public abstract static class ResultCallback<T> {
        protected abstract void onSuccess(T data);

        protected void onFinish() {
            TgLogger.debugLegacy("onFinish");
        }

        protected void onError(int error, String errorInfo) {
            TgLogger.debugLegacy("errorCode = " + error +", errorInfo = " + errorInfo);
        }
    }

    /**
     * Sends the notification settings for one device, always with is_push set to "1" and the
     * interval taken from config. A null config or a null push list throws NullPointerException
     * before any request is made.
     */
    public static void updateNotifyConfig(long deviceId, NotifyConfigBean config, @NonNull ResultCallback<ChangeNotifyBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceId));
        params.put("is_push", "1");
        params.put("push_interval", String.valueOf(config.getPush_interval()));
        // The string map is serialized and parsed back into a JSONObject because the map can only
        // hold strings, while push_params must be sent as a list.
        String json = JSON.toJSONString(params);
        JSONObject object = JSON.parseObject(json);

        // Both fence event names are appended to the list that getPush_params returned, each only
        // when missing, so no duplicates arise: ["motion"] becomes ["motion", "efence-in",
        // "efence-out"], and a list that already holds both is sent unchanged.
        List<String> push_params = config.getPush_params();
        if(!push_params.contains("efence-in"))
            push_params.add("efence-in");
        if(!push_params.contains("efence-out"))
            push_params.add("efence-out");
        object.put("push_params", push_params);

        // Only the returned ChangeNotifyBean reaches the caller; the overrides below just call the
        // base handlers, so a failure never reaches callback.
        BizApiProvider.getApi().changeNotify(object)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ChangeNotifyBean>() {
                    @Override
                    protected void onData(ChangeNotifyBean notifyBean) {
                        callback.onSuccess(notifyBean);
                    }


                    @Override
                    protected void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    protected void showError(String error) {
                        super.showError(error);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        super.showErrorCode(errorCode, errorInfo);
                    }
                });

    }

    /**
     * Fetches the geofence list for a device uuid and forwards every outcome to callback.
     */
    public static void getFenceList(String uuid, @NonNull ResultCallback<FenceList> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        BizApiProvider.getApi().getGeofenceList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<FenceList>() {
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void showError(String error) {
                        super.showError(error);
                        callback.onError(-999, error);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        super.showErrorCode(errorCode, errorInfo);
                        callback.onError(errorCode, errorInfo);
                    }

                    @Override
                    protected void onData(FenceList fenceList) {
                        callback.onSuccess(fenceList);
                    }
                });
    }



    /**
     * Fetches one route's detail, keyed by the record's uuid and id. The "need_gps" key is added
     * with "1" only when need_gps is true; otherwise the key is left out of the request.
     */
    public static void getDriveRecord(@NonNull DriveRecord driveRecord, boolean need_gps, @NonNull ResultCallback<DriveRecord> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", driveRecord.getUuid());
        if(need_gps) {
            params.put("need_gps", "1");
        }
        params.put("car_route_id", String.valueOf(driveRecord.getId()));
        BizApiProvider.getApi().getDriveRecordDetail(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DriveRecord>() {
                    // Errors are only logged, so a caller whose request fails gets no callback at
                    // all.
                    @Override
                    protected void showError(String error) {
                        super.showError(error);
                        TgLogger.debugLegacy("error = " + error);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        super.showErrorCode(errorCode, errorInfo);
                        TgLogger.debugLegacy("errorCode = " + errorCode + ", errorInfo = " + errorInfo);
                    }

                    // The parameter shadows the method's driveRecord, so callback receives the
                    // record the server returned, not the one that was passed in.
                    @RequiresApi(api = Build.VERSION_CODES.O)
                    @Override
                    protected void onData(DriveRecord driveRecord) {
                        callback.onSuccess(driveRecord);
                    }

                    @Override
                    protected void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Requests one page of a device's drive records. limit is sent unchanged, and every outcome is
     * forwarded to callback.
     */
    public static void getAllDriveRecords(boolean loadMore, String uuid, int page, int limit, @NonNull ResultCallback<AllDriveRecord> callback) {
        HashMap<String,String> params = new HashMap<>();
        params.put("uuid", uuid);
        // With loadMore true and page 3 the page is "3". With loadMore false it is always "1",
        // whatever page holds.
        params.put("page", String.valueOf(loadMore ? page : 1));
        params.put("limit", String.valueOf(limit));
        BizApiProvider.getApi().getDriveRecordList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<AllDriveRecord>() {
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void showError(String error) {
                        super.showError(error);
                        callback.onError(-999, error);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        super.showErrorCode(errorCode, errorInfo);
                        callback.onError(errorCode, errorInfo);
                    }

                    @Override
                    protected void onData(AllDriveRecord records) {
                        callback.onSuccess(records);
                    }

                });
    }

    /**
     * Fetches a device's current position and logs it with this class's tag before forwarding it;
     * errors and finish also reach callback.
     */
    public static void getDrivePosition(String uuid, @NonNull ResultCallback<DrivePostion> callback) {
        HashMap<String,String> params = new HashMap<>();
        params.put("uuid", uuid);
        BizApiProvider.getApi().getCurrentDrivePosition(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<DrivePostion>() {

                    @Override
                    protected void onData(DrivePostion drivePostion) {
                        TgLogger.debug(getLogTag(),"contents = " + drivePostion);
                        callback.onSuccess(drivePostion);
                    }
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void showError(String error) {
                        super.showError(error);
                        callback.onError(-999, error);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        super.showErrorCode(errorCode, errorInfo);
                        callback.onError(errorCode, errorInfo);
                    }
                });
    }


    /**
     * Saves a geofence. The map holds Objects, so radius and the switch flag go out as numbers,
     * not strings; bNotify true sends switch 1 and false sends 0.
     */
    public static void saveFence(String uuid, boolean bNotify, int radius, String id, String center, @NonNull ResultCallback<FenceBean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("center", center);
        // An id is sent only when it is neither null nor empty; otherwise the key is left out of
        // the request.
        if(!StringUtils.isEmpty(id)) {
            params.put("id", id);
        }
        params.put("radius", radius);
        params.put("switch", bNotify ? 1 : 0);

        BizApiProvider.getApi().createGeofence(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<FenceBean>() {
                    @Override
                    protected void onFinish() {
                        super.onFinish();
                        callback.onFinish();
                    }

                    @Override
                    protected void showError(String error) {
                        super.showError(error);
                        callback.onError(-999, error);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        super.showErrorCode(errorCode, errorInfo);
                        callback.onError(errorCode, errorInfo);
                    }


                    @Override
                    protected void onData(FenceBean fenceBean) {
                        callback.onSuccess(fenceBean);
                    }
                });
    }


    /**
     * Reads the notification settings for one device through getPersonalIndex. Only success
     * reaches callback, because the overrides below just call the base handlers.
     */
    public static void getNotifyConfig(long deviceId, @NonNull ResultCallback<NotifyConfigBean> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceId));
        BizApiProvider.getApi().getPersonalIndex(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<NotifyConfigBean>() {

                    @Override
                    protected void onData(NotifyConfigBean notifyConfigBean) {
                        callback.onSuccess(notifyConfigBean);
                    }


                    @Override
                    protected void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    protected void showError(String error) {
                        super.showError(error);
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        super.showErrorCode(errorCode, errorInfo);
                    }
                });
    }

}
