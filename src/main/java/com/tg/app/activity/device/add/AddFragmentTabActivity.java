/*
 * Runs the add-device flow in one container view, swapping fragments from a guide screen to a
 * type-specific add step, then to progress, naming or failure screens. The add type read from the
 * launching intent in onCreate decides most branches: the first guide, the next fragment in
 * onGuideNext, the progress fragment in startDeviceAdd and where onAddFinished navigates. Each
 * child fragment gets this activity as its listener and moves the flow on through the
 * GuideCallback methods, which share addType, deviceUuid, deviceId and addResult. On destroy the
 * process network binding is released and Wi-Fi is reconnected on a background thread.
 */
package com.tg.app.activity.device.add;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.core.wifi.scan.WifiToolkit;
import com.tg.app.R;
import com.tg.app.TgSdkManager;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.LocalDeviceListActivtiy;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.PermissionHelper;
import com.tg.appcommon.android.TgLogger;

import java.util.List;

public class AddFragmentTabActivity extends BaseActivity implements zoom.GuideCallback {
    /**
     * Values carried by EXTRA_ADD_DEVICE_TYPE. ADD_TYPE_QR and ADD_TYPE_AP below repeat the values
     * 1 and 2, so a check against either name matches the same type.
     */
    public static final int ADD_TYPE_NONE = 0;
    public static final int ADD_TYPE_QR_CODE = 1;
    public static final int ADD_TYPE_AP_SECONDARY = 2;
    public static final int ADD_TYPE_LAN = 3;
    public static final int ADD_TYPE_AP_TERTIARY = 4;
    public static final int ADD_TYPE_SIM = 5;
    public static final int ADD_TYPE_BATTERY = 6;
    public static final int ADD_TYPE_CAR = 7;
    public static final int ADD_TYPE_SEARCH_DEVICE = 8;
    /**
     * Step handed to startDeviceAdd when a SIM add arrives with a 12-character uuid extra, so the
     * scan screen is skipped.
     */
    public static final int ADD_TYPE_SEARCH_STEP_DELAY = 18;

    public static final String EXTRA_ADD_DEVICE_TYPE = "ext_add_device_type";
    public static final String EXTRA_ADD_DEVICE_UUID = "ext_add_device_uuid";
    public static final String EXTRA_ADD_DEVICE_SUCCEED_ID = "ext_add_device_succeed_ID";
    public static final String EXTRA_SIM_NOTICE = "sim_NOTICE";
    public static final int ADD_STEP_17 = 17;
    public static final int ADD_STEP_16 = 16;
    public static final int ADD_TYPE_QR = 1;
    public static final int ADD_TYPE_AP = 2;

    /**
     * getStringExtra returns null when the extra is missing, so onCreate can replace this empty
     * default with null. It is only read for the SIM type in onGuideNext.
     */
    private String uuidExtra = "";

    private static final String TAG = "AddFragmentTabActivity";

    private ImageButton backButton;
    private int addType;
    /**
     * 1 means no device added yet. onDeviceAdded sets it to 0, and onAddFinished adds the success
     * extras only when it is 0.
     */
    private int addResult = 1;
    /**
     * Set by startDeviceAdd and by the naming branch of onDeviceAdded; read by onConnectFailed and
     * onAddFinished.
     */
    private String deviceUuid;
    /**
     * Assigned only in the naming branch of onDeviceAdded; it stays 0 until then.
     */
    private long deviceId;
    public static final int REQUEST_PERMISSIONS_CODE = 999;
    /**
     * Requested together under REQUEST_PERMISSIONS_CODE from initView for the battery, car and SIM
     * types; onRequestPermissionsResult only logs the outcome.
     */
    private static final String[] PERMISSIONS = { "android.permission.CAMERA", "android.permission.VIBRATE" };



