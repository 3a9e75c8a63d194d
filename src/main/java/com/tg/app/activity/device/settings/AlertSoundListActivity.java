/*
 * Shows a device's alert tones in a list and lets the user preview, select, delete or add custom
 * tones, then pushes the chosen tone to the camera. getIntentData finds the camera by the intent's
 * uuid, registers this activity as its listener, and either reuses a passed capability bean or
 * asks the camera for one. initView then builds the adapter from the SoundHelper list. Selecting a
 * tone updates the UI and helper first, then sends audio bytes from a local file, an HTTP
 * download, or no bytes, as command 1054 under a timeout. Camera replies come through
 * receiveIOCtrlData, and failures roll back to the previous tone through handleSetResult.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.FileUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.core.backend.service.http.HttpClientFactory;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.AlarmAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCommandHelper;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.widget.ACRecyclerView;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.PermissionDialogs;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.SoundPlayer;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.data.media.OnICameraListener;

import io.objectbox.Box;
import com.tg.app.LampControlPanel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class AlertSoundListActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
	public static final String soundListFromExtra = "ext_sound_list_from";
	public static final String soundListFromLampExtra = "ext_sound_list_from_lamp";
	public static final String currentListIdExtra = "ext_current_list_id";
	public static final String alarmToneCapBeanExtra = "ext_alarm_tone_cap_bean";

	/**
	 * A bean with this id is played from the app's assets by name in playBell; every other bean is
	 * played from the helper's directory.
	 */
	public static final String customBellId = "9999";
	private static final String logTag = "AlertSoundListActivity";

	private SoundHelper soundHelper;
	private DeviceSettingsInfo deviceInfo;
	private Camera camera;

	private AlarmAdapter adapter;

	/**
	 * idAlarmTone is the current selection. lastIdAlarmTone keeps the selection before the latest
	 * change so handleSetResult can restore it when a send fails.
	 */
	private String idAlarmTone, lastIdAlarmTone;
	private String soundListFrom;
	/**
	 * Provides the fileFormats and audioCodecs packed into every 1054 payload; filled either from
	 * the intent or by the 1053 capability reply.
	 */
	private AlarmToneCapBean toneCapBean;

	/**
	 * Adapter callbacks give positions that index into this list, so it must stay the same list
	 * the adapter shows; reloadList and deleteTone keep the two in step.
	 */
	private List<DeviceBellBean> bellList = new ArrayList<>();

	private final SoundPlayer audioPlayer = new SoundPlayer();

	@Override
	protected void resetState() {
		// Rolls the selection back to lastIdAlarmTone without a toast.
		TgLogger.logStackTraceDefault();
		handleSetResult(false, 0);
	}

	private void getIntentData() {
		Intent intent = getIntent();
		soundListFrom = intent.getStringExtra(soundListFromExtra);
		// Forwarded to CustomAlertSoundActivity and broadcast after a 32825 reply.
		deviceInfo = intent.getParcelableExtra("settings_ext_device_info");
		String uuid = intent.getStringExtra("camera_ext_uuid");
		// Null when the hub has no camera for this uuid; the listener registration below is then
		// skipped.
		camera = CameraHub.getInstance().findCamera(uuid);

		// Default capability bean built from the uuid and from whether the screen was opened from
		// the lamp. It is replaced below when the caller passes a bean that already holds data.
		toneCapBean = new AlarmToneCapBean(uuid,
				StringUtils.equalsSafe(soundListFromLampExtra, soundListFrom)
		);
		if (camera != null) {
			camera.registerICameraListenerAndConnect(this);
			TgLogger.debugLegacy("p2p state = " + camera.isConnected());
		}

		AlarmToneCapBean bean = intent.getParcelableExtra(alarmToneCapBeanExtra);
		if (bean != null && bean.getDataSuccess) {// reuse capability data that was already fetched
			toneCapBean = bean;
		} else {
			// The reply comes back as type 1053 and fills toneCapBean in handleIOCtrlResponse.
			CameraCommandHelper.requestAlarmToneCapability(camera);
		}

		// The helper picked by source decides which tone list, directory and saved selection this
		// screen works on.
		soundHelper = LampControlPanel.getSoundHelper(soundListFrom);
		idAlarmTone = soundHelper.getSelectAlarmTone();

		TgLogger.debugLegacy("idAlarmTone = " + idAlarmTone);
	}

	@SuppressLint("NotifyDataSetChanged")
	private void reloadList() {
		// Takes a fresh list from the helper and hands the same reference to the adapter, so
		// positions in callbacks still match bellList.
		bellList = soundHelper.getAllList();
		adapter.setList(bellList);
		adapter.notifyDataSetChanged();
	}

	private void playBell(@NonNull DeviceBellBean bean) {
		String id = bean.getId();
		String name;
		if (StringUtils.equalsSafe(id, customBellId)) {
			name = bean.getName();
			audioPlayer.playAsset(name);
		} else {
			name = soundHelper.getFilePath(bean.getName());
			audioPlayer.playFile(name);
		}
	}

	/**
	 * Reads the custom bean's .wav file and sends its bytes as type 0. It returns without sending
	 * when there is no custom bean or the file reads as null or empty; the new selection then
	 * stays in place.
	 */
	private void sendCustomBell() {
		boolean online = TgSdk.getInstance().isCameraOnline(camera);
		if (!online) {
			postSetResult(R.string.txt_network_anomaly, true);
			return;
		}
		DeviceBellBean bean = soundHelper.getCustomDeviceBellBean();
		if (bean == null) {
			return;
		}
		// Example: a directory "d" and a bean name "knock" give "d/knock.wav".
		String filePath = getBellFilePath(bean);
		File file = new File(filePath);

		byte[] data = FileUtils.readFileBytes(file);
		if (data == null || data.length <= 0) {
			return;
		}
		sendToneData(bean.getId(), 0, data);

	}

	private void openCustomAlertSound() {
		AnalyticsUtil.setPropertyNameThird(getBaseContext(), "event_click", "");
		Intent intent = new Intent(getBaseContext(), CustomAlertSoundActivity.class);
		intent.putExtra("settings_ext_device_info", deviceInfo);
		// The codecs go out both on their own and inside the bean, and the helper also keeps the
		// bean for the next screen.
		intent.putExtra("ext_audio_codecs", toneCapBean.audioCodecs);
		intent.putExtra(alarmToneCapBeanExtra, toneCapBean);
		soundHelper.setAlarmToneCapBean(toneCapBean);
		if (StringUtils.equalsSafe(soundListFromLampExtra, soundListFrom)) {
			intent.putExtra(soundListFromExtra, soundListFromLampExtra);
		}
		// onActivityResult reloads the list on any RESULT_OK without checking this request code.
		startActivityForResult(intent, 0);
	}

	private boolean shouldShowAddButton() {
		// Debug builds never show the add button from this check.
		if (config.BuildConfig.debug) {
			return false;
		}

		String language = LocaleUtil.getLanguage(AppContextHolder.getAppContext());
		if (!TextUtils.isEmpty(language)) {
			return language.startsWith("");
		}
		return false;
	}

	@Override
	protected void initView() {
		ACRecyclerView recyclerView = findViewById(R.id.recyclerView_alert_sound);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		initBackButton();

		// The list is read before the adapter is built. The RecyclerView stays hidden until
		// setupAdapterListeners has wired the callbacks and makes it visible.
		bellList = soundHelper.getAllList();
		adapter = new AlarmAdapter(bellList, soundListFrom);
		adapter.setSelectedId(idAlarmTone);

		recyclerView.setVisibility(View.GONE);
		recyclerView.setAdapter(adapter);

		if (StringUtils.equalsSafe(soundListFromLampExtra, soundListFrom)) {
			modifyToolBar(R.string.txt_lamp_setting_voice);
		} else {
			// When the current title contains the squirrel-repelling string, the toolbar title is
			// left as it is. The item divider is added only for non-lamp lists.
			if (!StringUtils.contains(mTitle, ResourceUtil.getString(R.string.squirrel_repelling))) {
				modifyToolBar(R.string.txt_setting_voice);
			}

			recyclerView.addItemDecoration(CommItemDecoration.create(this));
		}
		// Shown when shouldShowAddButton agrees or the title contains the voice-setting string.
		findViewById(R.id.tv_add_alert).setVisibility(
				shouldShowAddButton() || StringUtils.contains(mTitle, ResourceUtil.getString(R.string.txt_setting_voice)) ? View.VISIBLE : View.GONE);

		setupAdapterListeners();
	}

	/**
	 * Posts to the UI thread so it can be called from OkHttp callback threads; it may show a toast
	 * and then rolls the selection back.
	 */
	private void postSetResult(@StringRes int id, boolean showToast) {
		ThreadUtils.runOnUiThread(() ->
		{
			handleSetResult(showToast, id);
		});
	}

	private String getBellFilePath(DeviceBellBean bean) {
		return soundHelper.getDirectory() + File.separator + bean.getName() + ".wav";
	}

	/**
	 * Asynchronous GET of the tone file. On a 2xx response the whole body is sent as type 0 under
	 * the given id. A network failure, a non-2xx status or a body read error rolls the selection
	 * back with a toast.
	 */
	private void downloadTone(String id, String url) {
		Request request = new Request.Builder().url(url).build();
		HttpClientFactory.getClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(@NonNull Call call, @NonNull IOException e) {
				postSetResult(R.string.txt_network_anomaly, true);
			}

			@Override
			public void onResponse(@NonNull Call call, @NonNull Response response) {
				if (response.isSuccessful()) {
					try {
						byte[] data = response.body().bytes();
						TgLogger.infoWithProcess(logTag, "setAlarmToneData downloadFile");
						sendToneData(id, 0, data);
					} catch (IOException e) {
						e.printStackTrace();
						postSetResult(R.string.txt_network_anomaly, true);
					}
				} else {
					postSetResult(R.string.txt_network_anomaly, true);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Reload list
			reloadList();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which the platform enforces, so
		// this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		hideActionBar();
		setContentView(R.layout.activity_alert_sound_list);

		// Must run before initView, which reads soundHelper, idAlarmTone and soundListFrom.
		getIntentData();
		initView();
		AnalyticsUtil.setPropertyNameThird(getBaseContext(), "event_click", "BELL");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops camera callbacks while paused; onResume registers again and reconnects when
		// needed.
		if (camera != null) {
			camera.unregisterICameraListener(this);
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	@Override
	protected void onResume() {
		super.onResume();
		if (camera != null) {
			camera.registerICameraListener(this);
			if (!camera.isConnected()) {
				camera.connect();
			}
		}

		// Refreshes rows when the screen returns, for example after the custom tone editor.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void receiveIOCtrlData(final int type, final byte[] data) {
		// The handler changes toasts, the adapter and timeouts, so it runs on the UI thread.
		runOnUiThread(() -> handleIOCtrlResponse(type, data));
	}

	@Override
	public void receiveUpdateConnectStates(int state) {
		TgLogger.debugLegacy("receiveUpdateConnectStates ====state ： " + state);
	}

	@Override
	public boolean shouldSetStatusBarColor() {
		return true;
	}

	@Override
	protected boolean canExit() {
		// Always hands the current tone id back with RESULT_OK and allows the exit.
		Intent intent = new Intent();
		intent.putExtra(currentListIdExtra, idAlarmTone);
		setResult(Activity.RESULT_OK, intent);
		return true;
	}

	//Device communication ---------------------------------------------------------------------------------------

	private void handleSetResult(boolean showToast, int resId) {
		if (showToast) {
			showToast(resId);
		}
		TgLogger.debugLegacy("TCI_CMD_SET_COMMAND_RESP==== lastIdAlarmTone = " + lastIdAlarmTone + ", idAlarmTone = " + idAlarmTone);
		// Nothing is restored while lastIdAlarmTone is empty, i.e. before any selection change on
		// this screen.
		if (!StringUtils.isEmpty(lastIdAlarmTone)) {
			adapter.setSelectedId(lastIdAlarmTone);
			idAlarmTone = lastIdAlarmTone;
			soundHelper.setSelectAlarmTone(lastIdAlarmTone);
		}
	}

	private void onAddClick(View v) {
		TgLogger.debugLegacy("add");
		// The helper's custom tone limit is checked before the editor opens.
		if (soundHelper.isCustomExceed()) {
			ToastUtils.showToastResOnUi(R.string.txt_custom_voice_exceed);
			return;
		}
		openCustomAlertSound();
	}

	/**
	 * type 0 carries audio bytes; type 1 goes with a null stream for the first list position.
	 * toneId must parse as an int, otherwise parseInt throws.
	 */
	private void sendToneData(String toneId, int type, byte[] audioStream) {
		TgLogger.infoFormat(logTag, "setAlarmToneData id :%s type:%d", toneId, type);
		boolean online = TgSdk.getInstance().isCameraOnline(camera);
		if (!online) {
			postSetResult(R.string.txt_network_anomaly, true);
			return;
		}
		if (camera == null) {
			return;
		}
		// The timeout starts before the send and is cancelled when a 32825 or type 1 reply
		// arrives.
		startTimeout();
		int tone = Integer.parseInt(toneId);
		// The int type is turned into a short through its little-endian bytes, then packed with
		// tone id, formats and codecs into the 1054 body.
		short shortType = ByteUtils.bytesToShort(ByteUtils.intToBytesLE(type), 0);
		camera.sendIOCtrl(1054, AVIOCTRLDEFs.ByteHeaderPacket.encodeBodyPacket(tone, shortType, toneCapBean.fileFormats, toneCapBean.audioCodecs, audioStream));
	}

	/**
	 * Picking the current tone does nothing. Otherwise the adapter and helper switch at once,
	 * before the device confirms, and a failed send restores lastIdAlarmTone.
	 */
	private void onToneSelected(int position) {
		DeviceBellBean bean = bellList.get(position);
		String oldId = idAlarmTone;
		if (StringUtils.equalsSafe(oldId, bean.getId())) {
			return;
		}

		lastIdAlarmTone = idAlarmTone;
		idAlarmTone = bean.getId();
		adapter.setSelectedId(idAlarmTone);
		soundHelper.setSelectAlarmTone(idAlarmTone);
		int id = Integer.parseInt(idAlarmTone);
		// Negative ids are custom local tones, position 0 sends type 1 with no data, and the rest
		// download their first URL. Example: from "3", tapping an id "5" row at position 2 sets
		// last to "3" and downloads urls[0].
		if (id < 0) {
			sendCustomBell();
		} else if (position == 0) {
			sendToneData(bean.getId(), 1, null);
			// This return skips the stale-file cleanup below.
			return;
		} else {
			// The bean must have at least one URL, or get(0) throws.
			String url = bean.getUrls().get(0);
			downloadTone(bean.getId(), url);
		}

		// Drop the previous tone if its file no longer exists
		if (soundHelper.deleteNoExistFile(lastIdAlarmTone)) {
			// Reloads only when the helper reports it removed an entry for the previous id.
			reloadList();
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	private void deleteTone(int position) {
		// Ignores positions past the end, which can come from a stale adapter row.
		if (position >= bellList.size()) {
			return;
		}

		DeviceBellBean bean = bellList.get(position);
		// The row is removed from the list only after the helper reports the delete worked, so
		// list and storage stay matched.
		if (soundHelper.delete(bean)) {
			bellList.remove(position);
			adapter.notifyDataSetChanged();
		}
	}

	private void sendToneStopCommand() {
		boolean online = TgSdk.getInstance().isCameraOnline(camera);
		if (!online) {
			ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
			return;
		}
		if (camera != null) {
			// Command 1056 carries a four-byte zero payload.
			camera.sendIOCtrl(1056, new byte[4]);
		}
	}

	/**
	 * Positive ids stream their first URL, if any. Negative ids play the local .wav unless the
	 * name equals the current-voice string or the file is missing; id 0 plays nothing. Previewing
	 * the selected tone first sends the stop command to the camera. Example: id "-2" named "knock"
	 * plays "<dir>/knock.wav" only if that file exists.
	 */
	private void previewTone(DeviceBellBean bean) {
		int id = Integer.parseInt(bean.getId());
		String path = "";
		if (id > 0) {
			if (bean.getUrls() != null && bean.getUrls().size() > 0) {
				path = bean.getUrls().get(0);
			}
		} else if (id < 0
				&& !ResourceUtil.getString(R.string.txt_current_voice).equals(bean.getName())
		) {
			path = soundHelper.getDirectory() + File.separator + bean.getName() + ".wav";
			File file = new File(path);
			if (!file.exists() || !file.isFile()) {
				path = "";
			}
		}

		if (TextUtils.equals(bean.getId(), idAlarmTone)) {
			sendToneStopCommand();
		}

		if (! TextUtils.isEmpty(path)) {
			playFile(path);
		}

	}

	private void handleIOCtrlResponse(int type, byte[] data) {
		if (type == 32825) {
			TgLogger.debugLegacy("TCI_CMD_SET_BUZZER_RESP");
			showToast(R.string.setting_success);
			cancelTimeout();
			broadcastSettings(deviceInfo);
		} else if (type == 1) {
			// A type 1 payload holds a little-endian command int at offset 0 and a result int at
			// offset 4, so it must be at least 8 bytes; result 0 means success.
			int command = ByteUtils.bytesToIntLEAt(data, 0);
			int result = ByteUtils.bytesToIntLEAt(data, 4);

			TgLogger.infoWithProcess(logTag, "TCI_CMD_SET_COMMAND_RESP");
			TgLogger.infoFormat(logTag, "command :%d result:%d", command, result);
			cancelTimeout();
			if (command == 1054) {
				if (result == 0) {
					showToast(R.string.setting_success);
				} else {
					TgLogger.debugLegacy("TCI_CMD_SET_COMMAND_RESP====");
					// A failed 1054 rolls the selection back without a toast; command 854 only
					// shows a toast.
					postSetResult(R.string.txt_network_anomaly, false);
				}
			} else if (command == 854) {
				int resId = result == 0 ? R.string.send_success : R.string.txt_network_anomaly;
				ToastUtils.showToastResOnUi(resId);
			}
		} else if (type == 1053) {
			TgLogger.debugLegacy("TCI_CMD_GET_ALARMTONE_CAP_RESP");
			// The capability bean parses the 1053 reply itself; later sends read its formats and
			// codecs.
			toneCapBean.receiveIOCtrlData(data);
		}
	}

	@SuppressLint("NotifyDataSetChanged")
	private void setupAdapterListeners() {
		adapter.setOnAlarmActionListener(new AlarmAdapter.OnAlarmActionListener() {
			@Override
			public void onSelect(int position) {
				// Lamp lists ignore selection taps; their rows can only be previewed.
				if (!StringUtils.equalsSafe(soundListFromLampExtra, soundListFrom)) {
					boolean online = TgSdk.getInstance().isCameraOnline(camera);
					if (!online) {
						ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
						return;
					}

					if (position >= bellList.size()) {
						return;
					}

					onToneSelected(position);
				}
			}

			@Override
			public void onDelete(int position) {
				PermissionDialogs.showColoredDialog(
						AlertSoundListActivity.this,
						getString(R.string.txt_delete_voice),
						null,
						getString(R.string.message_delete_selected),
						getString(R.string.dialog_cancel),
						(v) -> onDeleteConfirmed(position, v),
						(v) -> onDeleteCancelled(v),
						ResourceUtil.getResources().getColor(R.color.drive_btn_record_selected)
				);
			}

			private void onDeleteConfirmed(int position, View v) {
				deleteTone(position);
			}

			// Cancel only closes the dialog.
			private static void onDeleteCancelled(View v) {

			}

			@Override
			public void onPlay(int position) {
				// Reads a fresh helper list rather than bellList, so the position is checked
				// against that list.
				List<DeviceBellBean> allList = soundHelper.getAllList();
				if (position >= allList.size()) {
					return;
				}
				DeviceBellBean bean = allList.get(position);
				if (StringUtils.equalsSafe(soundListFromLampExtra, soundListFrom)) {
					previewLampBell(bean);
					return;
				}
				previewTone(bean);
			}
		});
		// Made visible only now, after the callbacks are in place.
		findViewById(R.id.recyclerView_alert_sound).setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		findViewById(R.id.tv_add_alert).setOnClickListener(this::onAddClick);
	}

	private void previewLampBell(DeviceBellBean bean) {
		playBell(bean);
	}

	/**
	 * Looks up stored settings for the uuid in ObjectBox; the extra is null when the box is
	 * unavailable or nothing matches.
	 */
	public static void launch(Context context, String fromUUid, AlarmToneCapBean toneCapBean, String soundListFrom) {
		Intent intent = new Intent(context, com.tg.app.activity.device.settings.AlertSoundListActivity.class);

		Box<DeviceSettingsInfo> settingsBox = ObjectBoxUtil.getDeviceSettingsInfoBox();
		DeviceSettingsInfo settingsInfo = null;
		if (settingsBox != null) {
			settingsInfo = settingsBox.query().equal(DeviceSettingsInfo_.uuid, fromUUid).build().findFirst();
		}
		intent.putExtra("settings_ext_device_info", settingsInfo);
		intent.putExtra("camera_ext_uuid", fromUUid);
		intent.putExtra(alarmToneCapBeanExtra, toneCapBean);
		intent.putExtra(soundListFromExtra, soundListFrom);
		context.startActivity(intent);
	}

	// Decoration ---------------------------------------------------------------------------------------

	public static class CommItemDecoration extends RecyclerView.ItemDecoration {
		/**
		 * Reserves one pixel below each item in getItemOffsets and draws a one-pixel line into
		 * that gap, inset on both sides.
		 */
		private static final int OFFSET_BOTTOM = 1;
		private final Rect bounds = new Rect(0, 0, 0, 0);

		private final Paint paint = new Paint();

		private final int insetLeft, insetRight;

		private CommItemDecoration(Context context) {
			super();
			paint.setColor(context.getResources().getColor(R.color.message_filter_item_bg_normal_color));
			insetLeft = (int) context.getResources().getDimension(R.dimen.message_decrotation_right);
			insetRight = (int) context.getResources().getDimension(R.dimen.message_decrotation_right);
		}

		public void drawVertical(@NonNull Canvas canvas, RecyclerView parent) {
			final int left = parent.getPaddingLeft();
			final int right = parent.getWidth() - parent.getPaddingRight();

			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				final View child = parent.getChildAt(i);
				final android.view.ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child
						.getLayoutParams();
				// Example: child bottom 120 with bottom margin 0 gives a line from 120 to 121.
				final int top = child.getBottom() + params.bottomMargin;
				final int bottom = top + OFFSET_BOTTOM;
				bounds.set(left + insetLeft, top, right - insetRight, bottom);
				canvas.drawRect(bounds, paint);
			}
		}

		@Override
		public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			outRect.set(0, 0, 0, OFFSET_BOTTOM);
		}

		@Override
		public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
			super.onDraw(c, parent, state);
			drawVertical(c, parent);
		}

		public static CommItemDecoration create(Context context) {
			return new CommItemDecoration(context);
		}
	}

	/**
	 * Local or remote preview through the shared player.
	 */
	private void playFile(String path) {
		audioPlayer.playFile(path);
	}
}
