/*
 * Shows the device sleep options as a single-choice list and sends the chosen value back through
 * the inherited settings broadcast. onCreate reads the device settings from the intent, fills in a
 * default, then builds the view and the rows. Row position i pairs with sleepValues[i], so the
 * labels in the device_sleeps array must stay in the same order as that array.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.appbase.custom.base.SettingData;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsListBaseActivity;
import com.tg.data.bean.DeviceSettingsInfo;

import java.util.ArrayList;

public class PlaySleep4GActivity extends DeviceSettingsListBaseActivity {

    private ArrayList<SettingData> settingItems = new ArrayList<SettingData>();
    private DeviceSettingsInfo deviceSettingsInfo;
    /**
     * Sleep values matched to list rows by index; also the only values that can mark a row as
     * current.
     */
    private long[] sleepValues = new long[]{300000, 600000, 900000};

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.settings_device_sleep);
        getSettingsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                // Header rows count in the adapter position, so they are subtracted; with one
                // header, tapping the first option arrives as 1 and becomes 0.
                if (getSettingsListView().getHeaderViewsCount() > 0) {
                    position -= getSettingsListView().getHeaderViewsCount();
                }
                setSelectedIndex(position);
                // Rows beyond the value array still move the highlight but leave sleepTime
                // unchanged and broadcast nothing.
                if (position < sleepValues.length) {
                    deviceSettingsInfo.sleepTime = sleepValues[position];
                    broadcastSettings(deviceSettingsInfo);
                }
            }
        });

        TextView title = findViewById(R.id.setting_base_list_title);
        title.setText(R.string.settings_device_sleep_tips);
        title.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        // A sleepTime of 0 is treated as unset and replaced with the first option, so the first
        // row shows as selected.
        if (deviceSettingsInfo.sleepTime == 0) {
            deviceSettingsInfo.sleepTime = sleepValues[0];
        }
        initView();
        populateSleepList();
    }

    private void populateSleepList() {
        String[] sleeps = getResources().getStringArray(R.array.device_sleeps);
        for (int i = 0; i < sleeps.length; i++) {
            SettingData item = new SettingData(sleeps[i], 0);
            // Only the row whose value equals the current sleepTime gets flag 1; if none matches,
            // no row is marked.
            if (i < sleepValues.length && deviceSettingsInfo.sleepTime == sleepValues[i]) {
                item.setFlag(1);
            }
            settingItems.add(item);
        }
        setSettingList(settingItems);
        getSettingsAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void resetState() {

    }
}
