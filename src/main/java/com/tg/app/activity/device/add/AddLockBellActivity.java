/*
 * Shows the preparation screen for adding a lock-bell device, then sends the user either to
 * Bluetooth device selection or to AP-mode Wi-Fi setup. onCreate makes an id of the form "and_"
 * plus five random characters and reads the "add_from_device" extra. Both are kept in fields that
 * the click handlers read later. The next button stays disabled until the confirmation checkbox is
 * ticked, and a text link opens a web help page about entering network-config mode.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.app.util.ObjectBoxUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;

public class AddLockBellActivity extends BaseActivity {

	private Button hearTipsButton;
	private String deviceUuid;
	private String addFromDevice;

	private void openNetworkConfigHelp(View view) {
		// Looks up stored settings by the generated id. findFirst returns null when no row has
		// that uuid, and whatever it returns is put into the intent as it is.
		DeviceSettingsInfo deviceSettingsInfo = ObjectBoxUtil.getDeviceSettingsInfoBox().query().equal(DeviceSettingsInfo_.uuid, deviceUuid).build().findFirst();
		Intent intent = new Intent();
		intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
		CloudServiceLauncher.launchWebPage(this, intent, "/webview/docs/door-lock-with-camera/how-to-enter-config-network-mode", "", 0);
	}

	private void onAddClick(View view) {
		// Only the exact value "add_from_device_bluetooth" picks the Bluetooth path, and that
		// screen gets no extras. The AP path passes the same generated id as both "uuid" and
		// "wifi_uuid".
		if (StringUtils.equalsSafe(addFromDevice, "add_from_device_bluetooth")) {
			startActivity(new Intent(this, SelectBluetoothDeviceActivity.class));
		} else {
			Intent intent = new Intent(this, ApSetWifiActivityEx.class);
			intent.putExtra("uuid", this.deviceUuid);
			intent.putExtra("wifi_uuid", this.deviceUuid);
			intent.putExtra("device_type", "lockbell");
			startActivity(intent);
		}
	}

	@Override
	protected void initView() {
		hearTipsButton = findViewById(R.id.hear_tips_button);
		DeviceIntentHelper.setButtonStateWithParent(hearTipsButton, false);
		hearTipsButton.setOnClickListener(this::onAddClick);
		findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
		findViewById(R.id.tv_preparation_before_add_description).setOnClickListener(this::openNetworkConfigHelp);
		CheckBox confirmCheckBox = findViewById(R.id.cb_message_filter_device_all);
		confirmCheckBox.setOnCheckedChangeListener(this::onFilterCheckedChanged);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_lockbell);
		hideActionBar();
		this.deviceUuid = String.format("and_%s", StringUtils.randomString(5));
		this.addFromDevice = getIntent().getStringExtra("add_from_device");
		initView();
	}

	private void onFilterCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		DeviceIntentHelper.setButtonStateWithParent(hearTipsButton, isChecked);
	}

	private void onBackClick(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean shouldSetStatusBarColor() {
		return true;
	}
}
