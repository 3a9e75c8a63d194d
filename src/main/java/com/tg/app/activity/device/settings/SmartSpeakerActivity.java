/*
 * Lists the smart speakers linked to a device and opens a speaker's web page when it is tapped.
 * onCreate builds the list view over speakerList, then loadSpeakers fetches the list for the
 * device id taken from the settings extra. Results replace the list on the main thread and switch
 * between the list and an empty-state view; any error shows a toast and closes the screen. On exit
 * the device info is returned to the caller as the result.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.RequiresApi;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.LockbellUserAdapter;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.SmartSpeakerBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tg.http.biz.BizApiProvider;

public class SmartSpeakerActivity extends DeviceSettingsBaseActivity {

    /**
     * Shared by the adapter and the load callback; it is cleared and refilled in place, so the
     * adapter keeps seeing the same list.
     */
    private final ArrayList<SmartSpeakerBean> speakerList = new ArrayList<>();
    private LockbellUserAdapter adapter;
    private DeviceSettingsInfo deviceInfo;

    /**
     * Positions outside the current list are ignored, so taps while the list is empty or being
     * replaced do nothing.
     */
    private void onSpeakerItemClick(AdapterView adapterView, View view, int position, long id) {
        if (speakerList.size() > 0) {
            if (position >= 0 && position < speakerList.size()) {
                SmartSpeakerBean speakerClicked = speakerList.get(position);
                TgLogger.debugLegacy("url:" + speakerClicked.getUrl()
                        + ", name:" + speakerClicked.getName());
                String urlClicked = speakerClicked.getUrl();
                // Opens the tapped speaker's url, passing this screen's launching intent along.
                CloudServiceLauncher.launchWebPage(this, getIntent(), urlClicked, "", 0);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void initView() {
        adapter = new LockbellUserAdapter(speakerList, this);
        ListView userListView = findViewById(R.id.user_list);
        userListView.setAdapter(adapter);
        userListView.setOnItemClickListener(this::onSpeakerItemClick);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_speakers_mgr);
        // The adapter is created before the request starts, so the callback can always notify it.
        initView();
        deviceInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        loadSpeakers(deviceInfo.deviceID);

        initBackButton();
    }

    /**
     * Sends the device id as a string parameter and handles the reply on the main thread.
     */
    public void loadSpeakers(final long deviceId) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("device_id", String.valueOf(deviceId));
        BizApiProvider.getApi().getSmartSpeakers(
                parameters
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<SmartSpeakerBean>>() {
                    @Override
                    protected void onData(List<SmartSpeakerBean> content) {
                        TgLogger.debugLegacy("content = " + content.size());
                        // Replaces the old entries instead of appending, so a repeated load does
                        // not duplicate speakers.
                        speakerList.clear();
                        speakerList.addAll(content);
                        // An empty reply shows the empty-state layout and hides the list; a
                        // non-empty one does the reverse.
                        findViewById(R.id.no_user_linearlayout)
                                .setVisibility(speakerList.size() == 0 ? View.VISIBLE : View.GONE);
                        findViewById(R.id.user_list)
                                .setVisibility(speakerList.size() == 0 ? View.GONE : View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    protected void showError(String error) {
                        TgLogger.debugLegacy("error = " + error);
                        ToastUtils.showToastTextOnUi(error);
                        // A failed load closes the screen rather than leaving it empty.
                        finish();
                    }

                    @Override
                    protected void showErrorCode(int errorCode, String errorInfo) {
                        TgLogger.debugLegacy("errorInfo = " + errorInfo);
                        ToastUtils.showToastTextOnUi(errorInfo);
                        finish();
                    }
                });

    }

    @Override
    protected boolean canExit() {
        // The result is set before super.canExit runs, so the caller receives the device info
        // whenever the screen closes through this path.
        Intent intentToQuit = new Intent();
        intentToQuit.putExtra("settings_ext_device_info",
                deviceInfo);
        setResult(RESULT_OK, intentToQuit);
        return super.canExit();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
