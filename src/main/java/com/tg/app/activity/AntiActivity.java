/*
 * Lets the user pick one of two anti-flicker frequencies for a camera and sends the choice to the
 * device. The device info extra supplies the uuid used to find the camera in the hub, and its
 * envMode picks the row highlighted at start. Clicking an unhighlighted row sends command 864,
 * shows a loading dialog and arms a 15-second timeout. A 865 reply whose byte at index 4 is zero
 * cancels the timeout and moves the highlight. The camera listener is registered only between
 * onResume and onPause, so replies that arrive while the screen is paused are missed.
 */
package com.tg.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.appbase.custom.base.SettingData;
import com.base.BaseActivity;
import app.loading.LoadingDialog;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.TgSdkManager;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

/**
 * 抗闪烁频率设置页面
 */
public class AntiActivity extends BaseActivity implements OnICameraListener {
    LoadingDialog loadingDialog;
    private DeviceSettingsInfo deviceSettings;
    /**
     * Two rows in display order: row 0 has the frequency_60 label and row 1 the frequency_50
     * label. A flag of 1 marks the highlighted row and 0 marks the other.
     */
    private final ArrayList<SettingData> settings = new ArrayList<>();
    private SettingsListAdapter adapter;
    /**
     * Row whose command is pending; it becomes the highlighted row only after the device
     * acknowledges.
     */
    private int selectedIndex = 0;
    private Camera camera;
    Handler handler = new Handler();
    /**
     * startTimeout clears it and stopTimeout sets it; the timeout runnable reads it to decide
     * whether to report failure.
     */
    Boolean settingSucceeded = false;

    Runnable timeoutRunnable = this::onSettingTimeout;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * 高亮显示选中的图标
     * @param index
     */
    private void highlightSelected(int index) {
        //消除所有图标的高亮
        for (int i = 0; i < settings.size(); i++) {
            if (i == index) {
                SettingData settingData = settings.get(i);
                settingData.setFlag(1);
            } else {
                SettingData settingData = settings.get(i);
                settingData.setFlag(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs 15 s after startTimeout unless stopTimeout removed it first. It always closes the
     * dialog, but shows the failure toast only when no acknowledgement has come.
     */
    private void onSettingTimeout() {
        hideLoading();
        if (!settingSucceeded) {
            showToast(R.string.setting_fail);
        }
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the row that is already highlighted does nothing, so an unchanged setting is
        // never resent.
        if (settings.get(position).getFlag() == 0) {
            selectedIndex = position;
            // The timeout is armed even when camera is null, so without a camera the dialog stays
            // up until the timeout reports failure.
            startTimeout();
            //mode 0:50 1:60
            if (position == 0) {
                if (camera != null) {
                    camera.sendIOCtrl(864, AVIOCTRLDEFs.ByteIntBytesPacket.encodeIntWithByte(0, (byte) 1));  //mode 0:50, 1:60
                }
            } else {
                if (camera != null) {
                    camera.sendIOCtrl(864, AVIOCTRLDEFs.ByteIntBytesPacket.encodeIntWithByte(0, (byte) 0));  //mode 0:50, 1:60
                }
            }
        }
    }

    /**
     * 设备收到设置抗闪指令
     */
    private void onSettingSucceededReboot() {
        stopTimeout();
        Toast.makeText(this, R.string.modify_to_reboot, Toast.LENGTH_SHORT).show();
        //高亮显示当前设置
        highlightSelected(selectedIndex);

        // If the SDK is not ready, the device list starts as the root of a fresh task, which
        // clears this screen and everything under it.
        if (!TgSdkManager.getInstance().isReady()) {
            Intent intent = new Intent(AntiActivity.this, DeviceListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void initView() {
        ListView listView = findViewById(R.id.record_check_list);
        SettingData data_0 = new SettingData(getString(R.string.frequency_60), 0);
        SettingData data_1 = new SettingData(getString(R.string.frequency_50), 0);

        settings.add(data_0);
        settings.add(data_1);
        // Without device info, or with any envMode other than 1, row 1 starts highlighted.
        if (deviceSettings != null && deviceSettings.envMode == 1) {
            data_0.setFlag(1);
        } else {
            data_1.setFlag(1);
        }

        adapter = new SettingsListAdapter(settings, this);
        listView.setAdapter(adapter);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));

        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

        modifyToolBar(getString(R.string.anti_flicker));  //修改标题栏
        //返回按钮事件
        findViewById(R.id.back_toolbar).setOnClickListener(v -> onBackClick(v));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record_check);
        hideActionBar();
        // camera stays null when the extra is missing or the hub has no camera for that uuid;
        // every camera call here checks for null.
        deviceSettings = getIntent().getParcelableExtra("settings_ext_device_info");
        if (deviceSettings != null) {
            camera = CameraHub.getInstance().findCamera(deviceSettings.uuid);
        }
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so it cannot touch the dialog or show a toast after the activity
        // is gone.
        handler.removeCallbacks(timeoutRunnable);
        super.onDestroy();
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Other types, and 865 replies with a non-zero byte at index 4, are ignored, which leaves
        // the timeout to report failure. Success handling touches views, so it is posted to the UI
        // thread.
        if (type == 865) {
            if (data[4] == 0) {
                runOnUiThread(this::onSettingSucceededReboot);
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int states) {
    }

    public void startTimeout() {
        showLoading();
        settingSucceeded = false;
        // stopTimeout removes this by the same runnable reference, so timeoutRunnable must stay
        // the object posted here.
        handler.postDelayed(timeoutRunnable, 15000);
    }

    public void stopTimeout() {
        hideLoading();
        settingSucceeded = true;
        handler.removeCallbacks(timeoutRunnable);
    }

    private void onBackClick(View v) {
        finish();
    }
}
