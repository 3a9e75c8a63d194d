/*
 * Keeps a per-device flag in SharedPreferences, under a key built from the uuid, saying whether
 * the device's doorbell call notification is on, off or absent. updateCallMessageSwitchStatus
 * fetches the device's notification settings and stores the result. shouldShowCallSettingTips
 * later reads that stored value and combines it with the floating-window permission. The two share
 * state only through the preferences file, so tips stay hidden for a device until a successful
 * fetch has stored an on or off status.
 */
package com.brirolin.feature.video.call.configure;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.device.info.DeviceInfoFactory;
import com.tg.app.helper.PermissionHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.data.http.entity.NotifyItemBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * A call switch mapping to special device.
 */
public class DeviceCallSwitch {
    private static final String TAG = "DeviceCallSwitch";
    private static final String PREFS_NAME = "Brirolin_DeviceCallSwitchFile";
    private static final String KEY_PREFIX = "Brirolin_DeviceCallSwitchStatus_";
    /**
     * STATUS_NONE is also the default read back when no value has been stored for the uuid.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_OFF = 1;
    public static final int STATUS_ON = 2;

    private final String uuid;

    private DeviceCallSwitch(String uuid) {
        this.uuid = uuid;
    }

    private void saveStatus(Context context, int status) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Each device gets one entry, keyed by the prefix plus the uuid. apply writes
        // asynchronously, so a read straight afterwards sees the new value in memory while the
        // disk write may still be pending.
        editor.putInt(KEY_PREFIX + uuid, status);
        editor.apply();
    }

    /**
     * Update call message switch status.
     */
    public void updateCallMessageSwitchStatus(final Context context) {
        TgLogger.infoWithProcess(TAG, "[updateCallMessageSwitchStatus] uuid = " + uuid);
        // No schedulers are set here, so onNext runs wherever the API's observable delivers.
        // Errors and unsuccessful responses leave the stored status untouched.
        DeviceInfoFactory.getDeviceHttpApi().uuid(uuid).subscribe(new Observer<RxResponse<NotifyDataBean>>(){
            @Override
            public void onSubscribe(Disposable d) {
                // can be ignored.
            }

            @Override
            public void onNext(RxResponse<NotifyDataBean> response) {
                if (response != null && response.isSuccess) {
                    NotifyDataBean notifyData = response.content;
                    int status = STATUS_NONE;
                    if (notifyData != null && notifyData.getItem() != null) {
                        // If several items carry the doorbell tag, the last one decides. With
                        // none, STATUS_NONE is saved and overwrites any earlier on or off value.
                        for (NotifyItemBean item : notifyData.getItem()) {
                            if ("doorbell".equalsIgnoreCase(item.getTag())) {
                                if (item.isStatus()) {
                                    status = STATUS_ON;
                                } else {
                                    status = STATUS_OFF;
                                }
                            }
                        }
                    }
                    TgLogger.infoWithProcess(TAG, "[updateCallMessageSwitchStatus] onNext: newStatus = " + status);
                    saveStatus(context, status);
                }
            }

            @Override
            public void onError(Throwable e) {
                // can be ignored.
            }

            @Override
            public void onComplete() {
                // can be ignored.
            }
        });
    }

    public boolean shouldShowCallSettingTips(Context context) {
        TgLogger.infoWithProcess(TAG, "shouldShowCallSettingTips: uuid = " + uuid);
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int status = sp.getInt(KEY_PREFIX + uuid, STATUS_NONE);
        if (status == STATUS_NONE) {
            TgLogger.infoWithProcess(TAG, "shouldShowCallSettingTips: this device has no call switch.");
            return false;
        }
        boolean granted = PermissionHelper.hasFloatingPermission(context);
        TgLogger.infoWithProcess(TAG, "shouldShowCallSettingTips: status = " + status);
        TgLogger.infoWithProcess(TAG, "shouldShowCallSettingTips: granted = " + granted);
        // Tips show when the switch is off or the floating permission is missing. For example, ON
        // without the permission returns true; only ON with the permission returns false.
        if (status == STATUS_OFF || !granted) {
            TgLogger.infoWithProcess(TAG, "shouldShowCallSettingTips: should show tips");
            return true;
        } else {
            TgLogger.infoWithProcess(TAG, "shouldShowCallSettingTips: should NOT show tips");
            return false;
        }
    }

    public static DeviceCallSwitch create(String uuid) {
        return new DeviceCallSwitch(uuid);
    }
}
