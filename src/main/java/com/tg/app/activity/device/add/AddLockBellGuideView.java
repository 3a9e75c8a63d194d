/*
 * Offers the lock-bell preparation layout as a reusable FrameLayout rather than as a screen of its
 * own. Every constructor inflates the layout into this view and wires the controls. The next
 * button is disabled until the confirmation checkbox is ticked, and a click on it calls start() on
 * the listener given to setOnApResetFinishListener, so it does nothing when no listener was set.
 * Back and the help link act only when the view's context is an Activity: back finishes it, and
 * the link opens the network-config web page with it.
 */
package com.tg.app.activity.device.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import callbacks.Listener;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.helper.DeviceIntentHelper;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;

public class AddLockBellGuideView extends FrameLayout {

	private Listener apResetFinishListener;

	public AddLockBellGuideView(@NonNull Context context) {
		super(context);
		initView();
	}

	private void openNetworkConfigHelp(View view) {
		// A new random id is made on every click, so the settings lookup below uses a different
		// uuid each time.
		String uuid = String.format("and_%s", StringUtils.randomString(5));
		DeviceSettingsInfo deviceSettingsInfo = ObjectBoxUtil.getDeviceSettingsInfoBox().query().equal(DeviceSettingsInfo_.uuid, uuid).build().findFirst();
		Intent intent = new Intent();
		intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
		if (getContext() instanceof Activity) {
			CloudServiceLauncher.launchWebPage((Activity) getContext(), intent, "/webview/docs/door-lock-with-camera/how-to-enter-config-network-mode", "", 0);
		}
	}

	private void initView() {
		inflate(getContext(), R.layout.activity_add_lockbell, this);
		Button hearTipsButton = findViewById(R.id.hear_tips_button);
		DeviceIntentHelper.setButtonStateWithParent(hearTipsButton, false);
		hearTipsButton.setOnClickListener(this::onNextClick);
		findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
		findViewById(R.id.tv_preparation_before_add_description).setOnClickListener(this::openNetworkConfigHelp);

		CheckBox confirmCheckBox = findViewById(R.id.cb_message_filter_device_all);
		// Each change passes the new checked state to the same helper that set the button's
		// initial false state above.
		confirmCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> syncHearTipsButton(hearTipsButton, buttonView, isChecked));
	}

	private static void syncHearTipsButton(Button hearTipsButton, CompoundButton buttonView, boolean isChecked) {
		DeviceIntentHelper.setButtonStateWithParent(hearTipsButton, isChecked);
	}

	private void onNextClick(View view) {
		if (apResetFinishListener != null) {
			apResetFinishListener.start();
		}
	}

	private void onBackClick(View view) {
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}

	public AddLockBellGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AddLockBellGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Replaces any earlier listener; passing null makes the next button do nothing.
	 */
	public void setOnApResetFinishListener(Listener apResetFinishListener) {
		this.apResetFinishListener = apResetFinishListener;
	}
}
