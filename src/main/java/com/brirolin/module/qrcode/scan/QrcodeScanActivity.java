/*
 * Hosts the scan fragment and turns its result into an activity result: a decoded string comes
 * back as RESULT_OK with EXTRA_QR_CODE_CONTENT, while the back key and toolbar buttons finish with
 * a cancelled result. On first creation, onCreate adds the fragment with this activity as its
 * listener. initView then finds the toolbar views, requests camera permission and moves the back
 * button below the status bar. When the permission result arrives, a visible scan fragment is
 * replaced with a new one. onResume schedules a scan sound prompt one second later, and onPause
 * cancels it and destroys the player. The fragment styles the toolbar through setToolbar and
 * getBackButton.
 */
package com.brirolin.module.qrcode.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.base.BaseActivity;
import com.module.appcommon.R;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.SoundPlayerManager;
import com.tg.appcommon.android.SoundPrompts;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.router.ModuleProvider;

import java.util.List;

import modules.CarModule;

/**
 * Qrcode scan page
 */
public class QrcodeScanActivity extends BaseActivity implements OnQrCodeScanListener {

    private static final String TAG = "QrcodeScanActivity";
    /**
     * A new player is obtained on each resume and destroyed on pause; startCameraScan checks it
     * for null before playing.
     */
    private SoundPlayerManager soundPlayerManager;
    private ImageButton rightBackButton;
    private ImageButton backButton;
    private TextView rightTextView;

