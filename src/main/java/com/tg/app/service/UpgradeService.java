/*
 * Advances locally stored firmware-upgrade records by one step each time work is enqueued on this
 * JobIntentService. A pass loads every FirmwareUpgrade from ObjectBox and raises a simulated
 * progress value until it reaches 90. After that, for up to three minutes from the record's
 * creation, it checks every five seconds whether the device's reported version equals the target;
 * if not, it asks the server. The server's answer is written back asynchronously by
 * updateDeviceVersionToLocal, so a version match is only seen on a later pass. Both database
 * methods are synchronized on the service instance, so the batch save and the single-record save
 * cannot interleave.
 */
package com.tg.app.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DeviceQuery;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.bean.FirmwareUpgrade_;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;

import io.objectbox.Box;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class UpgradeService extends JobIntentService {
    private static final String TAG = "UpgradeService";

    /**
     * Job id passed to enqueueWork; JobIntentService needs one fixed id per service class.
     */
    private static final int JOB_ID = 1000;
    /**
     * Simulated progress stops rising at this value; only a real version match sets it to 100.
     */
    private static final long FAKE_PROGRESS_MAX = 90L;
    /**
     * Three minutes, in seconds, compared with the elapsed seconds since the record was created.
     */
    private static final long TIMEOUT_SECONDS = 3 * 60L;

    /**
     * Values written into FirmwareUpgrade.status.
     */
    public static final int STATUS_SUCCESS = 10;
    public static final int STATUS_FAILED = 11;

    /**
     * Runs one pass over all records; the number of passes, and so the speed of the simulated
     * progress, depends entirely on how often work is enqueued.
     */
    private synchronized void handleUpgrades() {
        Box<FirmwareUpgrade> box = ObjectBoxUtil.getFirmwareUpgradeBox();
        if (box == null) {
            return;
        }

        // An empty query loads every stored upgrade record, whatever its status.
        List<FirmwareUpgrade> upgradeList = box.query().build().find();
        if (upgradeList == null || upgradeList.size() == 0) {
            TgLogger.infoWithProcess(TAG, "[upgrade] nothing to be upgrade.");
            return;
        }

        long timeNow = System.currentTimeMillis();
        for (FirmwareUpgrade upgrade : upgradeList) {
            // created_at is compared with currentTimeMillis, so it is treated as milliseconds; a
            // record created 12,500 ms ago gives 12 seconds after integer division.
            long timePast = (timeNow - upgrade.created_at) / 1000;
            TgLogger.infoWithProcess(TAG, "[upgrade] handle deviceUuid = " + upgrade.deviceUuid);
            TgLogger.infoWithProcess(TAG, "[upgrade] time past = " + timePast);

            // Adds one point per pass, so a record starting at 0 needs 90 passes before version
            // checks begin.
            if (upgrade.progress < FAKE_PROGRESS_MAX) {
                upgrade.progress += 1; // +1
                TgLogger.infoWithProcess(TAG, "[upgrade] post fake progress " + upgrade.progress);
            } else if (timePast < TIMEOUT_SECONDS) {
                // Only passes whose whole-second age is a multiple of five check, so ages of 35 or
                // 40 seconds qualify but 36 does not.
                if (timePast % 5 == 0) { // + every 5s
                    TgLogger.infoWithProcess(TAG, "[upgrade] upgrade.realVersion_no = " + upgrade.realVersion_no);
                    TgLogger.infoWithProcess(TAG, "[upgrade] upgrade.targetVersion_no = " + upgrade.targetVersion_no);

                    // compare device version
                    if (!TextUtils.isEmpty(upgrade.targetVersion_no) && upgrade.targetVersion_no.equals(upgrade.realVersion_no)) {
                        upgrade.status = STATUS_SUCCESS;
                        upgrade.progress = 100; // finally real version match , 100%
                        TgLogger.infoWithProcess(TAG, "[upgrade] upgrade ok because version match !");
                    } else {
                        TgLogger.infoWithProcess(TAG, "[upgrade] ask server for device version !");
                        // The reply arrives later on another thread; this pass saves the record
                        // without the new version.
                        requestDeviceVersionInfo(upgrade.deviceUuid);
                    }
                }
            } else if (timePast > TIMEOUT_SECONDS && upgrade.status != STATUS_SUCCESS) {
                TgLogger.infoWithProcess(TAG, "[upgrade] failed because out-of-time !");
                // On each later pass past the timeout the record stays FAILED and another version
                // request is sent.
                upgrade.status = STATUS_FAILED;

                // check at last
                requestDeviceVersionInfo(upgrade.deviceUuid);
            }
        }

        // Saves the whole batch so the progress and status changes made above are persisted
        // together.
        box.put(upgradeList);
    }

    // check by query device
    private synchronized void updateDeviceVersionToLocal(String deviceUuid, String realVersion_no) {
        Box<FirmwareUpgrade> box = ObjectBoxUtil.getFirmwareUpgradeBox();
        if (box == null) {
            return;
        }
        FirmwareUpgrade upgrade = box.query().equal(FirmwareUpgrade_.deviceUuid, deviceUuid).build().findFirst();
        if (upgrade == null) {
            TgLogger.infoWithProcess(TAG, "[updateDeviceVersionToLocal] nothing to be update.");
            return;
        }

        TgLogger.infoWithProcess(TAG, "[updateDeviceVersionToLocal] handle deviceId = " + upgrade.deviceId);
        upgrade.realVersion_no = realVersion_no;
        TgLogger.infoWithProcess(TAG, "[updateDeviceVersionToLocal] new realVersion_no = " + upgrade.realVersion_no);

        box.put(upgrade);
    }

    /**
     * Fetches the device from the server and, on a successful reply with content, writes its
     * current_version into the local record.
     */
    public void requestDeviceVersionInfo(String uuid) {
        TgLogger.infoWithProcess(TAG, "[requestDeviceVersionInfo] uuid = " + uuid);

        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        // observeOn(io) makes onNext, and so the ObjectBox write, run on an IO thread rather than
        // the main thread.
        DeviceQuery.INSTANCE.queryDeviceByUuid(uuid)
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<DeviceItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxResponse<DeviceItem> rxResponse) {
                        // Unsuccessful or empty replies are dropped silently; the next eligible
                        // pass requests again.
                        if (rxResponse != null && rxResponse.isSuccess &&
                                rxResponse.content != null) {

                            TgLogger.infoWithProcess(TAG, "[requestDeviceVersionInfo] onSuccess current_version = " + rxResponse.content.current_version);
                            TgLogger.infoWithProcess(TAG, "[requestDeviceVersionInfo] onSuccess current_version_code = " + rxResponse.content.current_version_code);

                            // The string current_version, not current_version_code, is stored,
                            // because handleUpgrades compares strings with targetVersion_no.
                            updateDeviceVersionToLocal(uuid, rxResponse.content.current_version);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; nothing in the record changes.
                        TgLogger.infoWithProcess(TAG, "[requestDeviceVersionInfo][onError] " + Log.getStackTraceString(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueue(Context context, Intent intent) {
        // Every call uses the same JOB_ID, so all work goes to this service's single queue.
        enqueueWork(context, UpgradeService.class, JOB_ID, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The intent's contents are ignored; every enqueued item triggers one full pass.
        handleUpgrades();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
