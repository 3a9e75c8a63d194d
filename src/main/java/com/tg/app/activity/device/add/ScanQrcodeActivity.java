/*
 * Runs the add-device flow in a single activity by swapping fragments inside fl_lan_add_container
 * and acting as the listener for each fragment it creates. onCreate reads the intent extras and
 * picks the first screen: a QR image, a device search, a reset guide, or the external QR scanner.
 * A scan result comes back through onActivityResult, then onQrcodeScanned, startDeviceAdd and
 * showDeviceProgress. Callbacks such as onDeviceAdded, onConnectFailed and onAddFinished then move
 * to naming, failure or the device list. The fields originType, wifiUuid, deviceId and addState
 * carry state between these callbacks.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.brirolin.module.qrcode.scan.QrCodeScanConstants;
import com.brirolin.module.qrcode.scan.QrcodeScanActivity;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.LocalDeviceListActivtiy;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.network.http.DeviceTimeReporter;

import java.util.List;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;

/**
 * Each fragment built here gets this activity as its callback or listener, so every step of the
 * flow comes back to the methods below.
 */
public class ScanQrcodeActivity extends BaseActivity implements zoom.GuideCallback {
    public static final String EXTRA_ADD_DEVICE_TYPE = "ext_add_device_type";
    public static final String EXTRA_SIM_NOTICE = "sim_NOTICE";
    public static final String EXTRA_ADD_DEVICE_SUCCEED_ID = "ext_add_device_succeed_ID";
    public static final String EXTRA_ADD_DEVICE_UUID = "ext_add_device_uuid";

    public static final String EXTRA_DEVICE_FROM_HISTORY = "device_from_histroy";
    public static final String FROM_SCAN_EX = "device_from_scan_ex";
    public static final String FROM_RESET = "reset";
    public static final String FROM_SHOULD_RESET = "device_should_reset";

    /**
     * These are compared with originType. SIM, CAR and AP send a found device to ApSetNameActivity
     * instead of the in-place naming fragment. When the extra is absent, originType is 0 and
     * matches none of them.
     */
    public static final int ADD_TYPE_SIM = 5;
    public static final int ADD_TYPE_CAR = 7;
    public static final int ADD_TYPE_AP = 8;

    /**
     * These are scan modes passed to startDeviceAdd. Only SCAN_TYPE_QRCODE diverts lock-bell codes
     * to their own flow. onRetryAdd passes SCAN_MODE_MANUAL, and onCreate passes 0.
     */
    public static final int SCAN_TYPE_QRCODE = 18;
    public static final int SCAN_MODE_MANUAL = 19;

    private static final String TAG = "ScanQrcodeActivity";
    private static final String[] REQUIRED_PERMISSIONS = {Manifest.permission.CAMERA};

    private ImageButton backButton;

    private int originType;

    // 0: 设备已找到并添加
    private int addState = 1;
    /**
     * Set only when the naming fragment is shown in onDeviceAdded. onAddFinished forwards it as
     * the succeeded id.
     */
    private long deviceId;
    /**
     * Holds the uuid of the device currently being added. It is set from the intent, from
     * startDeviceAdd and from onDeviceAdded, and is reused by onRetryAdd and the failure screen.
     */
    private String wifiUuid;
    private String fromFlag;
    private String deviceType;
    /**
     * onCreate overwrites the "" default with the intent extra, which may be null. onGuideNext
     * uses it only when it is non-empty and exactly 12 characters long.
     */
    private String addDeviceUuid = "";
    private int statusBarHeight = 0;
    private TextView textToolbarRight;
    private ImageButton backButtonRight;

    /**
     * Builds the Wi-Fi name as prefix + "_" + uuid only to log it; with prefix "P" and uuid "abc"
     * it logs "P_abc". It then reconnects the current Wi-Fi, launches the naming activity with
     * device_type fixed to "drsim", and finishes this activity.
     */
    private void goToApSetName(final long deviceId, final String uuid, int authStatus, String iccid, int simNotice) {
        String wifi = WifiScanPrefix.INSTANCE.getPrefix() + "_" + uuid;
        TgLogger.debugLegacy("ScanQrcodeActivity wifi = " + wifi);
        BizWiFiUtil.reconnectCurrentWifi();
        Intent intent = new Intent(ScanQrcodeActivity.this.getBaseContext(), ApSetNameActivity.class);
        intent.putExtra("device_id", deviceId);
        intent.putExtra("device_uuid", uuid);
        intent.putExtra("authStatus", authStatus);
        intent.putExtra("device_type", "drsim");
        intent.putExtra("device_iccid", iccid);
        intent.putExtra("sim_NOTICE", simNotice);
        startActivity(intent);
        finish();
    }


