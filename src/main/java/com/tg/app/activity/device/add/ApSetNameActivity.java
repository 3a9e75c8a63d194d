/*
 * Final step of adding a device: the user types a name or picks one from a server-supplied list,
 * and it is submitted to the device-name service. onCreate reads the device details from intent
 * extras, fetches the device type, then loads the name list, and it also reports the device's
 * local time zone. A failed list load reconnects Wi-Fi and tries again. The submit result comes
 * back as a MSG_SET_NAME message, which marks the stored add-device info. It then either sends
 * uuid and name to the SDK host and finishes, or goes to the lock-bell password, tip dialog or
 * device list screen.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSONObject;
import com.appbase.custom.base.SettingData;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.brirolin.module.core.wifi.scan.BizWiFiUtil;
import com.brirolin.module.core.wifi.scan.WifiToolkit;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.info.DeviceInfoFactory;
import com.tg.app.R;
import com.tg.app.TgSdkManager;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.binding.DeviceTypeQueryHelper;
import com.tg.app.adapter.SetNameAdapter;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.ChangeDeviceNameBean;
import com.tg.login.activity.LockBellSetPasswordActivity;
import com.tg.network.http.DeviceTimeReporter;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adddevice.AddDeviceInfo;
import adddevice.AddDeviceStore;
import tg.http.biz.BizApiProvider;

/**
 * 设置设备名称界面
 */
