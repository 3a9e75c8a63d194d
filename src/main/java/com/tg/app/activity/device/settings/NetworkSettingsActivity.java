/*
 * Lets the user switch a camera between DHCP and a manual static address set and send that choice
 * to the camera. onCreate reads the device info and an optional current config from the intent,
 * finds the camera through CameraHub and registers as its listener, then initConfigState checks
 * the mode item and fills the five address fields. Any field edit or mode switch shows the toolbar
 * save button, and saving packs the mode and five addresses into command 1120. A reply on channel
 * 1 for that command copies the fields into mNetworkConfig on success, and goBack returns
 * mNetworkConfig to the caller under IP_NETWORK_CONFIG.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zaldefen.view.IPEditText;
import com.zaldefen.view.SettingItemView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.TgSdk;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.ByteUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.SMsgAVIoctrlIPCONFIGRespBean;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @des 设备网络设置
 */
public class NetworkSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener, IPEditText.IpChangeListener {
    /**
     * Extra key used both to read the incoming config in onCreate and to return the updated config
     * in goBack.
     */
    public final static String IP_NETWORK_CONFIG = "ip_network_config";
    private DeviceSettingsInfo mDeviceSettingsInfo;
    /**
     * Mode value meaning DHCP; setDhcpMode stores 0 for manual, and any value other than this one
     * is treated as manual.
     */
    private static final int DHCP_ON = 1;
    private SettingItemView mAutoConfigSiv;
    private SettingItemView mManualConfigSiv;
    /**
     * Starts as DHCP and stays so when no config is passed in; initConfigState otherwise copies
     * bDhcpEnabled into it.
     */
    private int mode = DHCP_ON;
    private IPEditText mIpInput;
    private IPEditText mDnsInput;
    private IPEditText mSpareDnsInput;
    private IPEditText mNetMaskInput;
    private IPEditText mGatewayInput;
    private Camera mCamera;

    /**
     * Config handed in by the caller, possibly null: then the fields stay unfilled and saves build
     * the payload with parseContentEx instead of parseContent. A successful save reply updates it
     * in place.
     */
    private SMsgAVIoctrlIPCONFIGRespBean mNetworkConfig;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void initView() {
        setupBackClick();
        modifyToolBar(R.string.txt_network_setting);
        initSaveButton();
        bindConfigItems();
        bindIpViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_network_settings);
        hideActionBar();
        mDeviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        mCamera = mDeviceSettingsInfo == null ? null : CameraHub.getInstance().findCamera(mDeviceSettingsInfo.uuid);
        if (mCamera != null) {
            mCamera.registerICameraListenerAndConnect(this);
        }
        mNetworkConfig = getIntent().getParcelableExtra(IP_NETWORK_CONFIG);
        initView();

