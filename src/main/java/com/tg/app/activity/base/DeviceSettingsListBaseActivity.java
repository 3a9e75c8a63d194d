/*
 * Base screen for device settings shown as a single list. onCreate inflates the shared layout,
 * binds a SettingsListAdapter to settingList and wires the toolbar back button. Subclasses then
 * fill the list with setSettingList and mark a choice with setSelectedIndex. The adapter is built
 * once over that one list object, so every update changes the list in place and then notifies the
 * adapter. Both back paths remove the pending timeoutTask from handler before finishing.
 */
package com.tg.app.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.appbase.custom.base.SettingData;
import com.tg.app.R;
import com.tg.app.adapter.SettingsListAdapter;
import com.tg.data.bean.DeviceSettingsInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceSettingsListBaseActivity extends DeviceSettingsBaseActivity {

    private RelativeLayout layoutContainer;

    private ListView settingsListView;
    /**
     * The adapter reads this list, and its reference never changes, so its content is always
     * replaced in place.
     */
    private ArrayList<SettingData> settingList = new ArrayList<>();
    private TextView deviceNameView;
    private SettingsListAdapter settingsAdapter;

    @Override
    public void onBackPressed() {
        // Cancels the pending timeout so it cannot run once the screen is closed;
        // super.onBackPressed is not called, and finish does the closing.
        handler.removeCallbacks(timeoutTask);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android requires window features to be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        setContentView(R.layout.device_settings_list_base);

        layoutContainer = findViewById(R.id.list_layout);
        settingsListView = findViewById(R.id.settings_list);
        deviceNameView = findViewById(R.id.device_name);
        settingsAdapter = new SettingsListAdapter(settingList, this);
        settingsListView.setAdapter(settingsAdapter);
        modifyToolBar();
        initBackButton();

    }


    @Override
    public void broadcastSettings(DeviceSettingsInfo deviceSettingsInfo) {
        Intent mIntent = new Intent();
        mIntent.setAction("Intent_action_device_settings");
        mIntent.putExtra("settings_ext_device_info", deviceSettingsInfo);
        this.sendBroadcast(mIntent);
    }

    public void setSettingList(ArrayList<SettingData> list) {
        // Copying into the existing list keeps the adapter on the list it was built with; a null
        // argument throws at addAll.
        settingList.clear();
        settingList.addAll(list);
        settingsAdapter.notifyDataSetChanged();
    }

    protected void setupListLayout() {
        layoutContainer.setBackgroundColor(this.getResources().getColor(R.color.settings_bg_color));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settingsListView.getLayoutParams();
        // Needs onCreate to have run and the list view's parent to be a RelativeLayout; -1 shifts
        // the list up one pixel.
        params.topMargin = -1;
        settingsListView.setLayoutParams(params);
    }

    public void setSelectedIndex(int selectedIndex) {
        hideLoading();
        // Exactly one row gets flag 1 when selectedIndex is in range, e.g. 2 in a list of 4 gives
        // 0,0,1,0; a negative or too-large index leaves every row at 0.
        for (int i = 0; i < settingList.size(); i++) {
            if (i == selectedIndex) {
                settingList.get(i).setFlag(1);
            } else {
                settingList.get(i).setFlag(0);
            }
        }
        // The refresh is posted through handler, so it runs after this method returns rather than
        // inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                settingsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initView() {

    }

    @Override
    public void setTitle(int titleId) {
        deviceNameView.setText(titleId);
    }

    public List<SettingData> getSettingList() {
        return settingList;
    }

    public SettingsListAdapter getSettingsAdapter() {
        return settingsAdapter;
    }

    public void setDeviceName(String deviceName) {
        deviceNameView.setText(deviceName);
    }

    public ListView getSettingsListView() {
        return settingsListView;
    }

    @Override
    public void initBackButton() {
        View backView = findViewById(R.id.back_toolbar);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(timeoutTask);
                finish();
            }
        });
    }
}