public class ApSetNameActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "ApSetNameActivityTAG";

	private Button finishButton;
	private EditText nameInput;
	private final ArrayList<SettingData> nameItems = new ArrayList<>();
	private SetNameAdapter nameAdapter;
	/**
	 * Stays 0 when the intent carries no device_id, and is sent to the server as the string "0".
	 */
	private long deviceId = 0;
	private int authStatus;
	private String deviceIccid;
	private String deviceUuid;
	// iccid是否空 0非空 1空
	private int simNotice = 1;
	private ListView nameList;
	/**
	 * The name last picked from the list; onTextChanged compares it with the field to tell whether
	 * the user has edited the text.
	 */
	private String selectedName;
	private String deviceType;
	private static final int MSG_SET_NAME = 0;

	/**
	 * arg1 is 1 for success and 0 for failure. The flow carries on even after failure, with an
	 * empty name.
	 */
	private final Handler handler = new Handler(msg -> {
		switch (msg.what) {
			case MSG_SET_NAME: {
				int result = msg.arg1;
				String deviceName = nameInput.getText().toString().trim();
				if (result == 1) {
					ToastUtils.showToastResOnUi(R.string.setting_success);
				} else {
					ToastUtils.showToastResOnUi(R.string.setting_fail);
					deviceName = "";
				}

				AddDeviceInfo info = AddDeviceStore.getInstance().getDeviceInfo();
				if (info != null) {
					info.updateTime = System.currentTimeMillis();
					AddDeviceStore.getInstance().saveDeviceInfo(info);
					info.finished = true;
					AddDeviceStore.getInstance().persist();
				}
				TgLogger.infoWithProcess(TAG, "SET_NAME_SUCCESS :");
				boolean isThirdApp = TgSdkManager.getInstance().isReady();
				TgLogger.infoWithProcess(TAG, "handleMessage: isThirdApp = "+isThirdApp);
				if (isThirdApp) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("uuid", getIntent().getStringExtra("device_uuid"));
						jsonObject.put("name", deviceName);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String param = jsonObject.toJSONString();
					TgLogger.infoWithProcess(TAG,"param = "+param);
					TgSdkManager.getInstance().sendMessage(1,param);
					finish();
				} else {
					gotoNextPage();
				}


				break;
			}
		}

		// Returning false lets the Handler's own handleMessage run as well, which does nothing
		// here.
		return false;
	});

	/**
	 * An empty uuid means neither the type query nor the name list runs. Every outcome loads the
	 * name list, and only success replaces the deviceType from the intent.
	 */
	private void fetchDeviceType() {
		if (!StringUtils.isEmpty(deviceUuid)) {

			DeviceTypeQueryHelper.newInstance()
					.queryDeviceType(deviceUuid, new DeviceTypeQueryHelper.DeviceTypeCallback() {
						@Override
						public void onSuccess(@NonNull DeviceTypeBean deviceTypeBean) {
							deviceType = deviceTypeBean.getDevice_type();
							loadNameList();
						}

						@Override
						public void onError(int errorCode, String msg) {
							loadNameList();
						}

						@Override
						public void onBadRequest() {
							loadNameList();
						}
					});
		}
	}

	/**
	 * 重新连接当前WiFi后再次获取设备类型
	 */
	@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
	private void retryFetchType() {

		BizWiFiUtil.reconnectCurrentWifi();

		// Waits 1 s after reconnecting before querying again. A later onOtherError repeats this
		// cycle until a login error or success, or until this screen is finishing or destroyed.
		ThreadUtils.runOnUiThreadDelayed(this::fetchDeviceType, 1000);

	}

	/**
	 * Passes the login and bind extras this screen received on to the password screen.
	 */
	private void gotoLockBellPassword() {
		Intent intent = new Intent(this, LockBellSetPasswordActivity.class);
		intent.putExtra("wifi_uuid", deviceUuid);
		intent.putExtra("start_type", "lock_bell_add_device_password");
		intent.putExtra("pre_user_password", getIntent().getStringExtra("pre_user_password"));
		intent.putExtra("start_bind_info",getIntent().getStringExtra("start_bind_info"));
		intent.putExtra("isModifyPassword",getIntent().getIntExtra("isModifyPassword",0));
		startActivity(intent);
	}

	/**
	 * Does nothing in LAN search mode or when the trimmed name is blank. Every outcome goes
	 * through the handler, so the follow-up runs on the main looper whatever thread the observer
	 * is called on.
	 */
	private void submitName() {

		if (CameraHub.getInstance().isLanSearchEnabled()) {
			return;
		}

		String deviceName = nameInput.getText().toString().trim();
		if (TextUtils.isEmpty(deviceName)) {
			return;
		}
		DeviceInfoFactory.getDeviceNameService().modifyName(String.valueOf(deviceId), deviceName)
				.subscribe(new Observer<RxResponse<ChangeDeviceNameBean>>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(RxResponse<ChangeDeviceNameBean> response) {
						if (response != null && response.isSuccess) {
							handler.sendMessage(handler.obtainMessage(MSG_SET_NAME, 1, 0));
						} else {
							// arg2 carries the server error code, or 0 when there is no response;
							// the handler reads only arg1.
							handler.sendMessage(handler.obtainMessage(MSG_SET_NAME, 0,
									response != null ? response.errorCode : 0));
						}
					}

					@Override
					public void onError(Throwable e) {
						handler.sendMessage(handler.obtainMessage(MSG_SET_NAME, 0, 0));
					}

					@Override
					public void onComplete() {

					}
				});
	}

	// 初始化view
	@Override
	protected void initView() {
		nameList = findViewById(R.id.device_ap_add_name_list);
		nameList.setVisibility(View.GONE);
		nameInput = findViewById(R.id.device_ap_add_set_device_name);
		finishButton = findViewById(R.id.btn_add_finish);
		finishButton.setOnClickListener(this);
		// The 0.4 alpha only dims the button; it stays clickable, and submitName ignores an empty
		// name.
		finishButton.setAlpha(0.4f);
		nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					finishButton.setAlpha(0.4f);
				} else {
                    finishButton.setAlpha(1f);
				}
				// Any text that differs from the picked name clears the list selection, since
				// index -1 matches no item.
				if (!TextUtils.equals(selectedName, s)) {
					selectNameItem(-1);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_finish) {
			submitName();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_ap_set_name);
		hideActionBar();
		initView();

		// Missing extras fall back to 0 for the ids and 1 for simNotice; the strings stay null.
		this.deviceId = getIntent().getLongExtra("device_id", 0);
		this.authStatus = getIntent().getIntExtra("authStatus", 0);
		this.deviceIccid = getIntent().getStringExtra("device_iccid");
		this.simNotice = getIntent().getIntExtra("sim_NOTICE", 1);
		this.deviceUuid = getIntent().getStringExtra("device_uuid");
		this.deviceType = getIntent().getStringExtra("device_type");
		nameAdapter = new SetNameAdapter(nameItems, this);
		nameList.setAdapter(nameAdapter);
		nameList.setOnItemClickListener(this::onNameItemClick);
		fetchDeviceType();
		reportDeviceAdd();
	}

	/**
	 * setText first fires onTextChanged while selectedName still holds the old value, which clears
	 * the selection; selectNameItem(position) then selects the new item. If the same name is
	 * picked twice, the clear step is skipped.
	 */
	private void onNameItemClick(AdapterView parent, View view, int position, long id) {
		// 设置输入框内容
		String name = nameItems.get(position).getName();
		nameInput.setText(name);
		if (!StringUtils.isEmpty(name)) {
			// Moves the cursor to the end of the inserted name.
			nameInput.setSelection(name.length());
		}
		selectNameItem(position);
	}

	/**
	 * 屏蔽返回键
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * 设置nameItems的选中状态
	 */
	public void selectNameItem(int index) {
		// Any index that matches no item, such as -1, clears every flag but leaves selectedName
		// unchanged.
		for (int i = 0; i < nameItems.size(); i++) {
			// 改变数据
			if (i == index) {
				nameItems.get(i).setFlag(1);
				selectedName = nameItems.get(i).getName();
			} else {
				nameItems.get(i).setFlag(0);
			}
		}
		// 刷新页面
		nameAdapter.notifyDataSetChanged();
	}

	private void gotoNextPage() {
		Intent intent = new Intent();
		TgLogger.infoWithProcess(TAG, "gotoActivity :" + DeviceTypeHelper.isLockBell(deviceType));
		// The lock-bell check comes before authStatus, and this activity stays open when the
		// lock-bell or tip-dialog screen opens.
		if (DeviceTypeHelper.isLockBell(deviceType)) {
			gotoLockBellPassword();
		} else if (authStatus == 1) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("device_id", deviceId);
			intent.putExtra("authStatus", deviceIccid);
			intent.setClass(getBaseContext(), TipDialogActivity.class);
			startActivity(intent);
		} else {
			intent.setClass(getBaseContext(), DeviceListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// With simNotice 0 the device list receives the id, type and uuid of the newly added
			// device.
			if (simNotice == 0) {
				intent.putExtra("ext_add_device_succeed_ID", deviceId);
				intent.putExtra("device_type", deviceType);
				intent.putExtra("device_uuid", deviceUuid);
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 获取可选的设备名称列表
	 */
	private void loadNameList() {
		// The request runs on the io scheduler and its result on the main thread. onData replaces
		// the whole list, which is shown only when at least one name came back.
		TgLogger.infoWithProcess(TAG, "getNameList wifi = " + WifiToolkit.getCurrentSsid());
		HashMap<String, String> actionParams = new HashMap<>();
		actionParams.put("device_id", String.valueOf(deviceId));
		actionParams.put("device_type", deviceType);
		actionParams.put("uuid", deviceUuid);
		TgLogger.infoWithProcess(TAG, "deviceid:" + deviceId + ", type=" + deviceType + " uuid=" + deviceUuid);
		BizApiProvider.getApi().getDeviceNameList(actionParams)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ClientObserver<List<String>>() {
					@Override
					protected void onData(List<String> data) {
						nameItems.clear();
						for (String s : data) {
							TgLogger.debug(TAG, "s = " + s);
							SettingData settingData = new SettingData(s, 0);
							nameItems.add(settingData);
						}
						if (nameItems.size() > 0) {
							nameList.setVisibility(View.VISIBLE);
						}
						nameAdapter.notifyDataSetChanged();
					}

					@Override
					protected void showError(String msg) {
						TgLogger.debug(TAG, "onOtherError = " + msg);
						String needLogin = AppContextHolder.getAppContext().getResources().getString(R.string.login_error_tips_need_login);
						// A login error is recognised by comparing against the localized message
						// text, and is not retried. Nor is any error once this screen has been left.
						if (msg != null && msg.equals(needLogin)) {
							TgLogger.error(TAG, "onOtherError need login !!!!! ");
						} else if (!isFinishing() && !isDestroyed()) {
							retryFetchType();
						}
					}

					@Override
					protected void showErrorCode(int errorCode, String errorTips) {
						// HTTP error codes are only logged; unlike showError, they start no retry.
						TgLogger.debug(TAG, "errorCode " + errorCode + ", onResponseError" + errorTips);
					}
				});
	}

	private void reportDeviceAdd() {
		// Reports the phone's time zone under the current deviceId, which may be 0 if the extra
		// was missing.
		DeviceTimeReporter.reportDeviceLocalTimeZone(String.valueOf(deviceId));
	}

	@Override
	public boolean shouldSetStatusBarColor() {
		return true;
	}
}
