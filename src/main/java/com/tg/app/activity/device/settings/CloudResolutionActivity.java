/*
 * Lets the user pick one of two cloud recording resolutions, reading the current value from the
 * DeviceSettingsInfo extra and sending a new choice to the camera as IO control type 32808. List
 * positions and resolution values are mirrored: position 0 sends 1 and position 1 sends 0.
 * currentResolution and previousResolution hold the pending and prior values, so resetState can
 * restore the previous selection, while a type 32809 reply commits currentResolution into
 * settingsInfo and broadcasts it.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.appbase.custom.base.SettingData;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.view.DefinitionHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

public class CloudResolutionActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    private Camera camera;
    private DeviceSettingsInfo settingsInfo;
    private SettingsListAdapter resolutionAdapter;
    private ArrayList<SettingData> resolutionList = new ArrayList<>();
    /**
     * List position shown as selected, kept in step with the flags on resolutionList.
     */
    private int selectedIndex;
    private int currentResolution;
    /**
     * Value before the last send, restored by resetState.
     */
    private int previousResolution;

    // list position 0 is the normal definition (resolution 1), position 1 the high definition (resolution 0)
    private void applyResolutionIndex(int resolution) {
        // Any value other than 0 or 1 keeps the earlier selectedIndex, which starts at 0.
        if (resolution == 0) {
            selectedIndex = 1;
        } else if (resolution == 1) {
            selectedIndex = 0;
        }
        updateResolutionFlags(selectedIndex);
    }

    private void loadResolutions() {
        int resolution = settingsInfo.cloudResolution;
        // String resources give the default labels; a stored device feature listing supported
        // resolutions replaces them with DefinitionHelper text for arguments 1 and 5.
        SettingData hd = new SettingData(getString(R.string.high_definition), 0);
        SettingData sd = new SettingData(getString(R.string.normal_definition), 0);
        if (camera != null) {
            DeviceFeature feature = DeviceFeatureObjectBox.queryDeviceFeature(camera.uid);
            if (feature != null && feature.getSupportResolutions() != null) {
                hd = new SettingData(DefinitionHelper.getDefinitionText(feature, 1), 0);
                sd = new SettingData(DefinitionHelper.getDefinitionText(feature, 5), 0);
            }
        }
        // Adding the normal definition first makes it position 0, matching the mapping in
        // applyResolutionIndex and the click handler.
        resolutionList.add(sd);
        resolutionList.add(hd);

        // Both start at the loaded value, so a resetState before any send restores what was
        // loaded.
        currentResolution = resolution;
        previousResolution = resolution;
        applyResolutionIndex(resolution);
    }

    private void updateResolutionFlags(int index) {
        // Also clears the loading indicator, since a selection or reset completes the visible
        // change.
        hideLoading();
        for (int i = 0; i < resolutionList.size(); i++) {
            if (i == index) {
                resolutionList.get(i).setFlag(1);
            } else {
                resolutionList.get(i).setFlag(0);
            }
        }
        resolutionAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        modifyToolBar(R.string.cloud_resolution);
        resolutionAdapter = new SettingsListAdapter(resolutionList, this);
        ListView listView = findViewById(R.id.resolution_list);
        listView.setAdapter(resolutionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the camera is offline a toast is shown, and neither the selection nor the
                // camera changes.
                if (!TgSdk.getInstance().isCameraOnline(camera)) {
                    ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
                    return;
                }
                selectedIndex = position;
                if (position == 0) {
                    sendResolution(1);
                } else if (position == 1) {
                    sendResolution(0);
                }
                // The flags move to the tapped row before any reply; resetState moves them back if
                // the change is rolled back.
                updateResolutionFlags(selectedIndex);
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.activity_cloud_resolution);
        initView();
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        camera = CameraHub.getInstance().findCamera(settingsInfo.uuid);
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }

        loadResolutions();
        initBackButton();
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
            camera.registerICameraListenerAndConnect(this);
        }
    }

    @Override
    protected void resetState() {
        currentResolution = previousResolution;
        applyResolutionIndex(previousResolution);
    }

    public void sendResolution(int settingResolution) {
        // For example, with current 1, tapping position 1 sets previous to 1 and current to 0 and
        // sends byte 0; a later resetState puts current back to 1 and flags position 0.
        previousResolution = currentResolution;
        currentResolution = settingResolution;
        camera.sendIOCtrl(32808, AVIOCTRLDEFs.ByteIntBytesPacket.encodeIntWithByte(0, (byte) settingResolution));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // The reply's data is not inspected; its arrival alone commits the pending resolution and
        // cancels the timeout.
        if (type == 32809) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelTimeout();
                    settingsInfo.cloudResolution = currentResolution;
                    broadcastSettings(settingsInfo);
                }
            });
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        // Connection changes are only logged here.
        TgLogger.debugLegacy("state = " + state);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