    // Reconnect to the current Wi-Fi unless LAN search is enabled
    private static void cleanupWifiConnection() {
        if (!CameraHub.getInstance().isLanSearchEnabled()) {
            // The SSID is read before reconnectCurrentWifi, so the saved network rejoined is the
            // one active when the activity went away.
            final String lastConnectedWifiSSID = WifiToolkit.getCurrentSsid();

            BizWiFiUtil.reconnectCurrentWifi();

            WifiScanHolder.getInstance().connectSavedWifi(lastConnectedWifiSSID);
        }
    }

    /**
     * Confirm action of the cancel dialog. When the SDK is ready it sends message code 3 with a
     * JSON body holding the uuid and the name Cancel, and does not finish the activity itself;
     * otherwise it just finishes. The uuid comes from the intent key device_uuid, not
     * EXTRA_ADD_DEVICE_UUID.
     */
    private void onCancelAddClick(View view) {
        if (TgSdkManager.getInstance().isReady()) {
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", getIntent().getStringExtra("device_uuid"));
                json.put("name", "Cancel");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String param = json.toJSONString();
            TgLogger.debugLegacy("param = " + param);
            TgSdkManager.getInstance().sendMessage(3, param);
        } else {
            finish();
        }
    }

    private void requestCameraPermissions() {
        PermissionHelper permissionHelper = new PermissionHelper(this);
        permissionHelper.requestPermissions(this, REQUEST_PERMISSIONS_CODE, PERMISSIONS);
    }

    private void onBackClick(View view) {
        // Confirmation is asked only for the car, SIM and search types while the visible fragment
        // is the car progress screen. Any other screen closes at once.
        if ((addType == ADD_TYPE_CAR || addType == ADD_TYPE_SIM || addType == ADD_TYPE_SEARCH_DEVICE) && getVisibleFragment() instanceof CarDeviceProgressFragment) {
            showCancelAdd4gCarDialog();
        } else {
            finish();
        }
    }