        // Must follow initView, because it checks the mode items and fills the address views bound
        // there.
        initConfigState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCamera != null) {
            mCamera.unregisterICameraListener(this);
        }
    }

    @Override
    public void receiveIOCtrlData(int sessionChannel, byte[] data) {
        // On this channel the result is read from byte 3 of the payload; zero leads to
        // reloadDeviceSettings on the UI thread, which broadcasts mDeviceSettingsInfo.
        if (sessionChannel == 785) {
            int result = data[3];
            TgLogger.debug("TG#", "type" + sessionChannel + ", result = " + result);

            // Cancelled for any reply on this channel, whether it reports success or not.
            cancelTimeout();

            if (result == 0) {
                runOnUiThread(this::reloadDeviceSettings);
            } else {
                ThreadUtils.execute(NetworkSettingsActivity::onSaveFailed);
            }
        } else if (sessionChannel == 0x00000001) {
            // The payload starts with a little-endian command int at offset 0 and a result int at
            // offset 4; bytes 60 04 00 00 00 00 00 00 give command 1120 and result 0.
            int command = ByteUtils.bytesToIntLEAt(data, 0);
            int result = ByteUtils.bytesToIntLEAt(data, 4);

            if (command == 1120) {
                TgLogger.debugLegacy("TCI_CMD_SET_IPCONFIG_REQ");
                ToastUtils.showToastResOnUi(result == 0 ? R.string.alert_sound_custom_save_completed : R.string.alert_sound_custom_save_failed);
                if (result == 0) {
                    // Overwrites the stored config with the current field text, so the result
                    // intent in goBack carries what was saved; with no config nothing is kept.
                    if (mNetworkConfig != null) {
                        mNetworkConfig.bDhcpEnabled = mode;
                        mNetworkConfig.setIp(mIpInput.getIpText());
                        mNetworkConfig.setDns1(mDnsInput.getIpText());
                        mNetworkConfig.setDns2(mSpareDnsInput.getIpText());
                        mNetworkConfig.setGateway(mGatewayInput.getIpText());
                        mNetworkConfig.setNetmask(mNetMaskInput.getIpText());
                    }
                } else {
                    // saveIpConfig hid the button before sending, so showing it again lets the
                    // user retry and keeps onBackClick prompting.
                    runOnUiThread(() -> setSaveButtonVisible(true));
                }
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int connectStatus) {
        TgLogger.debug("TG#", "===mDeviceSettingsInfo.deviceStatus = " + connectStatus);
        // Only the disconnected state is acted on; other states are logged and ignored.
        if (connectStatus == Camera.CONNECTION_STATE_DISCONNECTED) {
            ThreadUtils.execute(NetworkSettingsActivity::onDisconnected);
        }
    }

    private static void onDisconnected() {

    }

    @Override
    protected void resetState() {

    }

    /**
     * Called by each of the five address views registered in bindIpViews, so any edit counts as an
     * unsaved change.
     */
    @Override
    public void onIpChanged() {
        setSaveButtonVisible(true);
    }

    private void setupBackClick() {
        setClickBack(this::onBackClick);
    }

    private void onSaveClick(View view) {
        saveIpConfig();
    }

    private void reloadDeviceSettings() {
        broadcastSettings(mDeviceSettingsInfo);
    }

    private static void onSaveFailed() {

    }

    /**
     * Leaves right after sending without waiting for the reply, so the result carries
     * mNetworkConfig as it is before any reply updates it.
     */
    private void onSaveConfirm(View view) {
        saveIpConfig();
        goBack();
    }

    private void onCancelSave(View view) {
        goBack();
    }

    private void goBack() {
        // Removing the base class timeout task keeps it from running after the activity finishes.
        handler.removeCallbacks(timeoutTask);

        Intent resultIntent = new Intent();
        resultIntent.putExtra(IP_NETWORK_CONFIG, mNetworkConfig);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void saveIpConfig() {
        // Returns with only a toast when the camera is offline; the save button stays visible and
        // nothing is sent.
        final boolean connected = TgSdk.getInstance().isCameraOnline(mCamera);
        if (!connected) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            return;
        }

        List<String> list = getIpValues();

        // In manual mode all five fields must be filled; getIpValues returns an empty list if any
        // is empty. DHCP needs no fixed address, so there the missing ones are sent empty.
        if (mode != DHCP_ON) {
            if (list.size() == 0) {
                ToastUtils.showToastResOnUi(R.string.txt_ip_invalid_save_failed);
                return;
            }
        } else if (list.size() == 0) {
            list = Arrays.asList("", "", "", "", "");
        }

        // Hidden before sending; only a failed reply on channel 1 shows it again.
        setSaveButtonVisible(false);

        // The five values go in getIpValues order: ip, netmask, gateway, dns1, dns2.
        if (mNetworkConfig != null) {
            mCamera.sendIOCtrl(1120, mNetworkConfig.parseContent(mode,
                    list.get(0), list.get(1), list.get(2), list.get(3), list.get(4)));
        } else {
            mCamera.sendIOCtrl(1120, SMsgAVIoctrlIPCONFIGRespBean.parseContentEx(mode,
                    list.get(0), list.get(1), list.get(2), list.get(3), list.get(4)));
        }
    }

    /**
     * Leaves directly when nothing is unsaved, the camera is offline, or manual mode has an empty
     * field; otherwise asks whether to save or discard.
     */
    private void onBackClick(View view) {
        List<String> list = getIpValues();

        if (!showSaveButton || !TgSdk.getInstance().isCameraOnline(mCamera)
                || (list.size() == 0 && DHCP_ON != mode)) {
            goBack();
            return;
        }

        PermissionDialogs.showColoredDialog(this, getString(R.string.txt_config_save), null, getString(R.string.saved),
                getString(R.string.txt_cannel_save), this::onSaveConfirm, this::onCancelSave, ResourceUtil.getResources().getColor(R.color.drive_btn_record_selected));

    }

    /**
     * Also serves as the unsaved-changes flag read by onBackClick, so it must stay in step with
     * the button's visibility.
     */
    private boolean showSaveButton = false;

    private void setSaveButtonVisible(boolean visible) {
        showSaveButton = visible;
        findViewById(R.id.text_toolbar_right2).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initSaveButton() {
        TextView tvSave = findViewById(R.id.text_toolbar_right2);
        tvSave.setText(R.string.saved);
        tvSave.setTextColor(Color.parseColor("#3BBEFF"));
        tvSave.setOnClickListener(this::onSaveClick);
    }

    private void onAutoConfigClick(View view) {
        // Clicking the item that is already checked does nothing, so it does not raise the
        // unsaved-changes flag.
        if (!mAutoConfigSiv.isChecked()) {
            setDhcpMode(true);
        }
    }

    private void onManualConfigClick(View view) {
        if (!mManualConfigSiv.isChecked()) {
            setDhcpMode(false);
        }
    }

    private void setDhcpMode(boolean isDhcp) {
        mAutoConfigSiv.setCheck(isDhcp);
        mManualConfigSiv.setCheck(!isDhcp);
        mode = isDhcp ? DHCP_ON : 0;
        // The address block is shown only in manual mode.
        findViewById(R.id.settings_network_info).setVisibility(isDhcp ? View.GONE : View.VISIBLE);
        setSaveButtonVisible(true);
    }

    private void bindIpViews() {
        mIpInput = findViewById(R.id.settings_ip);
        mDnsInput = findViewById(R.id.settings_nds);
        mSpareDnsInput = findViewById(R.id.settings_spare_nds);
        mNetMaskInput = findViewById(R.id.settings_subnet_mask);
        mGatewayInput = findViewById(R.id.settings_gateway);
        mIpInput.setIpEditTextWatcher(this);
        mDnsInput.setIpEditTextWatcher(this);
        mSpareDnsInput.setIpEditTextWatcher(this);
        mNetMaskInput.setIpEditTextWatcher(this);
        mGatewayInput.setIpEditTextWatcher(this);
    }

    private void bindConfigItems() {
        mAutoConfigSiv = findViewById(R.id.tv_auto_config);
        mManualConfigSiv = findViewById(R.id.tv_manu_config);
        mAutoConfigSiv.setOnClickListener(this::onAutoConfigClick);
        mManualConfigSiv.setOnClickListener(this::onManualConfigClick);
    }

    private void enableIpFocus() {
        mIpInput.setFocusValid(true);
        mDnsInput.setFocusValid(true);
        mSpareDnsInput.setFocusValid(true);
        mNetMaskInput.setFocusValid(true);
        mGatewayInput.setFocusValid(true);
    }

    private void initConfigState() {
        // Without a config the auto item is checked, which matches mode's default of DHCP.
        if (mNetworkConfig != null) {
            mode = mNetworkConfig.bDhcpEnabled;
            mAutoConfigSiv.setCheck(mode == DHCP_ON);
            mManualConfigSiv.setCheck(mode != DHCP_ON);
        } else {
            mAutoConfigSiv.setCheck(true);
            mManualConfigSiv.setCheck(false);
        }

        // Focus is off on all five fields while fillIpFields writes them and is switched back on
        // 100 ms later by enableIpFocus.
        mIpInput.setFocusValid(false);
        mDnsInput.setFocusValid(false);
        mSpareDnsInput.setFocusValid(false);
        mNetMaskInput.setFocusValid(false);
        mGatewayInput.setFocusValid(false);

        if (mode == DHCP_ON) {
            findViewById(R.id.settings_network_info).setVisibility(View.GONE);
        } else {
            findViewById(R.id.settings_network_info).setVisibility(View.VISIBLE);
        }
        fillIpFields();
        ThreadUtils.runOnUiThreadDelayed(this::enableIpFocus, 100);
    }

    private void fillIpFields() {
        // Each stored address is turned into text with new String; with no config the fields keep
        // their layout content.
        if (mNetworkConfig != null) {
            mIpInput.setIpText(new String(mNetworkConfig.ip));
            mNetMaskInput.setIpText(new String(mNetworkConfig.netmask));
            mDnsInput.setIpText(new String(mNetworkConfig.dns1));
            mSpareDnsInput.setIpText(new String(mNetworkConfig.dns2));
            mGatewayInput.setIpText(new String(mNetworkConfig.gateway));
        }
    }

    /**
     * Returns ip, netmask, gateway, dns1, dns2 only when all five are non-empty, else an empty
     * list. In DHCP mode with a config the stored values are used instead of the hidden fields.
     * For example, manual mode with an empty gateway gives an empty list, and saveIpConfig then
     * shows txt_ip_invalid_save_failed.
     */
    private List<String> getIpValues() {
        String ip, netMask, gateway, dns, spareDns;
        List<String> list = new ArrayList<>();
        if (DHCP_ON == mode && mNetworkConfig != null) {
            ip = new String(mNetworkConfig.ip);
            netMask = new String(mNetworkConfig.netmask);
            gateway = new String(mNetworkConfig.gateway);
            dns = new String(mNetworkConfig.dns1);
            spareDns = new String(mNetworkConfig.dns2);

        } else {
            ip = mIpInput.getIpText();
            netMask = mNetMaskInput.getIpText();
            gateway = mGatewayInput.getIpText();
            dns = mDnsInput.getIpText();
            spareDns = mSpareDnsInput.getIpText();
        }
        if (!StringUtils.isEmpty(ip) && !StringUtils.isEmpty(netMask) && !StringUtils.isEmpty(gateway)
                && !StringUtils.isEmpty(dns) && !StringUtils.isEmpty(spareDns)) {
            list.add(ip);
            list.add(netMask);
            list.add(gateway);
            list.add(dns);
            list.add(spareDns);
        }
        return list;
    }
}
