/*
 * Shows a single-choice list of sleep times for a battery device and writes the chosen time into
 * the settings passed in the intent. Labels come from a string array and are matched by position
 * to sleepTimes. A tip header that cannot be picked sits above them. Picking an entry stores its
 * time and broadcasts the settings.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appbase.custom.base.SettingData;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsListBaseActivity;
import com.tg.data.bean.DeviceSettingsInfo;

import java.util.ArrayList;

public class BatterySleepActivity extends DeviceSettingsListBaseActivity {
    private ArrayList<SettingData> sleepOptions = new ArrayList<>();
    // Sleep times in milliseconds, matching the entries of R.array.device_sleeps
    private long[] sleepTimes = {5 * 60 * 1000, 10 * 60 * 1000, 15 * 60 * 1000};
    private DeviceSettingsInfo settingsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        // An unset time of 0 falls back to the first option, 5 minutes or 300000 ms, so that a
        // matching entry can be marked.
        if (settingsInfo.sleepTime == 0L) {
            settingsInfo.sleepTime = sleepTimes[0];
        }

        initView();
        populateSleepOptions();
    }

    private void populateSleepOptions() {
        String[] settings = getResources().getStringArray(R.array.device_sleeps);

        for (int i = 0; i < settings.length; i++) {
            SettingData data = new SettingData(settings[i], 0);
            // The entry whose time equals the stored value gets flag 1; labels beyond the times
            // array are listed but never marked.
            if (i < sleepTimes.length && settingsInfo.sleepTime == sleepTimes[i]) {
                data.setFlag(1);
            }
            sleepOptions.add(data);
        }

        setSettingList(sleepOptions);
        getSettingsAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.settings_device_sleep);
        getSettingsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tip header counts as a list position and is subtracted: with one header, a
                // tap at position 2 becomes index 1, which is 600000 ms.
                if (getSettingsListView().getHeaderViewsCount() > 0) {
                    position -= getSettingsListView().getHeaderViewsCount();
                }

                setSelectedIndex(position);
                // Labels without a matching time are selected but not saved or broadcast.
                if (position < sleepTimes.length) {
                    settingsInfo.sleepTime = sleepTimes[position];
                    broadcastSettings(settingsInfo);
                }
            }
        });


        final View defineView = LayoutInflater.from(this).inflate(R.layout.layout_list_textview, null);
        TextView textView = defineView.findViewById(R.id.tv_list);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
        lp.topMargin = 0;
        textView.setLayoutParams(lp);

        textView.setText(R.string.settings_device_sleep_tips);
        // Added as not selectable so the tip cannot be picked.
        getSettingsListView().addHeaderView(defineView, null, false);
    }

    @Override
    protected void resetState() {
    }
}
