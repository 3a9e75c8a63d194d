/*
 * Changes a camera's recording mode among off, event and continuous through a control command and
 * reflects the device's answer. A tap records the chosen index and type, starts the inherited
 * timeout and sends the command; only a successful reply moves the highlight, stores the type in
 * the settings and broadcasts them. The listener is attached in onCreate and onResume and detached
 * in onPause, so replies arriving while the screen is paused are not seen. Leaving through back or
 * the toolbar returns the settings to the caller with RESULT_CANCELED.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.appbase.custom.base.SettingData;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

public class RecordModeActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    private static final String TAG = "CloudResolutionActivity";
    private Camera camera;
    private ArrayList<SettingData> settingItems = new ArrayList<SettingData>();
    private SettingsListAdapter adapter;
    /**
     * Row tapped last; applied to the highlight when the success reply arrives.
     */
    private int selectedIndex;
    private DeviceSettingsInfo settingsInfo;
    /**
     * Type sent in the last request, kept so the reply handler knows which value the device
     * accepted.
     */
    private int pendingRecordType = 0;

    @Override
    public void initView() {
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.device_name);
        title.setText(getString(R.string.record_mode));
        ImageButton backButton = toolbar.findViewById(R.id.back_toolbar);
        ListView listView = findViewById(R.id.record_mode);
        adapter = new SettingsListAdapter(settingItems, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long id) {
                selectedIndex = index;
                // The timeout starts before the command is sent and is cancelled by the success
                // reply.
                startTimeout();
                switch (index) {
                    case 0:
                        setRecordType(0);
                        break;
                    case 1:
                        setRecordType(1);
                        break;
                    case 2:
                        setRecordType(2);
                        break;
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * Returns the current settings, including any change the device confirmed, to the caller.
     */
    private void finishWithResult() {
        Intent result = new Intent();
        result.putExtra("settings_ext_device_info", settingsInfo);
        setResult(RESULT_CANCELED, result);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record_mode);
        hideActionBar();
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        // Without a camera, setRecordType returns early, so taps send no command.
        camera = settingsInfo != null ? CameraHub.getInstance().findCamera(settingsInfo.uuid) : null;
        if (camera != null) {
            camera.registerICameraListener(this);
        }
        initView();
        modifyToolBar();
        loadRecordModes();
    }

    /**
     * Builds the three rows in the order the click handler maps to types 0, 1 and 2, then flags
     * the row whose index equals the stored type; for example 2 flags continuous, and a type
     * outside 0..2 leaves every row unflagged.
     */
    private void loadRecordModes() {
        int recordType = settingsInfo.recordType;
        SettingData off = new SettingData(getString(R.string.close), 0);
        SettingData event = new SettingData(getString(R.string.event_record), 0);
        SettingData continuous = new SettingData(getString(R.string.continuous_record), 0);
        settingItems.add(off);
        settingItems.add(event);
        settingItems.add(continuous);
        if (recordType >= 0 && recordType < settingItems.size()) {
            settingItems.get(recordType).setFlag(1);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets flag 1 on one row and 0 on the rest, then refreshes the list.
     */
    private void highlightItem(int index) {
        for (int i = 0; i < settingItems.size(); i++) {
            if (i == index) {
                settingItems.get(i).setFlag(1);
            } else {
                settingItems.get(i).setFlag(0);
            }
        }
        adapter.notifyDataSetChanged();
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
    protected void resetState() {

    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Response to the record mode request; data[3] == 0 means success
        if (type == 785 && data[3] == 0) {
            // The list and adapter change here, so the work is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelTimeout();
                    highlightItem(selectedIndex);
                    // Settings change only after the device confirms; a failed or missing reply
                    // leaves them and the highlight as they were.
                    settingsInfo.recordType = pendingRecordType;
                    broadcastSettings(settingsInfo);
                }
            });
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {

    }

    /**
     * Stores the pending type before sending, so a reply that arrives right away already sees it.
     */
    public void setRecordType(int recordType) {
        if (camera == null) {
            return;
        }
        pendingRecordType = recordType;
        camera.sendIOCtrl(784,
                AVIOCTRLDEFs.IntPairBytePacket.encodeIntPairWithByte(0, recordType, (byte) 0));
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