    /**
     * The positive button goes to onCancelAddClick; the negative button's listener does nothing.
     */
    private void showCancelAdd4gCarDialog() {
        new CustomDialog(this)
                .useCustomLayout()
                .setTitle(getString(R.string.notice_4g_car))
                .setMessage(R.string.confirm_to_add_4g_car)
                .setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       onCancelAddClick(view);
                    }
                })
                .setNegativeButton(getString(R.string.cancle_add_4g_car), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // do nothing
                    }
                })
                .show();

    }

    /**
     * Used for the car, SIM and search types. It passes the new device to ApSetNameActivity with
     * device_type fixed to drsim, then finishes, so this activity is gone when naming starts.
     */
    private void openApSetNameActivity(long id, String uuid, int authStatus, String iccid, int simNotice) {
        Intent intent = new Intent(getBaseContext(), ApSetNameActivity.class);
        intent.putExtra("device_id", id);
        intent.putExtra("device_uuid", uuid);
        intent.putExtra("authStatus", authStatus);
        intent.putExtra("device_type", "drsim");
        intent.putExtra("device_iccid", iccid);
        intent.putExtra(EXTRA_SIM_NOTICE, simNotice);
        startActivity(intent);
        finish();
    }


    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Refreshes the update time of the cached add record, if one exists. It is called on both
     * success and connect failure.
     */
    private void markActivityTime() {
        AddDeviceInfo cachedDevice = AddDeviceStore.getInstance().getDeviceInfo();
        if (null != cachedDevice) {
            cachedDevice.updateTime = System.currentTimeMillis();
        }
    }

    /**
     * Runs at the end of onCreate, after addType is read, so the permission check sees the right
     * type.
     */
    @Override
    protected void initView() {
        backButton = findViewById(R.id.back_toolbar_btn);
        backButton.setOnClickListener(this::onBackClick);
        if (addType == ADD_TYPE_BATTERY || addType == ADD_TYPE_CAR || addType == ADD_TYPE_SIM) {
            requestCameraPermissions();
        }
    }

    @Override
    public void onBackPressed() {
        TgLogger.debug(TAG, "onBackPressed");
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_fragment_tab);
        hideActionBar();
        // 0 is ADD_TYPE_NONE. With 0 or any unlisted value the generic AddGuideFragment is shown,
        // and onGuideNext then matches none of its branches.
        addType = getIntent().getIntExtra(EXTRA_ADD_DEVICE_TYPE, 0);
        uuidExtra = getIntent().getStringExtra(EXTRA_ADD_DEVICE_UUID);
        TgLogger.debug(TAG, "orginType = " + addType);
        // The first guide is added only on a fresh start; after recreation the fragment manager
        // restores the fragment already in the container, and adding again would stack a second
        // one.
        if (savedInstanceState == null) {
            if (addType == ADD_TYPE_BATTERY) {
                BatteryGuideFragment batteryGuideFragment = new BatteryGuideFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fl_lan_add_container, batteryGuideFragment, "BatteryGuideFragment").commit();
            }  else if (addType == ADD_TYPE_CAR || addType == ADD_TYPE_SIM || addType == ADD_TYPE_SEARCH_DEVICE) {
                Add4gCarGuideFragment add4gCarGuide = Add4gCarGuideFragment.newInstance(addType);
                add4gCarGuide.setListener(this);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_lan_add_container, add4gCarGuide, "BatteryGuideFragment").commit();
            } else {
                AddGuideFragment addGuideFragment = AddGuideFragment.newInstance(addType);
                addGuideFragment.setAddListener(this);
                getSupportFragmentManager().beginTransaction().add(R.id.fl_lan_add_container, addGuideFragment, "AddGuideFragment").commit();
            }
        }
        initView();
        AnalyticsUtil.setPropertyNameThird(this,"device_add","ADW");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The process network binding is released before the background reconnect in
        // cleanupWifiConnection.
        WifiScanHolder.getInstance().unbindProcessNetwork(this);
        // The task is a static method, so the background work holds no reference to the finishing
        // activity.
        ThreadUtils.execute(AddFragmentTabActivity::cleanupWifiConnection);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            if (!PermissionHelper.allGranted(grantResults)) {
                TgLogger.debug(TAG, "onRequestPermissionsResult = false");
            } else {
                TgLogger.debug(TAG, "onRequestPermissionsResult = true");
            }
        }

    }

    @Override
    public void onGuideNext() {
        // Shows the back button again, since onDeviceAdded or onConnectFailed may have hidden it.
        if (backButton.getVisibility() != View.VISIBLE) {
            backButton.setVisibility(View.VISIBLE);
        }
        if (addType == ADD_TYPE_QR) {
            AnalyticsUtil.setPropertyNameThird(this,"device_add","QR");
            QRCodeAddFragment qrCodeAddFragment = new QRCodeAddFragment();
            qrCodeAddFragment.setCallback(this);
            // commitAllowingStateLoss lets the swap go ahead even after the activity saved its
            // state; such a change can be lost if the activity is then recreated.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, qrCodeAddFragment, "QRCodeAddFragment").commitAllowingStateLoss();
        } else if (addType == ADD_TYPE_AP || addType == ADD_TYPE_AP_TERTIARY) {
            AnalyticsUtil.setPropertyNameThird(this,"device_add","ADA");
            ApSearchFragment apSearchFragment = new ApSearchFragment();
            apSearchFragment.setCallback(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, apSearchFragment, ApSearchFragment.TAG).commitAllowingStateLoss();
        } else if (addType == ADD_TYPE_LAN) {
            AnalyticsUtil.setPropertyNameThird(this,"device_add","CC");
            LanSearchFragment lanSearchFragment = new LanSearchFragment();
            lanSearchFragment.setResultListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, lanSearchFragment, "LanSearchFragment").commitAllowingStateLoss();
        } else if (addType == ADD_TYPE_CAR || addType == ADD_TYPE_SIM) {
            // A SIM add launched with a uuid of exactly 12 characters goes straight to progress: a
            // 12-character uuid leads to startDeviceAdd(uuid, 18), while a null, empty or
            // 11-character uuid shows ScanQrcodeFragment.
            if (addType == ADD_TYPE_SIM && !StringUtils.isEmpty(uuidExtra) && uuidExtra.length() == 12) {
                startDeviceAdd(uuidExtra, ADD_TYPE_SEARCH_STEP_DELAY);
            } else {
                AnalyticsUtil.setPropertyNameThird(this,"device_add","4G");
                ScanQrcodeFragment qrcodeFragment = ScanQrcodeFragment.newInstance(addType);
                qrcodeFragment.setListener(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, qrcodeFragment, "LanSearchFragment").commitAllowingStateLoss();
            }
        } else if (addType == ADD_TYPE_SEARCH_DEVICE) {
            AddSearchDeviceFragment searchDeviceFragment = new AddSearchDeviceFragment();
            searchDeviceFragment.setResultListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, searchDeviceFragment, "searchDeviceFragment").commitAllowingStateLoss();
        }
    }

    @Override
    public void onDeviceAdded(long id, String uuid, int authStatus, String iccid, int simNotice) {
        // Success is recorded before branching, so onAddFinished can attach the success extras.
        // The car, SIM and search types leave for ApSetNameActivity. The other types stay and show
        // SetDeviceNameFragment with the back button hidden while the name is set.
        markActivityTime();
        addResult = 0;
        if (addType == ADD_TYPE_CAR || addType == ADD_TYPE_SIM || addType == ADD_TYPE_SEARCH_DEVICE) {
            openApSetNameActivity(id,uuid,authStatus,iccid,simNotice);
        } else {
            hideLoading();
            backButton.setVisibility(View.GONE);
            deviceUuid = uuid;
            deviceId = id;
            SetDeviceNameFragment setDeviceNameFragment = SetDeviceNameFragment.newInstance(id, uuid, addType == ADD_TYPE_SIM ? authStatus : 0,iccid);
            setDeviceNameFragment.setNameChangeListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, setDeviceNameFragment, "SearchConnectFragment").commitAllowingStateLoss();
        }
    }

    @Override
    public void onApDeviceAdded(long id, String uuid, int authStatus, String iccid, int simNotice) {
        // Callback noop
    }

    @Override
    public void showFindingDevice() {
        showLoading(getString(R.string.find_device));
    }

    @Override
    public void showSearchConnect(Bundle args) {
        // Writes the add type into the caller's bundle, so SearchConnectFragment receives it with
        // the other arguments. Loading is hidden only after the swap is queued.
        args.putInt(EXTRA_ADD_DEVICE_TYPE, addType);
        SearchConnectFragment connectFragment = SearchConnectFragment.newInstance(args);
        connectFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, connectFragment, "SearchConnectFragment").commitAllowingStateLoss();
        hideLoading();
    }

    @Override
    public void onConnectFailed(int errorCode) {
        markActivityTime();
        backButton.setVisibility(View.GONE);
        if (shouldSetStatusBarColor()) {
            // Posting runs the status bar update later on the UI thread rather than inside this
            // callback.
            backButton.post(this::applyStatusBarColor);
        }
        // deviceUuid is null here if startDeviceAdd was never reached.
        DeviceIntentHelper.openAddFailedWithoutBluetooth(this, null, deviceUuid, false);
    }

    private void applyStatusBarColor() {
        setStatusBarColor();
    }

    @Override
    public void showQRCodeImage(String ssid, String pass, String uuid) {
        QRCodeImageFragment codeImageFragment = QRCodeImageFragment.newInstance(ssid, pass, uuid,"wifi");
        codeImageFragment.setCallback(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, codeImageFragment, "SearchConnectFragment").commitAllowingStateLoss();
    }

    @Override
    public void startDeviceAdd(String uuid, int step) {
        // deviceUuid is stored before branching, so the failure and finish paths see the latest
        // value, even an empty one.
        deviceUuid = uuid;
        if (addType == ADD_TYPE_CAR || addType == ADD_TYPE_SIM || addType == ADD_TYPE_SEARCH_DEVICE) {
            // The cached add record takes the uuid only when it is non-empty. An empty uuid leaves
            // the cache as it is but still reaches the progress fragment.
            if (!TextUtils.isEmpty(uuid)) {
                AddDeviceInfo cachedDevice = AddDeviceStore.getInstance().getDeviceInfo();
                if (cachedDevice != null) {
                    cachedDevice.uuid = uuid;
                    AddDeviceStore.getInstance().saveDeviceInfo(cachedDevice);
                }
            }
            CarDeviceProgressFragment carDeviceProgressFragment = CarDeviceProgressFragment.newInstance(deviceUuid, step, addType);
            carDeviceProgressFragment.setProgressListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, carDeviceProgressFragment, "CarDeviceProgressFragment").commitAllowingStateLoss();
        } else {
            // For the non-4G types the back button stays available during progress.
            backButton.setVisibility(View.VISIBLE);
            ProgressFragment progressFragment = ProgressFragment.newInstance(deviceUuid, step, addType);
            progressFragment.setProgressListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, progressFragment, "ProgressFragment").commitAllowingStateLoss();
        }
    }

    /**
     * Lets child fragments reach the toolbar back button owned by this activity.
     */
    public ImageButton getBackButton() {
        return backButton;
    }

    public void setBackButtonVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    @Override
    public void onRetryAdd() {
        // Callback noop
    }

    @Override
    public void disableBackButton() {
        // Only disables the button; nothing in this class enables it again.
        backButton.setEnabled(false);
    }

    @Override
    public void showReset4gCarGuide() {
        // This adds over the current fragment instead of replacing it, so the previous screen
        // stays in the container underneath. It uses commit rather than commitAllowingStateLoss.
        if (addType == ADD_TYPE_CAR || addType == ADD_TYPE_SIM || addType == ADD_TYPE_SEARCH_DEVICE) {
            Reset4gCarGuideFragment car4gGuide = Reset4gCarGuideFragment.newInstance(addType);
            car4gGuide.setCallback(this);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_lan_add_container, car4gGuide, "Reset4gCarGuideFragment").commit();
        }
    }

    @Override
    public void onAddFinished(boolean isLocal) {
        // A cloud add clears the task and restarts at DeviceListActivity. A local add broadcasts a
        // success action and brings LocalDeviceListActivtiy forward with CLEAR_TOP. Example: a SIM
        // add with addResult 0 sends device_type sim, and a car or search add sends drsim.
        Intent intent = new Intent();
        if (!isLocal) {
            intent.setClass(getBaseContext(), DeviceListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if ((addType == ADD_TYPE_SIM || addType == ADD_TYPE_CAR || addType == ADD_TYPE_SEARCH_DEVICE) && addResult == 0) {
                intent.putExtra(EXTRA_ADD_DEVICE_SUCCEED_ID, deviceId);
                intent.putExtra("device_uuid", deviceUuid);
                if (addType == ADD_TYPE_CAR || addType == ADD_TYPE_SEARCH_DEVICE) {
                    intent.putExtra("device_type", "drsim");
                } else {
                    intent.putExtra("device_type", "sim");
                }
            }
        } else {
            intent.setClass(getBaseContext(), LocalDeviceListActivtiy.class);
            sendBroadcast(new Intent("INTENT_action_device_local_add_success"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        finish();
    }


    @Override
    public void onWiredSearchFailed() {
        hideLoading();
        AnalyticsUtil.setPropertyNameThird(this,"event_add","有线添加搜索失败");
    }

    /**
     * Returns the first visible fragment in the manager's order, or null when none is visible.
     */
    private Fragment getVisibleFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments){
            if(fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }
}
