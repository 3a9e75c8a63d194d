/*
 * Base for device-setting screens that send a change and wait for the device to reply.
 * startTimeout posts a 15-second timer on the handler, and cancelTimeout sets isWaiting and
 * removes the timer. If the timer fires while isWaiting is still false, onSettingFailed shows a
 * toast and calls the resetState hook. Leaving by back or by the toolbar removes any pending
 * timer, and canExit can keep the user on the screen.
 */
package com.tg.app.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

public abstract class DeviceSettingsBaseActivity extends BaseActivity {

    /**
     * Created on the thread that builds the activity, so the timeout runs on that thread's looper.
     */
    public Handler handler = new Handler();
    /**
     * Here, true means the reply arrived; startTimeout clears it and cancelTimeout sets it.
     */
    public Boolean isWaiting = false;
    public Runnable timeoutTask = this::onTimeout;

    /**
     * Reports failure only if the device has not answered by the time the timer fires.
     */
    private void onTimeout() {
        if (!isWaiting) {
            onSettingFailed();
        }
    }

    /**
     * The timer is removed even when canExit returns false, so staying on the screen leaves no
     * pending failure.
     */
    private void onBackClick(View v) {
        handler.removeCallbacks(timeoutTask);
        if (canExit()) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handler.removeCallbacks(timeoutTask);
        if (canExit()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback, so no timer fires after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    protected boolean canExit() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The device extra is added only when deviceItem is not null, so receivers may find it
     * missing.
     */
    public void sendSettingsBroadcast(DeviceSettingsInfo settingsInfo, DeviceItem deviceItem) {
        Intent intent = new Intent();
        intent.setAction("Intent_action_device_settings");
        intent.putExtra("settings_ext_device_info", settingsInfo);
        if (deviceItem != null) {
            intent.putExtra("ext_device_info", deviceItem);
        }
        sendBroadcast(intent);
    }

    public void broadcastSettings(DeviceSettingsInfo settingsInfo) {
        sendSettingsBroadcast(settingsInfo, null);
    }

    protected void resetState() {

    }

    protected void onSettingFailed() {
        showToast(R.string.setting_fail);
        resetState();
    }

    /**
     * Cancels any pending timeout, as once the device has answered.
     */
    public void cancelTimeout() {
        isWaiting = true;
        handler.removeCallbacks(timeoutTask);
    }

    /**
     * For example, a reply at 4 seconds calls cancelTimeout and nothing fires. With no reply,
     * onTimeout runs at 15 seconds, finds isWaiting false and reports failure.
     */
    public void startTimeout() {
        isWaiting = false;
        handler.postDelayed(timeoutTask, 15000);
    }

    /**
     * Does nothing when the layout has no back_toolbar view.
     */
    public void initBackButton() {
        if (findViewById(R.id.back_toolbar) != null) {
            findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
        }

    }
}
