/*
 * Lets the user pick a camera's PIR sensitivity (high, medium, low or off) and turn an AI filter
 * on or off, by sending IO control commands over the device's Camera link. A tap records the
 * requested value in pirLevel or aiOnState, starts a timeout and sends the command.
 * receiveIOCtrlData matches the reply by its request type, and only when the result code is 0 does
 * it copy the pending value into deviceInfo, move the list checkmark and broadcast the updated
 * settings. The page listens to the camera from onCreate and onResume until onPause, and both
 * lists are filled once after initView has created their adapters.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ByteUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

public class PIRSensitivityActivity extends DeviceSettingsBaseActivity
        implements OnICameraListener {

    private DeviceSettingsInfo deviceInfo;
    private SettingsListAdapter modeAdapter;
    private SettingsListAdapter filterAdapter;
    /**
     * Sensitivity level from 0 (off) to 3 (high) that was last requested. It is committed to
     * deviceInfo.pir only when the device confirms it.
     */
    private int pirLevel;
    /**
     * AI filter value that was last requested, 1 for on and 0 for off, which is committed to
     * deviceInfo.aiOn on success.
     */
    private int aiOnState;
    private Camera camera;
    private ListView modeListView;
    private ListView filterListView;
    private ArrayList<SettingData> modeData = new ArrayList<SettingData>();
    private ArrayList<SettingData> filterData = new ArrayList<SettingData>();

    /**
     * Flags exactly one row with 1 and clears the rest. An index outside the list clears every
     * row.
     */
    private void setSingleSelection(ArrayList<SettingData> items, int index) {
        for (int i = 0; i < items.size(); i++) {
            if (i == index) {
                items.get(i).setFlag(1);
            } else {
                items.get(i).setFlag(0);
            }
        }
    }

    /**
     * Does nothing when no camera was found for the uuid. Without a camera, taps neither send a
     * command nor start the timeout.
     */
    private void setAiFilter(int mode) {
        if (camera != null) {
            aiOnState = mode;
            startTimeout();
            // 812: AI filter request
            camera.sendIOCtrl(812,
                    AVIOCTRLDEFs.IntPairBuffer.encodeIntPairBuffer(1, mode));
        }
    }

    /**
     * Marks the rows that match deviceInfo. pir 0..3 map to Off, Low, Medium and High, and any
     * other value leaves no mode row checked. A non-zero aiOn checks the filter-on row.
     */
    private void buildSettingOptions() {
        SettingData itemHigh = new SettingData(getString(R.string.settings_pir_sensitivity_high), 0);
        SettingData itemMedium = new SettingData(getString(R.string.settings_pir_sensitivity_medium), 0);
        SettingData itemLow = new SettingData(getString(R.string.settings_pir_sensitivity_low), 0);
        SettingData itemOff = new SettingData(getString(R.string.settings_pir_sensitivity_off), 0);

        SettingData itemFilterOn = new SettingData(getString(R.string.settings_pir_sensitivity_filter_on), 0);
        SettingData itemFilterOff = new SettingData(getString(R.string.settings_pir_sensitivity_filter_off), 0);


        if (deviceInfo != null) {
            if (deviceInfo.pir == 0) {
                itemOff.setFlag(1);
            } else if (deviceInfo.pir == 1) {
                itemLow.setFlag(1);
            } else if (deviceInfo.pir == 2) {
                itemMedium.setFlag(1);
            } else if (deviceInfo.pir == 3) {
                itemHigh.setFlag(1);
            }
            pirLevel = deviceInfo.pir;

            aiOnState = deviceInfo.aiOn;
            if (deviceInfo.aiOn == 0) {
                itemFilterOff.setFlag(1);
            } else {
                itemFilterOn.setFlag(1);
            }
        }

        // The row order must stay High, Medium, Low, Off. The click handler and receiveIOCtrlData
        // both map row index i to level 3 - i.
        modeData.add(itemHigh);
        modeData.add(itemMedium);
        modeData.add(itemLow);
        modeData.add(itemOff);

        modeAdapter.notifyDataSetChanged();


        filterData.add(itemFilterOn);
        filterData.add(itemFilterOff);

        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the level as the command's payload and keeps it pending until the reply with the
     * matching request type arrives.
     */
    private void setPirSensitivity(int level) {
        if (camera != null) {
            pirLevel = level;
            startTimeout();
            // 1094: PIR sensitivity request
            camera.sendIOCtrl(1094,
                    AVIOCTRLDEFs.IntTrailingPacket.encodeTrailing(level));
        }
    }


    @Override
    protected void initView() {
        initBackButton();
        modeAdapter = new SettingsListAdapter(this.modeData, this);
        filterAdapter = new SettingsListAdapter(this.filterData, this);

        modeListView = findViewById(R.id.settings_list_mode);
        filterListView = findViewById(R.id.settings_list_filter);

        modeListView.setAdapter(modeAdapter);
        modeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 is High, so rows 0..3 send levels 3, 2, 1, 0.
                if (i == 0) {
                    setPirSensitivity(3);
                } else if (i == 1) {
                    setPirSensitivity(2);
                } else if (i == 2) {
                    setPirSensitivity(1);
                } else if (i == 3) {
                    setPirSensitivity(0);
                }
            }
        });


        filterListView.setAdapter(filterAdapter);
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 is the filter-on row, and every other row turns the filter off.
                if (i == 0) {
                    setAiFilter(1);
                } else {
                    setAiFilter(0);
                }
            }
        });

        findViewById(R.id.tv_pir_sensitivity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(getString(R.string.detection_sensitivity), getString(R.string.text_dlaglog_pir_sensitivity));
            }
        });

        findViewById(R.id.tv_pir_sensitivity_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(getString(R.string.text_pir_sensitivity_filter), getString(R.string.text_dlaglog_pir_sensitivity_filter));
            }
        });

        // Hides the filter row or the sensitivity row when the feature record stored for this uuid
        // says that feature is not supported.
        if (deviceInfo != null) {
            DeviceFeature deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(deviceInfo.uuid);
            if (!DeviceFeatureUtils.isAiSwitchSupported(deviceFeature)) {
                findViewById(R.id.rl_video_limpid).setVisibility(View.GONE);
            }
            if (!DeviceFeatureUtils.isPirSupported(deviceFeature)) {
                findViewById(R.id.rl_video_times).setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, which is why it comes ahead
        // of super.onCreate and setContentView here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pir_sensitivity);
        // Without this extra, or with an empty uuid, camera stays null. The lists still show, but
        // taps send nothing.
        this.deviceInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        if (this.deviceInfo != null && !TextUtils.isEmpty(this.deviceInfo.uuid)) {
            this.camera = CameraHub.getInstance().findCamera(this.deviceInfo.uuid);

            if (this.camera != null) {
                this.camera.registerICameraListener(this);
            }
        }

        initView();
        // initView must run before buildSettingOptions, because that method notifies the adapters
        // created in initView.
        modifyToolBar();
        buildSettingOptions();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * The listener is removed while paused and added again in onResume, so replies arriving in the
     * background are not handled.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.camera != null) {
            this.camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.camera != null) {
            this.camera.registerICameraListener(this);
        }
    }

    private void showInfoDialog(String title, String message) {
        new CustomDialog(this).useCustomLayout()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.sure, null)
                .show();
    }

    /**
     * Reply handler for the commands sent above. The work is moved to the UI thread because it
     * touches adapters and views.
     */
    @Override
    public void receiveIOCtrlData(int ioType, final byte[] data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only ioType 1 is handled. Its payload starts with two little-endian ints: the
                // command code being answered at bytes 0..3, then the result code at bytes 4..7.
                if (ioType == 1) {
                    int requestType = ByteUtils.bytesToIntLEAt(data, 0);
                    int resultCode = ByteUtils.bytesToIntLEAt(data, 4);

                    // Any ioType 1 reply cancels the timeout, including one that matches neither
                    // command.
                    cancelTimeout();
                    if (requestType == 1094) {
                        // A non-zero result leaves deviceInfo and the checked row unchanged, so
                        // the screen keeps showing the last confirmed level.
                        if (resultCode == 0) {
                            deviceInfo.pir = pirLevel;
                            // Turns the confirmed level back into a row index: level 3 gives row 0
                            // and level 0 gives row 3.
                            if (pirLevel == 3) {
                                setSingleSelection(modeData, 0);
                            } else if (pirLevel == 2) {
                                setSingleSelection(modeData, 1);
                            } else if (pirLevel == 1) {
                                setSingleSelection(modeData, 2);
                            } else if (pirLevel == 0) {
                                setSingleSelection(modeData, 3);
                            }
                            modeAdapter.notifyDataSetChanged();

                            // Shares the confirmed settings through the base class's
                            // broadcastSettings.
                            broadcastSettings(deviceInfo);
                        }
                    } else if (requestType == 812) {
                        // On success, filter value 1 checks row 0 and any other value checks row
                        // 1.
                        if (resultCode == 0) {
                            deviceInfo.aiOn = aiOnState;
                            if (aiOnState == 1) {
                                setSingleSelection(filterData, 0);
                            } else {
                                setSingleSelection(filterData, 1);
                            }
                            filterAdapter.notifyDataSetChanged();
                            broadcastSettings(deviceInfo);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
    }

    @Override
    protected void resetState() {

    }

}