    /**
     * 添加设备
     */
    @Override
    public void onDeviceAdded(long id, final String uuid, int authStatus, String iccid, int simNoticeStatus) {
        //记录添加开始时间
        recordStartTime();

        // Marks the add as succeeded, so onAddFinished may attach the device id.
        addState = 0;

        // CAR, SIM and AP devices are named in a separate activity. Every other type is named in
        // place, in the container.
        if (originType == ADD_TYPE_CAR || originType == ADD_TYPE_SIM || originType == ADD_TYPE_AP) {
            goToApSetName(id, uuid, authStatus, iccid, simNoticeStatus);
        } else {
            hideLoading();
            // Back is hidden while naming; onGuideNext shows it again.
            backButton.setVisibility(View.GONE);
            ScanQrcodeActivity.this.wifiUuid = uuid;
            deviceId = id;

            SetDeviceNameFragment fragment = SetDeviceNameFragment.newInstance(id, uuid,
                    originType == ADD_TYPE_SIM ? authStatus : 0, iccid);
            fragment.setNameChangeListener(ScanQrcodeActivity.this);
            // Replacing the container removes the progress fragment. commitAllowingStateLoss lets
            // the swap run even after state has been saved, at the cost of it not being restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_lan_add_container, fragment, "SetDeviceNameFragment")
                    .commitAllowingStateLoss();
        }
    }


    @Override
    public void onApDeviceAdded(long id, final String uuid, int authStatus, String iccid, int simNotice) {
        recordStartTime();
        addState = 0;
        goToApSetName(id, uuid, authStatus, iccid, simNotice);
    }

