/*
 * Builds a picture settings menu whose rows appear according to the device's feature record,
 * whether the camera is shared, the device type and the watermark data the camera reports. On
 * start, getIntentData reads the extras, finds or creates the camera and connects. Once the camera
 * is connected, the OSD configuration is requested. The raw reply is parsed field by field into a
 * bean that is persisted and decides the watermark row. Row clicks open sub-screens with their own
 * request codes. The watermark screen can hand back an edited configuration through
 * onActivityResult, and a settings broadcast replaces the settings record and refreshes the
 * rotation text.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.module.device.feature.DeviceFeature_;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.activity.device.DeviceSettingHelper;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceFeatureUtils;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.GetOsdRespBean;
import com.tg.data.http.entity.GetOsdRespBean_;
import com.tg.data.http.entity.OsdItem;
import com.tg.data.http.entity.OsdItem_;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;

import java.util.List;

/**
 * Picture settings screen covering rotation, watermark (OSD), channel exchange and data entry. The
 * OSD configuration is requested with requestOsdConfig, arrives on channel 887, and is then
 * persisted.
 */
public class PictureSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    private static final String TAG = "PictureSettingsActivity";

    private SettingItemTextView networkServiceItem;
    private SettingItemTextView dataEntryItem;
    private SettingItemTextView rotateItem;
    private SettingItemTextView exchangeItem;

    private DeviceSettingsInfo deviceSettings;
    private DeviceItem deviceItem;
    private GetOsdRespBean osdConfig;
    private DeviceFeature deviceFeature;
    private Camera camera;
    private DeviceSettingHelper.SettingReceiver receiver;

    /**
     * The camera is first looked up by the settings uuid. connectCamera may then replace it by the
     * device item's uuid, and creates one if the hub has none.
     */
    private void getIntentData() {
        deviceSettings = getIntent().getParcelableExtra("settings_ext_device_info");
        if (deviceSettings != null) {
            camera = CameraHub.getInstance().findCamera(deviceSettings.uuid);
        } else {
            camera = null;
        }
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        Box<DeviceFeature> box = DeviceFeatureObjectBox.getDeviceFeature();
        if (box != null && deviceSettings != null) {
            deviceFeature = box.query().equal(DeviceFeature_.uuid, deviceSettings.uuid).build().findFirst();
        }
        connectCamera();
    }

    /**
     * A missing feature record hides rotation. An empty rotateVideo counts as supported, and only
     * the exact value "no" turns it off.
     */
    private boolean hasRotate() {
        if (deviceFeature == null) {
            return false;
        }
        if (StringUtils.isEmpty(deviceFeature.rotateVideo)) {
            return true;
        }
        return !StringUtils.equalsSafe("no", deviceFeature.rotateVideo);
    }

    /**
     * open is -1 unless the parse found a visible text item, so the row reads "open" only in that
     * case. When osdConfig is null, showWatermark is false and the content is left as it was.
     */
    private void showWaterMarkSetting() {
        boolean show = showWatermark();
        if (show) {
            networkServiceItem.setContent(osdConfig.open != -1 ? R.string.txt_open_water_mark : R.string.txt_close_water_mark);
        }
        findViewById(R.id.rl_settings_network_service).setVisibility(show ? View.VISIBLE : View.GONE);
        DeviceSettingHelper.updateLayoutVisibility(findViewById(R.id.settings_base), 1);
    }

    /**
     * Returns false without a configuration. Otherwise the result depends on the encoding and the
     * language: for example, encoding 2 with "zh-cn" gives true, "fr" gives false, and encoding 1
     * is shown for any language.
     */
    private boolean showWatermark() {
        if (osdConfig == null) {
            return false;
        }
        // the watermark is only offered when the device encoding fits the app language
        switch (osdConfig.eCharEncoding) {
            case 0:
                String language = LocaleUtil.getLanguage(getBaseContext());
                TgLogger.debugLegacy("languagexxx ===== " + language);
                if (StringUtils.isEmpty(language)) {
                    return false;
                }
                return language.startsWith("en");
            case 1:
                return true;
            case 2:
            case 3:
                String language2 = LocaleUtil.getLanguage(getBaseContext());
                TgLogger.debugLegacy("language ===== " + language2);
                if (StringUtils.isEmpty(language2)) {
                    return false;
                }
                return language2.equalsIgnoreCase("zh-cn") || language2.startsWith("en");
            default:
                return false;
        }
    }

    /**
     * Only video modes 0 and 3 have labels; any other mode passes resource id 0 to setContent.
     */
    private void updateRotateText() {
        final int resId;
        switch (deviceSettings.videoMode) {
            case 0:
                resId = R.string.forward_direction;
                break;
            case 3:
                resId = R.string.opposite_direction;
                break;
            default:
                resId = 0;
        }
        rotateItem.setContent(resId);
    }

    private void updateRotateVisibility() {
        // Rotation is hidden for shared cameras, car devices and devices whose feature record
        // rules it out.
        if (!isCameraShared() && !DeviceHelper.isCarDevice(deviceItem) && hasRotate()) {
            rotateItem.setVisibility(View.VISIBLE);
        } else {
            rotateItem.setVisibility(View.GONE);
        }

        // The channel-exchange row depends only on the device feature record.
        exchangeItem.setVisibility(DeviceFeatureUtils.isMultiChannel(deviceFeature) ? View.VISIBLE : View.GONE);
    }

    private void onDataEntryClick(View view) {
        Intent intent = new Intent();
        DeviceSettingHelper.doJump(intent, PictureSettingsActivity.this, 301, deviceSettings, deviceItem, dataEntryItem.getName());
        AnalyticsUtil.trackClick("device_settings", "rotate");
    }

    private void connectCamera() {
        // When a device item is present its uuid takes precedence, and a basic camera is created
        // if the hub has none.
        if (deviceItem != null) {
            camera = CameraHub.getInstance().findCamera(deviceItem.uuid);
            if (camera == null) {
                camera = CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(deviceItem));
            }
        }
        if (camera != null) {
            camera.registerICameraListener(this);
        }
        // Shared cameras, and any camera with no network, are neither connected nor queried. A
        // connected camera is asked for the OSD configuration straight away; otherwise the request
        // waits for receiveUpdateConnectStates.
        if (camera != null && NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication()) && !camera.isShared) {
            if (!camera.isConnected()) {
                camera.connect();
            } else {
                if (camera != null) {
                    CameraCommandHelper.requestOsdConfig(camera);
                }
            }
        }
    }

    private void onNetworkServiceClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("osd_config_data", osdConfig);
        // Passes the current configuration, possibly null, under request code 32; onActivityResult
        // reads the edited one back under the same key.
        DeviceSettingHelper.doJump(intent, PictureSettingsActivity.this, 32, deviceSettings, deviceItem, networkServiceItem.getName());
        AnalyticsUtil.trackClick("device_settings", "rotate");
    }

    private void bindClickListeners() {
        rotateItem.setOnClickListener(v -> onRotateClick(v));
        networkServiceItem.setOnClickListener(v -> onNetworkServiceClick(v));
        dataEntryItem.setOnClickListener(v -> onDataEntryClick(v));
        exchangeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                DeviceSettingHelper.doJump(intent, PictureSettingsActivity.this, 318, deviceSettings, deviceItem, exchangeItem.getName());
                AnalyticsUtil.trackClick("device_settings", "rotate");
            }
        });
    }


    /**
     * The uuid is taken from the settings first, then the feature record, then the device item; if
     * all three are null it stays unset.
     */
    private void syncOsdUuid() {
        if (deviceSettings != null) {
            osdConfig.setUuid(deviceSettings.uuid);
        } else if (deviceFeature != null) {
            osdConfig.setUuid(deviceFeature.uuid);
        } else if (deviceItem != null) {
            osdConfig.setUuid(deviceItem.uuid);
        }
    }

    private void refreshRotateIfLoaded() {
        if (deviceSettings != null) {
            updateRotateText();
        }
    }


    private void clearDataEntryPref() {
        if (deviceSettings != null) {
            PreferenceUtils.getBoolean(this, "pre_settings_picture_uuid_" + deviceSettings.uuid);
        }
        dataEntryItem.setContent("");
    }

    private void onRotateClick(View view) {
        DeviceSettingHelper.jumpToSettingWithTitle(PictureSettingsActivity.this, 5, deviceSettings, deviceItem, rotateItem.getName());
        AnalyticsUtil.trackClick("device_settings", "rotate");
    }

    private void loadOsdConfig() {
        Box<GetOsdRespBean> getOsdBox = ObjectBoxUtil.getOsdRespBeanBox();
        if (getOsdBox != null) {
            osdConfig = getOsdBox.query().equal(GetOsdRespBean_.uuid, deviceSettings.uuid).build().findFirst();
        }
        if (osdConfig == null) {
            return;
        }
        Box<OsdItem> osdItemBox = ObjectBoxUtil.getOsdItemBox();
        if (osdItemBox == null) {
            return;
        }
        if (osdConfig.nItems > 0) {
            List<OsdItem> osdItems = osdItemBox.query().equal(OsdItem_.uuid, deviceSettings.uuid).build().find();
            if (osdItems.size() > 0) {
                osdConfig.nItems = osdItems.size();
                osdConfig.items.clear();
                osdConfig.items.addAll(osdItems);
            }
        }
        for (OsdItem customItem : osdConfig.items) {
            customItem.data = StringUtils.encodeToBytes(customItem.text, osdConfig.eCharEncoding);
        }
    }

    private void parseOsdConfig(byte[] msgData) {
        // A reply shorter than the 16-byte header is ignored and the previous configuration is
        // kept.
        if (msgData == null || msgData.length < 16) {
            return;
        }
        // A fresh bean is built for each reply, so items from earlier replies do not pile up.
        osdConfig = new GetOsdRespBean();
        syncOsdUuid();
        int index = 0;
        osdConfig.fSupportedTypes = ByteUtils.bytesToIntLEAt(msgData, index);
        index += 4;
        osdConfig.eCharEncoding = ByteUtils.bytesToShort(msgData, index);
        index += 2;
        osdConfig.nMaxTextLength = ByteUtils.bytesToShort(msgData, index);
        index += 2;
        // A reported maximum text length of 0 is replaced by 32.
        if (osdConfig.nMaxTextLength == 0) {
            osdConfig.nMaxTextLength = 32;
        }
        osdConfig.nMaxOsdItems = ByteUtils.bytesToIntLEAt(msgData, index);
        index += 4;
        osdConfig.nItems = ByteUtils.bytesToIntLEAt(msgData, index);
        index += 4;
        // Both stay -1 when no item of type 1 is parsed.
        osdConfig.open = -1;
        osdConfig.txtIndex = -1;
        for (int i = 0; i < osdConfig.nItems; i++) {
            // Each item has a fixed 20-byte head: 2 bytes id, 2 bytes flags, 4 bytes type, 8 bytes
            // position and 4 bytes length. Parsing stops at the first item whose head does not
            // fit.
            if (index < 0 || msgData.length - index < 20) {
                break;
            }
            OsdItem osdItem = new OsdItem();
            osdItem.setUuid(osdConfig.getUuid());
            osdItem.itemId = ByteUtils.bytesToShort(msgData, index);
            index += 2;
            TgLogger.debugLegacy("osdItem.id = " + (int) osdItem.itemId);
            osdItem.flags = ByteUtils.bytesToShort(msgData, index);
            index += 2;
            osdItem.type = ByteUtils.bytesToIntLEAt(msgData, index);
            index += 4;
            // With flags 1, the 8 position bytes hold x, y, one alignment byte and 3 reserved
            // bytes. Otherwise one int is read as pos and all 8 bytes are skipped.
            if (osdItem.flags == 1) {
                osdItem.x = ByteUtils.bytesToShort(msgData, index);
                index += 2;
                osdItem.y = ByteUtils.bytesToShort(msgData, index);
                index += 2;
                osdItem.alignment = msgData[index];
                index++;
                System.arraycopy(msgData, index, osdItem.reserved, 0, 3);
                index += 3;
            } else {
                osdItem.pos = ByteUtils.bytesToIntLEAt(msgData, index);
                index += 8;
            }
            osdItem.len = ByteUtils.bytesToIntLEAt(msgData, index);
            // open ends up as the index of the last type-1 item whose flags are neither 2 nor 4.
            // showWaterMarkSetting treats that as the watermark being on.
            if (osdItem.type == 1 && osdItem.flags != 2 && osdItem.flags != 4) {
                osdConfig.open = i;
            }
            index += 4;
            // The length must not be negative and must fit in the remaining bytes; if not, data
            // stays null.
            boolean lengthInRange = osdItem.len >= 0 && osdItem.len <= msgData.length - index;
            if (osdItem.len > 0) {
                if (lengthInRange) {
                    osdItem.data = new byte[osdItem.len];
                    System.arraycopy(msgData, index, osdItem.data, 0, osdItem.len);
                    osdItem.text = StringUtils.decodeBytes(osdItem.data, osdConfig.eCharEncoding);
                }
            }
            // txtIndex follows the last type-1 item, but the bean's text is taken from the first
            // type-1 item with data, because later ones are skipped once text is set.
            if (osdItem.type == 1) {
                osdConfig.txtIndex = i;
                if (osdItem.len > 0 && osdItem.data != null && StringUtils.isEmpty(osdConfig.text)) {
                    osdConfig.text = StringUtils.decodeBytes(osdItem.data, osdConfig.eCharEncoding);
                    TgLogger.debugLegacy(" === code = " + StringUtils.detectCharset(osdItem.data) + ", mGetOsdRespBean.eCharEncoding = " + osdConfig.eCharEncoding);
                }
            }
            TgLogger.debugLegacy("mGetOsdRespBean.eCharEncoding = " + osdConfig.eCharEncoding + ",data === " + osdConfig.text + ", osdItem.type = " + osdItem.type);
            // An item whose length does not fit is still kept, but the next item's offset is
            // unknown, so parsing stops.
            if (!lengthInRange) {
                osdConfig.items.add(osdItem);
                break;
            }
            // item data is padded to a multiple of 4 bytes
            int dataLen = osdItem.len;
            // For example, a length of 5 advances 8 bytes, 8 stays 8 and 0 advances nothing.
            if (dataLen % 4 != 0) {
                dataLen = (dataLen / 4) * 4 + 4;
            }
            index += dataLen;
            osdConfig.items.add(osdItem);
        }
        // Saved after every parse that passed the header check, even with no items.
        saveOsdConfig();
    }

    @Override
    protected void initView() {
        initBackButton();
        networkServiceItem = findViewById(R.id.rl_settings_network_service);
        dataEntryItem = findViewById(R.id.rl_settings_change_data_entry);
        rotateItem = findViewById(R.id.rl_settings_rotate);
        exchangeItem = findViewById(R.id.rl_settings_exchange);
        // Relies on getIntentData having already set deviceFeature, deviceItem and camera.
        updateRotateVisibility();
        bindClickListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TgLogger.infoWithProcess(TAG, "onActivityResult");
        // Only a successful result with data is handled. When no configuration comes back, the
        // current one is kept but the rows are still refreshed.
        if (resultCode == Activity.RESULT_OK && data != null) {
            GetOsdRespBean returnedConfig = data.getParcelableExtra("osd_config_data");
            if (returnedConfig != null) {
                osdConfig = returnedConfig;
            }
            showWaterMarkSetting();
            DeviceSettingHelper.updateLayoutVisibility(findViewById(R.id.settings_base), 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture_settings);
        hideActionBar();
        // Must run before initView, whose visibility checks read the fields set here.
        getIntentData();
        initView();
        refreshRotateIfLoaded();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
        }
        // Runs on every resume so that changes made in sub-screens show up on return.
        refreshRotateIfLoaded();
        clearDataEntryPref();
        showWaterMarkSetting();
        DeviceSettingHelper.updateLayoutVisibility(findViewById(R.id.settings_base), 1);
    }

    @Override
    public void receiveIOCtrlData(int sessionChannel, byte[] msgData) {
        if (sessionChannel == 887) {
            // Parsing and the view update both run on the UI thread.
            ThreadUtils.runOnUiThread(() -> {
                parseOsdConfig(msgData);
                showWaterMarkSetting();
            });
        } else if (sessionChannel == 1) {
            // The command id is at offset 0 and the result at offset 4; only command 1120 is
            // reported, and a result of 0 shows the success toast.
            int commandId = ByteUtils.bytesToIntLEAt(msgData, 0);
            int commandResult = ByteUtils.bytesToIntLEAt(msgData, 4);
            if (commandId == 1120) {
                TgLogger.debugLegacy("TCI_CMD_SET_IPCONFIG_REQ");
                ToastUtils.showToastResOnUi(commandResult == 0 ? R.string.alert_sound_custom_save_completed : R.string.alert_sound_custom_save_failed);
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        // Without a network, connection changes are ignored.
        if (NetworkUtils.isNetworkAvailable(AppContextHolder.getApplication())) {
            if (state == Camera.CONNECTION_STATE_CONNECTED) {
                if (camera != null) {
                    CameraCommandHelper.requestOsdConfig(camera);
                }
            } else if (state == Camera.CONNECTION_STATE_DISCONNECTED || state == Camera.CONNECTION_STATE_CONNECT_FAILED) {
                if (deviceSettings != null && deviceItem != null) {
                    // When the connection drops or fails, the device item's is_open value becomes
                    // the settings' device status.
                    deviceSettings.deviceStatus = deviceItem.is_open;
                }
            }
        }
    }

    private void registerReceiver() {
        receiver = DeviceSettingHelper.registerSettingReceiver(this, (context, intent) -> {
            if ("Intent_action_device_settings".equals(intent.getAction())) {
                DeviceSettingsInfo info = intent.getParcelableExtra("settings_ext_device_info");
                if (info != null) {
                    // The id is copied over so the saved record replaces the stored one.
                    info.id = deviceSettings.id;
                    deviceSettings = info;
                    DeviceSettingHelper.saveDeviceSettings(null, info);
                    // The rotation label reflects the new video mode right away.
                    updateRotateText();
                }
            }
        });
    }

    @Override
    protected void resetState() {

    }

    private boolean isCameraShared() {
        return camera != null && camera.isShared;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void saveOsdConfig() {
        // Writes the whole bean through ObjectBoxUtil, so it can be found again by uuid.
        ObjectBoxUtil.updateOsdRespBean(osdConfig);
    }
}
