/*
 * Shows a tip dialog as a translucent, full-width window over the caller. The intent supplies a
 * device id, an authStatus string and a dialog type. The OK button opens CloudServiceActivity at
 * an authentication page with authStatus in its query. The cancel button either returns the device
 * id to the caller (type 1) or opens the device list. onCreate reads every extra before initView,
 * because the cancel label and both click handlers depend on them.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brirolin.base.toolkit.StatusBarUtils;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.data.bean.DeviceSettingsInfo;

import java.lang.reflect.Method;

public class TipDialogActivity extends FragmentActivity {


    /**
     * Intent extra key for the dialog type; type 1 relabels the cancel button and makes it return
     * a result instead of opening the device list, and a missing extra gives type 0.
     */
    public final static String EXTRA_DIALOG_TYPE = "dialog_type";

    private long deviceId;

    private int dialogType;

    private String authStatus;

    private void initView() {
        // Builds a DeviceSettingsInfo holding only the device id and sends it with the web route,
        // service type 0 and a title. NEW_TASK with CLEAR_TOP closes any activities above an
        // existing CloudServiceActivity in the task. The dialog then finishes itself.
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent auth = new Intent(TipDialogActivity.this, CloudServiceActivity.class);
                DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
                deviceSettingsInfo.deviceID = deviceId;
                // authStatus goes into the iccid query parameter unchanged; a missing extra yields
                // the text "null".
                auth.putExtra("key_weburl", "#/pages/authentication/unicom?iccid=" + authStatus);
                auth.putExtra("ext_cloud_service_type", 0);
                auth.putExtra("key_title", getString(R.string.web_auth_title));
                auth.putExtra("settings_ext_device_info", deviceSettingsInfo);
                auth.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(auth);
                finish();
            }
        });
        TextView textCancel = findViewById(R.id.text_cancel);

        if (dialogType == 1)
            textCancel.setText(R.string.sim_auth_completed);

        findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For type 1, RESULT_OK with ext_device_id goes back to a caller that started this
                // for a result. Other types set no result, so such a caller sees RESULT_CANCELED.
                if (dialogType == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("ext_device_id", deviceId);
                    setResult(RESULT_OK, intent);
                } else {
                    DeviceIntentHelper.openDeviceList(TipDialogActivity.this);
                }
                TipDialogActivity.this.finish();
            }
        });

    }


    /**
     * Clears the window and decor backgrounds, then calls Activity's hidden convertToTranslucent
     * through reflection. It passes a null listener and the options returned by the hidden
     * getActivityOptions. The listener parameter type is found by scanning Activity's nested
     * classes by simple name. Any failure, including a missing method, is caught and only printed,
     * so the dialog still appears with the cleared backgrounds.
     */
    private void makeWindowTranslucent(Activity activity) {
        try {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity.getWindow().getDecorView().setBackground(null);
            // convertToTranslucent
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);
            @SuppressLint("PrivateApi") Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class<?> clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparentStatusBar(this);
        deviceId = getIntent().getLongExtra("device_id", 0);
        authStatus = getIntent().getStringExtra("authStatus");
        dialogType = getIntent().getIntExtra(EXTRA_DIALOG_TYPE, 0);
        setContentView(R.layout.layout_tip_dialog_content);
        // Width fills the screen and height follows the content, so the dialog does not cover the
        // full window height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        makeWindowTranslucent(this);
        initView();
    }
}
