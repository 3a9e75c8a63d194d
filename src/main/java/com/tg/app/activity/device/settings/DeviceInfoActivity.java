/*
 * Shows one device's details (name, ID, model, anti-flicker frequency and firmware version) and
 * opens the screens that edit them. onCreate reads the settings and device-list extras and looks
 * up the live camera by uuid before calling initView, because initView branches on whether that
 * camera exists and whether it is shared. The model comes either from the stored settings or from
 * an asynchronous fetch, deviceDetail, whose result reaches updateModeView. onResume calls
 * refreshVersion, which takes the version from settingsInfo when LAN search is enabled and from
 * deviceItem otherwise. A renamed device comes back through onActivityResult.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;
import com.tg.app.activity.AntiActivity;
import com.tg.app.activity.ChangeDeviceNameActivity;
import com.tg.app.activity.DeviceUpdateActivity;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceModelHelper;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.DeviceModelBean;

public class DeviceInfoActivity extends BaseActivity {
    /**
     * Null when no settings extra was passed or the hub has no camera with that uuid; initView,
     * onNameClick and the version logic depend on this field.
     */
    private Camera camera;
    private TextView nameText;
    private TextView idText;
    private TextView versionText;

    private DeviceSettingsInfo settingsInfo;
    private DeviceItem deviceItem;
    private String deviceNameType;

    public static final String TAG = "DeviceInfoActivity";
    public static final String EXTRA_DEVICE_NAME = "ext_device_name";
    public static final String EXTRA_DEVICE_NAME_TYPE = "ext_device_name_type";

    /**
     * Hides both the anti-flicker row and its spacer, so no empty gap is left in the list.
     */
    private void hideAntiLayout() {
        findViewById(R.id.antilayout).setVisibility(View.GONE);
        findViewById(R.id.antilayout_space).setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.device_info);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);

        findViewById(R.id.rel_device_info_id).setOnClickListener(this::onIdClick);

        View nameLayout = findViewById(R.id.namelayout);
        nameText = findViewById(R.id.nametv);
        TextView modeText = findViewById(R.id.modetv);
        idText = findViewById(R.id.idtv);
        TextView antiText = findViewById(R.id.antitv);

        // A stored model string is shown directly; an empty one starts an asynchronous fetch
        // instead; with no settingsInfo at all, the model text keeps its layout default.
        if (settingsInfo != null && !StringUtils.isEmpty(settingsInfo.mode)) {
            modeText.setText(settingsInfo.mode);
        } else if (settingsInfo != null) {
            deviceDetail();
        }
        // envMode 0 shows 50Hz; any other value, and a missing settingsInfo, shows 60Hz.
        antiText.setText(settingsInfo != null && settingsInfo.envMode == 0 ? "50Hz" : "60Hz");
        View nameArrowImage = findViewById(R.id.name_right_arrow);
        if (camera != null) {
            // Owners can rename the device and open the anti-flicker screen, but the anti-flicker
            // row is still hidden for lock bells or while LAN search is enabled.
            if (!camera.isShared) {
                nameArrowImage.setVisibility(View.VISIBLE);
                if (DeviceHelper.isLockBell(deviceItem) || CameraHub.getInstance().isLanSearchEnabled()) {
                    hideAntiLayout();
                }
                nameLayout.setOnClickListener(this::onNameClick);
                findViewById(R.id.antilayout).setOnClickListener(this::onAntiClick);
            } else {
                hideAntiLayout();
                // For shared devices, the drawables and arrow are removed and no click listener is
                // set, so the name cannot be edited.
                nameText.setCompoundDrawables(null, null, null, null);
                nameArrowImage.setVisibility(View.GONE);
            }

            nameText.setText(camera.deviceName);
            String uid = camera.uid;
            // replace removes every occurrence of the scan prefix, not only a leading one; a null
            // or empty uid is shown unchanged.
            if (!TextUtils.isEmpty(uid)) {
                uid = camera.uid.replace(WifiScanPrefix.INSTANCE.getPrefixWithUnderscore(), "");
            }
            idText.setText(uid);
        } else {
            hideAntiLayout();
        }
        // Lock-bell device types hide the device-type row together with its divider view.
        if (settingsInfo != null && DeviceTypeHelper.isLockBell(settingsInfo.device_type)) { //门铃设备类型
            findViewById(R.id.rl_device_type).setVisibility(View.GONE);
            findViewById(R.id.view).setVisibility(View.GONE);
        }
    }

    /**
     * Callback for DeviceModelHelper.fetchModel: it copies gps_model into deviceItem when both are
     * present, then shows the resolved model title or hides the whole type row when none resolves.
     */
    private void updateModeView(DeviceModelBean modelBean) {
        TextView modeText = findViewById(R.id.modetv);
        if (modelBean != null && deviceItem != null) {
            deviceItem.gps_model = modelBean.gps_model;
        }
        String modeTitle = DeviceModelHelper.getModel(modelBean);
        if (StringUtils.isEmpty(modeTitle)) {
            findViewById(R.id.rl_device_type).setVisibility(View.GONE);
        } else {
            modeText.setText(modeTitle);
            if (deviceItem != null) {
                deviceItem.mode = modeTitle;
            }
        }

    }

    private void onIdClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(
                Context.CLIPBOARD_SERVICE);
        // Copies the displayed text, which has the scan prefix already stripped, rather than
        // camera.uid.
        String uid = idText.getText().toString();
        // Creates a new text clip to put on the clipboard
        ClipData clip = ClipData.newPlainText("text", uid);
        // Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip);
        showToast(R.string.device_info_copy);
    }

    private void onNameClick(View view) {
        Intent intent = new Intent(this, ChangeDeviceNameActivity.class);
        // Only reachable for non-shared cameras, since initView sets this listener only when
        // camera is non-null and not shared; the reply is read in onActivityResult under the same
        // EXTRA_DEVICE_NAME key.
        intent.putExtra(EXTRA_DEVICE_NAME, camera.deviceName);
        intent.putExtra("ext_device_id", camera.deviceId);
        startActivityForResult(intent, 0);
    }

    private void onVersionClick(View view) {
        Intent intent = new Intent(this, DeviceUpdateActivity.class);
        intent.putExtra("settings_ext_device_info", settingsInfo);
        startActivity(intent);
    }

    private void onUpgradeClick(View view) {
        // The version row gets this listener even when there is no update, so the check here is
        // what stops the screen from opening.
        if (settingsInfo.hasDeviceUpdate) {
            Intent intent = new Intent(this, DeviceUpdateActivity.class);
            intent.putExtra("settings_ext_device_info", settingsInfo);
            startActivity(intent);
        }
    }

    private void onAntiClick(View view) {
        Intent intent = new Intent(this, AntiActivity.class);
        intent.putExtra("settings_ext_device_info",
                settingsInfo);
        startActivity(intent);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit or a missing reply leaves the name untouched; otherwise both the label
        // and camera.deviceName take the new name.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String newName = data.getStringExtra(EXTRA_DEVICE_NAME);

            nameText.setText(newName);

            if (camera != null) camera.deviceName = newName;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_info);
        hideActionBar();
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        deviceNameType = getIntent().getStringExtra(EXTRA_DEVICE_NAME_TYPE);
        // The camera must be resolved here, before initView runs, because initView reads it.
        camera = settingsInfo == null ? null : CameraHub.getInstance().findCamera(settingsInfo.uuid);

        deviceItem = getIntent().getParcelableExtra("ext_device_info");

        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the version and upgrade tip are refreshed after
        // the update screen closes.
        refreshVersion();
    }

    /**
     * The camera's own flag takes precedence; deviceItem is only the fallback when no camera was
     * found.
     */
    public boolean isShareDevice() {
        if (camera != null) {
            return camera.isShared;
        }
        return deviceItem != null && deviceItem.isShare();
    }

    /**
     * 根据 DeviceItem 的升级标记刷新升级提示
     */
    public void refreshUpgradeTip() {
        ImageView imageView = findViewById(R.id.version_image);

        // is_upgrade 1 shows the tip and icon and makes the row open the update screen; any other
        // value hides them; a null deviceItem leaves the views as they were.
        if (deviceItem != null) {
            if (deviceItem.is_upgrade == 1) {
                newTipText.setVisibility(View.VISIBLE);
                versionLayout.setClickable(true);
                imageView.setVisibility(View.VISIBLE);
                versionLayout.setOnClickListener(view -> onVersionClick(view));
            } else {
                newTipText.setVisibility(View.GONE);
                versionLayout.setClickable(false);
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Assigned in refreshVersion, which calls refreshUpgradeTip only after setting them, so
     * refreshUpgradeTip relies on refreshVersion having run first.
     */
    TextView newTipText;
    View versionLayout;

    public void refreshVersion() {
        ImageView imageView;
        boolean isLocalApEnabled = CameraHub.getInstance().isLanSearchEnabled();
        TgLogger.debug(
                TAG,
                "isEnableLocalApConnect = " + isLocalApEnabled
        );
        newTipText = findViewById(R.id.newtip);
        versionLayout = findViewById(R.id.versionlayout);
        versionText = findViewById(R.id.versiontv);

        if (isLocalApEnabled) {
            // 本地直连时由版本字符串换算当前版本号
            if (!TextUtils.isEmpty(settingsInfo.version)) {
                // The converted value is written back into settingsInfo, so the displayed code and
                // the object handed to DeviceUpdateActivity agree.
                settingsInfo.current_version_code = StringUtils.hexToIp(settingsInfo.version);
            }
            versionText.setText(String.format(getString(R.string.hard_now_version), settingsInfo.current_version_code));
        } else {
            if (deviceItem != null) {
                versionText.setText(String.format(getString(R.string.hard_now_version), deviceItem.current_version_code));
            }
        }

        // Shared devices still show their version text, but get no upgrade tip and no click
        // handling.
        if (isShareDevice()) {
            return;
        }

        if (isLocalApEnabled) {
            imageView = findViewById(R.id.version_image);
            if (camera != null) {
                // The tip is updated only while the device is online; when it is offline, the
                // views keep their previous state but the listener below is still attached.
                if (CameraHub.getInstance().isLanSearchEnabled() && settingsInfo.online) {
                    newTipText.setVisibility(settingsInfo.hasDeviceUpdate ? View.VISIBLE : View.GONE);
                    versionLayout.setClickable(settingsInfo.hasDeviceUpdate);
                    imageView.setVisibility(settingsInfo.hasDeviceUpdate ? View.VISIBLE : View.GONE);
                }
                // Attached whether or not an update exists; onUpgradeClick checks hasDeviceUpdate
                // before opening anything.
                versionLayout.setOnClickListener(view -> onUpgradeClick(view));
            }
        } else {
            refreshUpgradeTip();
        }
    }

    public void deviceDetail() {
        // Asynchronous: updateModeView runs later with the fetched model bean.
        DeviceModelHelper.fetchModel(settingsInfo.deviceID, this::updateModeView);
    }
}