    /**
     * Matched in onRequestPermissionsResult to pick the camera request out from any other request.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 9898;
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    /**
     * Bound to the main looper, so the delayed prompt runs on the UI thread; stopScanning clears
     * everything queued on it, not only that prompt.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns the first non-null visible fragment in the manager's list, or null when the list is
     * empty or nothing is visible; with only the scan fragment shown, that fragment is returned.
     */
    private Fragment getVisibleFragment() {
        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments.size() > 0) {
            for (Fragment candidate : fragments) {
                if (candidate != null && candidate.isVisible()) {
                    fragment = candidate;
                    break;
                }
            }
        }
        return fragment;
    }


    /**
     * Launches for a result under REQUEST_CODE_SCAN (1001), so the caller's onActivityResult
     * receives the decoded text in EXTRA_QR_CODE_CONTENT on success.
     */
    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, QrcodeScanActivity.class), QrCodeScanConstants.REQUEST_CODE_SCAN);
    }

    private void startScanning() {
        if (soundPlayerManager != null) {
            // Destroys the previous player before obtaining a new one.
            soundPlayerManager.destroy();
        }
        soundPlayerManager = SoundPlayerManager.getInstance(this);
        // The prompt plays 1000 ms after resume; a pause within that second removes it before it
        // runs.
        mainHandler.postDelayed(this::startCameraScan, 1000);
    }

    private void stopScanning() {
        // Passing null removes every pending callback and message on this handler.
        mainHandler.removeCallbacksAndMessages(null);
        if (soundPlayerManager != null) {
            soundPlayerManager.destroy();
        }
    }

    private void startCameraScan() {
        if (null != soundPlayerManager) {
            soundPlayerManager.playUrl(SoundPrompts.getScanUrl(this), true);
        }
    }

    @Override
    protected void initView() {
        // Module dimension, used only when the platform lookup below finds nothing.
        int defaultStatusBarHeight = (int) getResources().getDimension(com.brirolin.module.qrcode.biz.R.dimen.status_bar_height);
        int statusBarHeight;
        // getIdentifier returns 0 when the platform has no such resource, so the check below then
        // falls back to the module value.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = defaultStatusBarHeight;
        }
        backButton = findViewById(com.brirolin.module.qrcode.biz.R.id.back_toolbar_btn);
        rightTextView = findViewById(com.brirolin.module.qrcode.biz.R.id.text_toolbar_right);
        rightBackButton = findViewById(com.brirolin.module.qrcode.biz.R.id.back_toolbar_btn_right);
        // The back arrow cancels and finishes, the same as the hardware back key.
        backButton.setOnClickListener(this::onBackClick);

        // Request camera permission
        requestCameraPermission();
        // The cast requires the back button to sit directly in a ConstraintLayout; setting the top
        // margin to the status bar height keeps the button clear of the bar.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        backButton.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Keeps the display on while the page is scanning.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(com.brirolin.module.qrcode.biz.R.layout.module_qrcode_activity_qrcode_scan);
        hideActionBar();
        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a second copy in the container.
        if (null == savedInstanceState) {
            QrcodeScanFragment scanFragment = QrcodeScanFragment.newInstance();
            scanFragment.setListener(this);
            getSupportFragmentManager().beginTransaction()
                    .add(com.brirolin.module.qrcode.biz.R.id.fl_lan_add_container, scanFragment, "scanQrcodeFragment")
                    .commit();
        }
        // Runs after setContentView because it looks up the toolbar views in that layout.
        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void requestCameraPermission() {
        new PermissionHelper(this)
                .requestPermissions(this, REQUEST_CAMERA_PERMISSION, CAMERA_PERMISSIONS);
    }

    /**
     * Checks the camera permission again so that the rationale dialog, whose settings button goes
     * to onPermissionSettingsClick, appears only while the permission is still denied.
     */
    private void showPermissionDeniedDialog() {
        // Check if we already have camera permissions
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            String title = getString(R.string.no_permission_to_work_with_qrcode);
            String message = getString(R.string.enable_permission_camera);
            String settingsText = getString(R.string.permission_settings);
            String cancelText = getString(R.string.cancel);
            PermissionHelper permissionHelper = new PermissionHelper(this);
            permissionHelper.showPermissionRationaleDialog(title, message, settingsText,
                    cancelText, QrcodeScanActivity::onPermissionSettingsClick);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key and reports cancellation instead of using the default
            // handling.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with startScanning in onResume so the prompt does not play while the page is
        // paused.
        stopScanning();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TgLogger.debug(TAG,"onRequestPermissionsResult===");
        if(requestCode == REQUEST_CAMERA_PERMISSION){
            // Only the camera request code is handled; any other code does nothing beyond the
            // superclass call.
            boolean granted = PermissionHelper.allGranted(grantResults);
            if(!granted){
                TgLogger.debug(TAG,"onRequestPermissionsResult = false");
                showPermissionDeniedDialog();
            }else{
                TgLogger.debug(TAG,"onRequestPermissionsResult = true");
            }

           // Runs whether or not permission was granted: a visible scan fragment is replaced by a
           // fresh one, which opens the camera again. commitAllowingStateLoss lets this commit go
           // through even after state has been saved.
           if(getVisibleFragment() instanceof QrcodeScanFragment) {
               QrcodeScanFragment fragment = QrcodeScanFragment.newInstance();
               // The listener is a plain field, so each new fragment must be given it again.
               fragment.setListener(this);
               getSupportFragmentManager().beginTransaction()
                       .replace(com.brirolin.module.qrcode.biz.R.id.fl_lan_add_container,  fragment, "scanQrcodeFragment")
                       .commitAllowingStateLoss();
           }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startScanning();
    }

    @Override
    public void onSuccess(String data) {
        Intent intent = new Intent();
        intent.putExtra(QrCodeScanConstants.EXTRA_QR_CODE_CONTENT, data);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Show right button or text
     */
    public void setRightViewsVisible(boolean visible) {
        if (rightBackButton != null) {
            rightBackButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (rightTextView != null) {
            rightTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Set toolbar
     */
    public void setToolbar(@DrawableRes int resId, String text) {
        // The fragment calls this on create and on resume, passing null text. Each call makes the
        // status bar transparent, swaps the back icon, shows the right-side views and attaches
        // their click handlers again. The text changes only when StringUtils.isEmpty reports it as
        // not empty.
        StatusBarUtils.setTransparentStatusBar(this);
        if (this.backButton != null) {
            this.backButton.setImageResource(resId);
        }
        setRightViewsVisible(true);
        if (rightBackButton != null) {
            rightBackButton.setOnClickListener(this::onRightBackClick);
        }
        if (rightTextView != null) {
            if (!StringUtils.isEmpty(text)) {
                rightTextView.setText(text);
            }

            rightTextView.setOnClickListener(this::onRightTextClick);
        }
    }

    private void onRightTextClick(View view) {
        // If the car module is present, it is told to close first; then the page cancels.
        CarModule module = ModuleProvider.getCarModule();
        if (module != null) {
            module.onClose(this);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    private static void onPermissionSettingsClick(){

    }
    private void onBackClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Unlike the right text view, this sets no result, so the caller receives RESULT_CANCELED
     * unless a result was set earlier.
     */
    private void onRightBackClick(View view) {
        CarModule module = ModuleProvider.getCarModule();
        if (module != null) {
            module.onClose(this);
        }
        finish();
    }

    /**
     * Used by the fragment's onStop to reset the icon; returns null until initView has run.
     */
    public ImageButton getBackButton() {
        return backButton;
    }
}
