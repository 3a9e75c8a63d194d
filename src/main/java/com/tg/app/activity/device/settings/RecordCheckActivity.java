/*
 * Lets the user pick cloud or SD card recordings as the playback source for one device and stores
 * the choice in preferences under a key that includes the device id. onCreate reads the device
 * settings from the intent before initView, which needs the id to read the saved type and build
 * the two rows. A tap moves the highlight and writes the new type both to the static playbackType
 * field and, asynchronously, to preferences.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.appbase.custom.base.SettingData;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.data.bean.DeviceSettingsInfo;

import java.util.ArrayList;

public class RecordCheckActivity extends DeviceSettingsBaseActivity {
    private static final String TAG = "RecordCheckActivity";
    private ArrayList<SettingData> settingItems = new ArrayList<SettingData>();
    private SettingsListAdapter adapter;
    private DeviceSettingsInfo settingsInfo;
    /**
     * Last type picked on this screen, held in a static field; each tap writes it, but it is not
     * loaded from preferences.
     */
    public static int playbackType = 0;

    @Override
    public void initView() {
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.device_name);
        title.setText(getString(R.string.record_check_style));
        ListView listView = findViewById(R.id.record_check_list);
        SettingData cloudRecord = null;
        SettingData sdRecord = null;
        // Stored type 0 builds the SD card row with 1 and the cloud row with 0, the value
        // selectItem gives the chosen row; type 1 does the reverse.
        int currentType = PreferenceUtils.getInt(getBaseContext(), "pre_playback_type_" + settingsInfo.deviceID);
        if (currentType == 0) {
            cloudRecord = new SettingData(getString(R.string.cloud_record), 0);
            sdRecord = new SettingData(getString(R.string.sdcard_record), 1);
        } else if (currentType == 1) {
            cloudRecord = new SettingData(getString(R.string.cloud_record), 1);
            sdRecord = new SettingData(getString(R.string.sdcard_record), 0);
        }
        settingItems.add(cloudRecord);
        settingItems.add(sdRecord);
        adapter = new SettingsListAdapter(settingItems, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int index, long id) {
                selectItem(index);
                // Rows and types are crossed: row 0 (cloud) stores 1 and row 1 (SD card) stores 0.
                if (index == 1) {
                    playbackType = 0;
                } else if (index == 0) {
                    playbackType = 1;
                }
                PreferenceUtils.putIntAsync(getBaseContext(), "pre_playback_type_" + settingsInfo.deviceID, playbackType);
            }
        });
    }

    /**
     * Sets flag 1 on the tapped row and 0 on every other, then refreshes the list.
     */
    private void selectItem(int index) {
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record_check);
        hideActionBar();
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        initView();
        initBackButton();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void resetState() {

    }
}