    @Override
    public void onAddFinished(boolean local) {

        Intent intent = new Intent();
        // For a cloud add, the device list opens with NEW_TASK and CLEAR_TASK, so back cannot
        // return into the add flow. For a local add, the success broadcast is sent first and the
        // local list is brought forward with CLEAR_TOP.
        if (!local) {
            intent.setClass(getBaseContext(), DeviceListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The succeeded id is attached only for SIM adds that reached onDeviceAdded or
            // onApDeviceAdded.
            if (originType == ADD_TYPE_SIM && addState == 0)
                intent.putExtra(EXTRA_ADD_DEVICE_SUCCEED_ID, deviceId);
        } else {
            intent.setClass(getBaseContext(), LocalDeviceListActivtiy.class);
            sendBroadcast(new Intent("INTENT_action_device_local_add_success"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        finish();
    }

    /**
     * 有线搜索失败
     */
    @Override
    public void onWiredSearchFailed() {
        hideLoading();
        // Only records the event; the current fragment stays on screen.
        AnalyticsUtil.setPropertyNameThird(this, "event_add", "有线添加搜索失败");
    }

    @Override
    public void onConnectFailed(int errorCode) {
        //记录添加开始时间
        recordStartTime();

        // Back is hidden before the failure screen opens. wifiUuid is passed along so that screen
        // knows which device failed.
        backButton.setVisibility(View.GONE);
        DeviceIntentHelper.openAddFailedWithoutBluetooth(ScanQrcodeActivity.this, null, wifiUuid, false);
    }

    public void onQrcodeScanned(String content) {
        TgLogger.debug(" onScanQRCodeSuccess result :%s", content);
        // Accepts content that is exactly 12 characters long or is a lock-bell code. A
        // 12-character string goes to startDeviceAdd as a QR scan, and a lock-bell code is
        // diverted there. Empty or other content opens the unrecognised-scan screen.
        if (!TextUtils.isEmpty(content) && (content.length() == 12 || DeviceTypeHelper.isLockBellCode(content))) {
            startDeviceAdd(content, SCAN_TYPE_QRCODE);
        } else {
            DeviceIntentHelper.openDisScanDevice(this);
        }

    }

    /**
     * 显示 4G 车机重置引导
     */
    @Override
    public void showReset4gCarGuide() {
        // Types other than CAR, SIM and AP ignore this request.
        if (originType == ADD_TYPE_CAR || originType == ADD_TYPE_SIM || originType == ADD_TYPE_AP) {


            Reset4gCarGuideFragment reset4gCarGuideFragment = Reset4gCarGuideFragment.newInstance(originType);
            reset4gCarGuideFragment.setCallback(this);

            // The guide is added on top of the current container content instead of replacing it,
            // using a plain commit.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_lan_add_container, reset4gCarGuideFragment, "Reset4gCarGuideFragment")
                    .commit();
        }

    }

    /**
     * 二维码 扫描ready 对于车机
     */
    @Override
    public void onGuideNext() {
        // Shows back again after onDeviceAdded or onConnectFailed hid it.
        if (backButton.getVisibility() != View.VISIBLE)
            backButton.setVisibility(View.VISIBLE);

        // Only CAR and SIM continue from here. A SIM add with a preset 12-character uuid skips
        // scanning and searches directly; otherwise the scanner opens. AP does nothing further.
        if (originType == ADD_TYPE_CAR || originType == ADD_TYPE_SIM) {
            if (originType == ADD_TYPE_SIM && !StringUtils.isEmpty(addDeviceUuid) && addDeviceUuid.length() == 12) {
                startDeviceAdd(addDeviceUuid, SCAN_TYPE_QRCODE);
            } else
                QrcodeScanActivity.start(ScanQrcodeActivity.this);
        }
    }


    /**
     * 显示二维码图片
     */
    @Override
    public void showQRCodeImage(String ssid, String password, String uuid) {
        // deviceType comes from the intent and is passed on so the fragment can tailor the image.
        QRCodeImageFragment fragment = QRCodeImageFragment
                .newInstance(ssid, password, uuid, deviceType);
        fragment.setCallback(this);
        // Lock-bell devices show the QR image with the voice prompt turned off.
        if(DeviceTypeHelper.isLockBell(deviceType)){
            // 门铃设备关闭搜索
            fragment.setPlaySound(false);
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, fragment, "QRCodeImageFragment").commitAllowingStateLoss();
    }

    /**
     * 开始搜索设备
     */
    @Override
    public void startDeviceAdd(String deviceUUID, int scanMode) {
        // The uuid is stored before the lock-bell branch, so the failure and retry paths see it on
        // either route.
        wifiUuid = deviceUUID;
        // Only a QR scan of a lock-bell code is diverted. Mode 0 or SCAN_MODE_MANUAL always goes
        // on to the search, even for a lock-bell code.
        if(DeviceTypeHelper.isLockBellCode(deviceUUID) && scanMode == SCAN_TYPE_QRCODE){
            DeviceIntentHelper.openAddLockBellDefault(this);
            return;
        }
        showDeviceProgress(deviceUUID, scanMode, originType, null);
    }


    private void showDeviceProgress(String deviceUuid, int searchMode, int addType, DeviceTypeBean bean){
        // An empty uuid does nothing: no store update and no screen change.
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }


        // 更新添加设备信息
        AddDeviceInfo addInfo = AddDeviceStore.getInstance().getDeviceInfo();
        // The shared add record is updated only if one exists, so a missing record does not fail
        // the search.
        if (addInfo != null) {
            addInfo.uuid = deviceUuid;
            AddDeviceStore.getInstance().saveDeviceInfo(addInfo);
        }

        DeviceProgressFragment lanAddFragment;
        // Without a bean the fragment gets the numeric add type; with one it gets the bean. The
        // fragment receives wifiUuid, which every shown caller has made equal to deviceUuid.
        if(bean == null){
            lanAddFragment = DeviceProgressFragment.newInstance(wifiUuid, searchMode, addType);
        }else {
            lanAddFragment = DeviceProgressFragment.newInstanceWithBean(wifiUuid, searchMode, bean);
        }

        lanAddFragment.setResultListener(ScanQrcodeActivity.this);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_lan_add_container, lanAddFragment, DeviceProgressFragment.TAG)
                .commitAllowingStateLoss();

    }


    // --------------------------------------------------------------------------------
    // UI
    // --------------------------------------------------------------------------------

    @Override
    protected void initView() {
        //初始化高度
        initStatusBarHeight();
        // initStatusBarHeight must run first, because the back button's top margin below is set
        // from statusBarHeight.
        backButton = findViewById(R.id.back_toolbar_btn);
        textToolbarRight = findViewById(R.id.text_toolbar_right);
        backButtonRight = findViewById(R.id.back_toolbar_btn_right);
        backButton.setOnClickListener(v -> onBackLeftClick(v));
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) backButton.getLayoutParams();
        layoutParams.topMargin = statusBarHeight;
        backButton.setLayoutParams(layoutParams);
    }

    /**
     * Does nothing before initView has found the back button.
     */
    public void setBackButtonTopMargin(int topMargin){
        if(getBackButton() != null){
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getBackButton().getLayoutParams();
            layoutParams.topMargin = topMargin;
            getBackButton().setLayoutParams(layoutParams);
        }
    }

    public void setRightButtonsVisible(boolean visible){
        if(backButtonRight!= null){
            backButtonRight.setVisibility(visible? View.VISIBLE: View.GONE);
        }
        if(textToolbarRight!= null){
            textToolbarRight.setVisibility(visible? View.VISIBLE: View.GONE);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title feature is requested before super.onCreate and setContentView, because window
        // features must be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        // Keeps the screen awake for the whole add flow, including long searches.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_fragment_new);

        hideActionBar();

        // These three extras are read on every creation, including recreation after a restore.
        deviceType = getIntent().getStringExtra("device_type");
        originType = getIntent().getIntExtra(EXTRA_ADD_DEVICE_TYPE, 0);
        addDeviceUuid = getIntent().getStringExtra(EXTRA_ADD_DEVICE_UUID);
        TgLogger.debug(TAG, "orginType = " + originType);
        // Routing runs only on first creation. After recreation the fragment manager restores the
        // fragments, and wifiUuid and fromFlag stay null.
        if (savedInstanceState == null) {

            wifiUuid = getIntent().getStringExtra("wifi_uuid");
            fromFlag = getIntent().getStringExtra(EXTRA_DEVICE_FROM_HISTORY);


            DeviceTypeBean deviceTypeBean = getIntent().getParcelableExtra("device_type_bean");

            // fromFlag picks the first screen: a QR image for the scan-ex route, a direct search
            // for history or reset, a bean-based search for should-reset, and otherwise either the
            // scanner or a guide.
            if (StringUtils.equalsSafe(fromFlag, FROM_SCAN_EX)) {
                String wifiName = getIntent().getStringExtra("wifi_network");
                String wifiPassword = getIntent().getStringExtra("wifi_network_pwd");
                String bindToken = getIntent().getStringExtra("bind_token");
                showQRCodeImage(wifiName, wifiPassword, bindToken);
            } else if (StringUtils.equalsSafe(fromFlag, EXTRA_DEVICE_FROM_HISTORY)
                    || StringUtils.equalsSafe(fromFlag, FROM_RESET)) {
                // Mode 0 bypasses the lock-bell diversion in startDeviceAdd.
                startDeviceAdd(wifiUuid, 0);
            } else if (StringUtils.equalsSafe(fromFlag, FROM_SHOULD_RESET)) {
                //不需要扫码，直接搜索
                showDeviceProgress(wifiUuid, 0, originType, deviceTypeBean);
            } else {

                // 有一些设备过来是不需要扫码的
                // 首先判断库存的二维码是否不为空
                if (StringUtils.isEmpty(wifiUuid)) {
                    // No stored uuid means the user must scan; the result comes back in
                    // onActivityResult.
                    QrcodeScanActivity.start(this);
                } else {
                    // 如果二维码不为空，那么相当于直接设置uuid
                    Reset4gCarGuideNewFragment guideFragment = Reset4gCarGuideNewFragment.newInstance(wifiUuid);
                    guideFragment.setCallback(this);

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fl_lan_add_container, guideFragment, "Reset4gCarGuideNewFragment").commit();
                }
            }
        }

        // Runs after the transactions are queued. They execute later, so the views are already set
        // up when the fragments attach.
        initView();

        AnalyticsUtil.setPropertyNameThird(this, "device_add", "ADW");
        DeviceTimeReporter.reportLocalTimeZone();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The global "add from scan" marker is set for any result of a scan request, whether or
        // not it succeeded.
        if (requestCode == QrCodeScanConstants.REQUEST_CODE_SCAN) {
            AppContextHolder.getInstance().putGlobalObject(
                    "add_device_from", "add_device_from_scan_qrcode");
            if (resultCode == Activity.RESULT_OK && data != null) {
                String qrCodeContent = data.getStringExtra("com.brirolin.module.qrcode.scan.qrCodeContent");
                onQrcodeScanned(qrCodeContent);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling the scanner ends the whole flow. Other non-OK codes leave the
                // activity where it is.
                finish();
            }
        }
    }

    public ImageButton getBackButton(){
        return backButton;
    }

    public ImageButton getBackButtonRight(){
        return backButtonRight;
    }

    @Override
    public void disableBackButton(){
        // Only disables the button; it stays visible.
        backButton.setEnabled(false);
    }


    /**
     * super is not called, so system back does nothing here. The only ways out are the toolbar
     * buttons or the flow itself.
     */
    @Override
    public void onBackPressed() {
        TgLogger.debug(TAG, "onBackPressed");
    }

    /**
     * Starts from the app's own dimen and overrides it with the platform status_bar_height when
     * getIdentifier finds it; getIdentifier returns 0 when the resource is missing.
     */
    private void initStatusBarHeight() {
        statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        int resourceIndentifier = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceIndentifier > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceIndentifier);
        }

    }

    /**
     * Makes the status bar transparent, sets the left icon, shows both right controls and wires
     * their clicks. Each step is skipped if its view is null.
     */
    public void setupToolbar( @DrawableRes int backButtonDrawableRes, String rightText) {

        StatusBarUtils.setTransparentStatusBar(this);

        if(getBackButton()!= null){
            //设置左侧的图标
            getBackButton().setImageResource(backButtonDrawableRes);
        }


        // 是否显示嗯右侧功能按钮
        setRightButtonsVisible(true);

        if (getBackButtonRight() != null) {
            getBackButtonRight().setOnClickListener(v -> onBackRightClick(v));
        }

        if (textToolbarRight != null) {
            // An empty rightText keeps the label already in the layout.
            if (!StringUtils.isEmpty(rightText))
                textToolbarRight.setText(rightText);
            textToolbarRight.setOnClickListener(v -> onBackRightTextClick(v));
        }

    }
    /**
     * Opens the add-choose screen. This activity stays open under it only while
     * QRCodeImageFragment is visible; otherwise it finishes.
     */
    private void onBackRightTextClick(View view) {
        AddDeviceTracker.trackClick("ScanQrcodeActivity","back_right_text");
        DeviceIntentHelper.openAddChoose(this);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("QRCodeImageFragment");
        if(fragment != null && fragment instanceof QRCodeImageFragment && fragment.isVisible()){
            TgLogger.infoWithProcess(TAG, "setToolbar: no need to finish activity, because showing QRCodeImageFragment");
        }else {

            finish();
        }

    }


    private void onBackRightClick(View view) {
        AddDeviceTracker.trackClick("ScanQrcodeActivity","back_right_btn");
        DeviceIntentHelper.openAddChoose(this);
        finish();
    }

    /**
     * Returns the first visible fragment in the manager's list order, or null if none is visible.
     */
    private Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    private void onBackLeftClick(View view) {
        TgLogger.debugLegacy("=================== finish ");
        AddDeviceTracker.trackClick("ScanQrcodeActivity", "back_left_text");
        finish();
    }

    // --------------------------------------------------------------------------------
    // Others
    // --------------------------------------------------------------------------------
    private void recordStartTime() {
        // Stamps the current time as the start of the add attempt on the shared record, if one
        // exists.
        AddDeviceInfo current = AddDeviceStore.getInstance().getDeviceInfo();
        if (current != null) {
            current.startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void showSearchConnect(Bundle bundle) {
        // Writes originType into the caller's bundle before handing it to the fragment, so the
        // bundle must not be null.
        bundle.putInt(EXTRA_ADD_DEVICE_TYPE, originType);
        SearchConnectFragment fragment = SearchConnectFragment.newInstance(bundle);
        fragment.setListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_lan_add_container, fragment, "SearchConnectFragment")
                .commitAllowingStateLoss();
        hideLoading();
    }

    @Override
    public void onRetryAdd() {
        // Retries with the last uuid in manual mode, which skips the lock-bell diversion and goes
        // straight to the search.
        startDeviceAdd(wifiUuid, SCAN_MODE_MANUAL);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void showFindingDevice() {
        // Only shows the loading message; showSearchConnect and onDeviceAdded hide it later.
        showLoading(getString(R.string.find_device));
    }
}
