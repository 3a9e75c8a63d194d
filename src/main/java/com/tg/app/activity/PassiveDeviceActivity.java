/*
 * Hosts a single PassiveDeviceFragment for the DeviceItem passed in the intent, inside a
 * ViewPager, and keeps the screen on while the window is visible. onCreate registers a listener
 * with ForegroundMonitor and onDestroy removes it. On one status the listener records a start
 * time; when this activity reports another status more than 30 seconds later, it asks the fragment
 * to refresh its service UI. onRestart is passed on to the fragment as well.
 */
package com.tg.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.fragment.PassiveDeviceFragment;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.app.ForegroundMonitor;
import com.tg.data.bean.DeviceItem;

import com.tg.app.ContentFragmentAdapter;

import com.tg.appcommon.app.ActivityStatus.ActivityStatusListener;

public class PassiveDeviceActivity extends BaseActivity {

    private static final String TAG = "DoorBellActivity";
    private DeviceItem deviceItem;
    private ViewPager viewPager;
    /**
     * Reached by handleStatus and onRestart. It is null until setupViewPager runs.
     */
    private PassiveDeviceFragment fragment;
    /**
     * Kept in a final field so addListener and removeListener get the same instance. A new method
     * reference each time would be a different object and would not be removed.
     */
    private final ActivityStatusListener statusListener = this::handleStatus;

    private void setupViewPager() {
        // The pager adapter is built with this one fragment only.
        fragment = PassiveDeviceFragment.newInstance(deviceItem, 30);
        viewPager.setOffscreenPageLimit(1);
        ContentFragmentAdapter adapter = new ContentFragmentAdapter.Builder(getSupportFragmentManager())
                .addFragment(fragment)
                .build();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Entry point for callers. It stores the item under "ext_device_info", the key onCreate reads
     * back.
     */
    public static void start(Context context, DeviceItem item) {
        Intent intent = new Intent(context, PassiveDeviceActivity.class);
        intent.putExtra("ext_device_info", item);
        context.startActivity(intent);
    }

    /**
     * Status 1 with activityNumber 0 records a start time in AppContextHolder. Status 2 from any
     * PassiveDeviceActivity measures the time since then. Example: start 100000 ms and now 135000
     * ms give 35000, which is above 30000, so updateServiceUI runs; at 120000 ms the result is
     * 20000 and nothing happens.
     */
    private void handleStatus(Activity activity, int activityNumber, int status) {
        TgLogger.debugLegacy("status = " + status + ", activityNumber" + activityNumber);
        if (activityNumber == 0 && status == 1) {
            AppContextHolder.getInstance().recordStartTime();
        } else if (status == 2 && activity instanceof PassiveDeviceActivity) {
            long curTime = System.currentTimeMillis();
            long time = AppContextHolder.getInstance().getStartTime();
            long times = curTime - time;
            TgLogger.debugLegacy("curTime = " + curTime + ", time = " + time + ", times =" + times);
            // refresh the fragment once more than 30 seconds have passed since the recorded start
            if (times > 30000L) {
                if (fragment != null)
                    fragment.updateServiceUI();
            }
        }
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.vp_main);
        setupViewPager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_KEEP_SCREEN_ON holds only while this window is visible.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_doorbell_tab);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        // The listener is registered before initView creates the fragment, which is why
        // handleStatus checks fragment for null.
        ForegroundMonitor.getInstance().addListener(statusListener);
        hideActionBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ForegroundMonitor.getInstance().removeListener(statusListener);
    }

    @Override
    protected void onRestart() {
        TgLogger.debug(TAG, "onRestart");
        super.onRestart();
        // Fragments have no onRestart callback of their own, so the activity's restart is passed
        // on by name.
        if (fragment != null) {
            fragment.onRestart();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
