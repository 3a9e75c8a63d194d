/*
 * Hosts the home screen: onCreate builds a HomeFragment from the launching intent's extras and
 * swaps it into the child container. Activity results, new intents, restarts and the back key are
 * then handed on to whichever of the two fragment fields is non-null. Pressing back does not
 * finish the activity; it sends the task to the background and disconnects every camera session
 * through CameraHub.
 */
package com.tg.app.activity.device;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.device.list.DeviceListFragment;
import com.tg.app.activity.device.list.HomeFragment;
import com.tg.app.activity.device.list.ListConstants;
import com.tg.appcommon.android.TgLogger;

public class LampVideoActivity extends BaseActivity implements ListConstants {

    private static final String TAG = "DeviceListActivityTAG";
    private static final int REQUEST_CODE_HOME = 1;

    public static final String EXT_NOTIFICATION_UUID = "ext_notification_uuid";
    public static final String ACTION_UPDATE_LIST = "action_update_list";
    public static final int REQUEST_CODE = 100;
    public static final int RESULT_CODE = 1;

    public static final String LIMIT = "limit";
    public static final String PAGE = "page";

    private DeviceListFragment deviceListFragment;
    private HomeFragment homeFragment;

    /**
     * commitNow runs the replace synchronously, so the fragment is attached before the caller
     * continues; replace also removes any fragment already in child_container.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.child_container, fragment);
        transaction.commitNow();
    }
    @Override
    protected void initView() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        TgLogger.infoWithProcess(TAG, "onActivityResult");
        // The null checks let a result arrive safely even when a fragment field has not been set.
        if (deviceListFragment != null) {
            deviceListFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (homeFragment != null) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(true) keeps the activity alive behind other apps instead of finishing it,
        // so back from the home screen acts like pressing Home; all camera connections are dropped
        // afterwards.
        moveTaskToBack(true);
        TgLogger.debug(TAG, "onBackPressed");

        CameraHub.getInstance().disconnectAll();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // requestWindowFeature has to run before any content is set, which is why it comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparentStatusBar(this);
        hideActionBar();
        initView();
        setContentView(R.layout.activity_brirolin_home_container);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setNavigationBarColor(Color.WHITE);

        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, and that null is passed
        // straight to HomeFragment.newInstance.
        homeFragment = HomeFragment.newInstance(intent.getExtras());
        showFragment(homeFragment);
    }

    @Override
    protected void onDestroy() {

        TgLogger.debug("TG#", "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes first to deviceListFragment, then to homeFragment; the first
        // handleBackPressed that returns true consumes the event, and otherwise default key
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (deviceListFragment != null && deviceListFragment.handleBackPressed()) {
                return true;
            }
            if (homeFragment != null && homeFragment.handleBackPressed()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        TgLogger.infoWithProcess(TAG, "DevceListActivity onNewIntent " + intent.getExtras());
        TgLogger.infoWithProcess(TAG, "[onNewIntent] intent = " + intent);
        TgLogger.infoWithProcess(TAG, "[onNewIntent] intent.extras = " + intent.getExtras());

        if (homeFragment != null) {
            homeFragment.onNewIntent(intent);
        }
        if (deviceListFragment != null) {
            deviceListFragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // After the activity returns from the stopped state, the home fragment reloads its
        // devices.
        if (homeFragment != null) {
            homeFragment.refreshDevices();
        }
        if (deviceListFragment != null) {
            deviceListFragment.onActivityRestart();
        }
    }
}
