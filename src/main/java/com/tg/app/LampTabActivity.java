/*
 * Hosts a two-page pager for one device. Page 0 is a video fragment and page 1 is a stats page
 * loaded from a built URL. A TabGroup drives the pager and the pager drives the tabs back. Tab
 * checks call selectTab, and page swipes check the TabView at the same index, so tab children must
 * be in page order. onCreate reads the device from the intent before initView builds the pages,
 * and later callbacks forward restart and activity results to the fragments it stored.
 */
package com.tg.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.base.BaseActivity;
import com.fenvitro.TabGroup;
import com.fenvitro.TabView;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.helper.LampVideoTabFragment;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import api.ApiUrl;

public class LampTabActivity extends BaseActivity {
    public static final int TAB_HOME = 0;
    public static final int TAB_MESSAGE = 1;
    private ViewPager viewPager;
    private DeviceItem deviceItem;
    private TabGroup tabGroup;
    private LampVideoTabFragment videoFragment;
    private StatTabFragment statTabFragment;

    public static void start(Context context, DeviceItem deviceItem) {
        Intent intent = new Intent(context, LampTabActivity.class);
        intent.putExtra("ext_device_info", deviceItem);
        context.startActivity(intent);
    }

    private void setupViewPager() {
        //home
        videoFragment = LampVideoTabFragment.newInstance(deviceItem, 7);
        // message
        statTabFragment = StatTabFragment.newInstance(buildUrl());
        // Two pages in total, so this limit keeps both fragments alive while the other is shown.
        viewPager.setOffscreenPageLimit(2);
        ContentFragmentAdapter adapter = new ContentFragmentAdapter.Builder(getSupportFragmentManager())
                .addFragment(videoFragment)
                .addFragment(statTabFragment)
                .build();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // keep the selected tab in sync with the page
                TabView tabView = (TabView) tabGroup.getChildAt(position);
                tabView.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Reads deviceItem.id, so it needs onCreate to have set deviceItem. Without the extra it fails
     * with a null dereference.
     */
    private String buildUrl() {
        int userId = PreferenceUtils.getInt(this, "pre_user_id");
        String path = GlobalConfigHelper.getInstance().getLearningAssistance();
        // When the config gives no path, the built-in study-overview path is used.
        if (StringUtils.isEmpty(path)) {
            path = "/webview/devices/desk-lamp-with-camera/study-overview";
        }
        // Example: user 5, device 12 and version 1.0 give staticHost + path +
        // "?platform=android&version=1.0&user_id=5&device_id=12". The %d specifiers require both
        // ids to be integer types.
        String url = String.format("%s%s?platform=android&version=%s&user_id=%d&device_id=%d", ApiUrl.staticHost, path, ActivityUtils.getVersionName(this), userId, deviceItem.id);
        TgLogger.debug(TAG, "url === " + url);
        return url;
    }

    private static final String TAG = "LampVideoTabFragment";

    private void onTabChecked(TabGroup group, int checkedId) {
        // Checks for other ids are ignored, so they leave the page unchanged.
        if (checkedId == R.id.tb_home) {
            selectTab(TAB_HOME);
        } else if (checkedId == R.id.tb_message) {
            selectTab(TAB_MESSAGE);
        }
    }

    @Override
    protected void initView() {
        this.viewPager = findViewById(R.id.vp_main);
        this.tabGroup = findViewById(R.id.tg_tab);
        TabView tabHome = findViewById(R.id.tb_home);
        setupViewPager();

        // The listener is set before the default check below, so that check goes through the same
        // selectTab path as a user tap.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> onTabChecked(group, checkedId));
        // set focus by default
        tabHome.setChecked(true);
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation;
        // Landscape gives the pager the full screen by removing the tab bar, and portrait shows it
        // again.
        tabGroup.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_lamp_tab);
        // Key must match the one start puts, and deviceItem must be set before initView, because
        // setupViewPager uses it.
        this.deviceItem = getIntent().getParcelableExtra("ext_device_info");
        hideActionBar();

        initView();
    }

    @Override
    protected void onRestart() {
        TgLogger.debug(TAG, "onRestart");
        super.onRestart();

        // Fragments exist only after initView, so the null check covers a restart before setup.
        if (videoFragment != null) {
            videoFragment.onRestart();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stat page's web view asks for files through this activity, so their result goes to it.
        statTabFragment.onActivityResult(requestCode, resultCode, data);
    }

    public void selectTab(int position) {
        Log.i("LampVideoTabFragment", "position:" + position);
        // Passing false jumps straight to the page without a scroll animation.
        viewPager.setCurrentItem(position, false);
    }
}
