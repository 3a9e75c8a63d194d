/*
 * Lets the user switch a camera's on-screen text watermark on or off and edit its text, then hands
 * the updated OSD configuration back to the caller. The configuration arrives as an intent extra
 * and is kept in osdConfig. The switch and the edit popup each build an OsdItem in currentItem,
 * store the text to show in currentText, and send the item with IO-control command 884. The reply
 * arrives through receiveIOCtrlData on session 1 and is moved to the UI thread. On a zero result,
 * currentText and currentItem are folded back into osdConfig, which canExit returns with
 * RESULT_OK.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldefen.view.BasePopupWindow;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.TgSdk;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.GetOsdRespBean;
import com.tg.data.http.entity.OsdItem;
import com.tg.data.http.entity.SetOsdReqBean;
import com.tg.data.media.OnICameraListener;

public class WaterMarkActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public static final String LOG_TAG = "WaterMarkActivityTAG";

    /**
     * Key used both to read the incoming configuration in getIntentData and to return it from
     * canExit.
     */
    public static final String EXTRA_OSD_CONFIG_DATA = "osd_config_data";

    private SettingItemTextView contentItem;

    private TextView waterMarkText;

    private SettingItemSwitchView waterMarkSwitch;

    /**
     * Item most recently sent to the camera; mergeCurrentItem folds it into osdConfig once the
     * reply reports success.
     */
    private OsdItem currentItem;

    /**
     * Text that becomes osdConfig.text and the shown label only after the camera accepts the
     * change.
     */
    private String currentText;

    /**
     * Switch state after any rollback in onWaterMarkSwitchChanged.
     */
    private boolean waterMarkEnabled;

    /**
     * May be null when the extra is absent; open holds the index of the active item in items, or
     * -1 when the watermark is closed.
     */
    public GetOsdRespBean osdConfig;
    private DeviceItem deviceItem;
    private BasePopupWindow editPopup;
    private EditText editText;

    /**
     * Upper bound in bytes for the encoded text; 32 when the configuration is missing or gives
     * zero or less.
     */
    private int maxTextLength;
    private Camera camera;
    /**
     * Encoding code passed to StringUtils for encoding and validity checks; the popup's log lines
     * list the codes 0 to 3.
     */
    private int charEncoding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_water_mark);
        hideActionBar();
        // Must run before initView, which reads osdConfig to set the switch and the label.
        getIntentData();
        initView();
        initBackButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The listener is registered only while the screen is in front, pairing with the
            // registration in onResume.
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.txt_sod_watermark);
        contentItem = findViewById(R.id.rl_settings_notification_settings);
        waterMarkText = findViewById(R.id.tv_water_mark);
        waterMarkSwitch = findViewById(R.id.rl_settings_water_mark);
        if (osdConfig != null) {
            // The switch shows on whenever open is not -1.
            waterMarkSwitch.setChecked(!isOsdClosed());
            if (!StringUtils.isEmpty(osdConfig.text)) {
                waterMarkText.setText(osdConfig.text);
                contentItem.setContent(osdConfig.text);
                contentItem.setContentTextColor(getResources().getColor(R.color.device_add_type_description_color));
            }
        }
        bindClickListeners();
        // Text row and label are shown only when a configuration exists and is open; hideLine gets
        // the same flag.
        boolean visible = osdConfig != null && !isOsdClosed();
        waterMarkText.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        waterMarkSwitch.hideLine(visible);
    }

    @Override
    protected boolean canExit() {
        // Always finishes with RESULT_OK and the current osdConfig, so the caller receives every
        // change merged on this screen, or the unchanged config.
        Intent data = new Intent();
        data.putExtra(EXTRA_OSD_CONFIG_DATA, osdConfig);
        setResult(Activity.RESULT_OK, data);
        return true;
    }

    @Override
    public void receiveIOCtrlData(int sessionId, byte[] data) {
        switch (sessionId) {
            case 1: {
                // The result code is the little-endian int at byte offset 4 of the reply;
                // onSetOsdResult treats 0 as success.
                int result = ByteUtils.bytesToIntLEAt(data, 4);
                TgLogger.debugLegacy("TCI_CMD_SET_IPCONFIG_REQ" + result);
                // The result is handed to the UI thread before any view or osdConfig is touched.
                postSetOsdResult(result);
                break;
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TgLogger.debugLegacy("state = " + state);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void getIntentData() {
        DeviceSettingsInfo info = getIntent().getParcelableExtra("settings_ext_device_info");
        // First camera lookup uses the settings info uuid; initCamera replaces it when a
        // deviceItem is present.
        camera = info == null ? null : CameraHub.getInstance().findCamera(info.uuid);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        osdConfig = getIntent().getParcelableExtra(EXTRA_OSD_CONFIG_DATA);
        // Example: nMaxTextLength 0 gives 32, nMaxTextLength 20 gives 20.
        maxTextLength = osdConfig == null || osdConfig.nMaxTextLength <= 0 ? 32
            : osdConfig.nMaxTextLength;
        // 2 = GB2312
        charEncoding = osdConfig == null ? 2
            : osdConfig.eCharEncoding;
        initCamera();
    }

    private void showEditPopup() {
        // A new popup is built on each click, so editText always refers to the latest popup's
        // field.
        editPopup = new BasePopupWindow() {
            @Override
            protected void onViewInflated(@NonNull View view) {
                view.findViewById(R.id.btn_pos).setOnClickListener(this::onPosClick);
                view.findViewById(R.id.btn_neg).setOnClickListener(this::onNegClick);
                // Dismissing by either button or outside touch restores the activity's window
                // alpha.
                editPopup.setOnDismissListener(() -> {
                    onPopupDismissed();
                });
            }

            @Override
            protected void onContentReady(@NonNull View contentView) {

                editText = contentView.findViewById(R.id.edt_scan_qrcode_uuid);

                // The field is pre-filled with the current watermark, but left empty while the
                // label still shows the input placeholder.
                if (!ResourceUtil.getString(R.string.txt_please_input_water_mark_content)
                    .equals(waterMarkText.getText().toString())) {
                    editText.setText(waterMarkText.getText());
                }

                Log.i(LOG_TAG, "init edit-text: " + "currentCharEncoding(): " + charEncoding);
                Log.i(LOG_TAG, "init edit-text: " + "    CHAR_ENCODING_US_ASCII = 0");
                Log.i(LOG_TAG, "init edit-text: " + "    CHAR_ENCODING_UTF8     = 1");
                Log.i(LOG_TAG, "init edit-text: " + "    CHAR_ENCODING_GB2312   = 2");
                Log.i(LOG_TAG, "init edit-text: " + "    CHAR_ENCODING_GBK      = 3");
                Log.i(LOG_TAG, "init edit-text: " + "maxTextByteLength: " + maxTextLength);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // After each edit the trimmed text is encoded; when it exceeds
                        // maxTextLength bytes, or contains Chinese punctuation under encoding 0,
                        // the code point just before the cursor is removed.
                        if (s != null && s.toString() != null) {
                            String editable = s.toString().trim();
                            byte[] encodedBytes = StringUtils
                                .encodeToBytes(editable, charEncoding);
                            if (encodedBytes == null) {
                                return;
                            }
                            Log.i(LOG_TAG,
                                "afterTextChanged: " + "bytes length: " + encodedBytes.length);
                            Log.i(LOG_TAG, "afterTextChanged: " + "max length: " + maxTextLength);
                            // 0 = US-ASCII
                            boolean containsChineseUnderAscii =
                                charEncoding == 0
                                    && StringUtils.containsChinesePunctuation(editable);
                            Log.i(LOG_TAG, "afterTextChanged: " + "containsChineseUnderAscii = " + containsChineseUnderAscii);
                            // Example: limit 32, 32 ASCII characters typed and a 33rd typed at the
                            // end gives selectionStart 33, codePointCount 33, offset 32, so
                            // delete(32, 33) removes the new character. The deletion fires this
                            // watcher again, so the check repeats on the shorter text.
                            if (encodedBytes.length > maxTextLength || containsChineseUnderAscii) {
                                try {
                                    int selectionStart = editText.getSelectionStart();
                                    // Counting in code points keeps a surrogate pair together, so
                                    // a character outside the BMP is removed whole.
                                    int codePointCount = s.toString().codePointCount(0, selectionStart);
                                    int offset = s.toString()
                                        .offsetByCodePoints(0, codePointCount - 1);
                                    Log.i(LOG_TAG, "afterTextChanged: " + "selectionStart: " + selectionStart);
                                    Log.i(LOG_TAG, "afterTextChanged: " + "codePoint: " + codePointCount);
                                    Log.i(LOG_TAG, "afterTextChanged: " + "offset: " + offset);
                                    Log.i(LOG_TAG, "afterTextChanged: " + "total.length: " + s.length());
                                    // A cursor at position 0 makes offsetByCodePoints throw, which
                                    // the catch below logs.
                                    if (offset >= 0 && offset < s.length()) {
                                        Log.e(LOG_TAG, "afterTextChanged: " + "delete before: " + s);
                                        s.delete(offset, selectionStart);
                                        Log.e(LOG_TAG, "afterTextChanged: " + "delete after: " + s);
                                    } else {
                                        Log.e(LOG_TAG, "afterTextChanged: " + "failed to delete because offset error !");
                                    }
                                } catch (Throwable t) {
                                    Log.e(LOG_TAG, "afterTextChanged: " + "error = " + t.toString());
                                }
                            }
                        }
                    }
                });
            }

            private void onNegClick(View view) {
                editPopup.dismiss();
            }

            private void onPopupDismissed() {
                editPopup.restoreWindowAlpha(WaterMarkActivity.this);
            }

            private void onPosClick(View view) {
                // Empty text skips the emoji and encoding checks and still goes to
                // sendWaterMarkText, which either clears the stored text or ignores it.
                String text = editText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // Emoji are rejected before the encoding check; either failure keeps the popup
                    // open.
                    if (StringUtils.containsEmoji(text)) {
                        ToastUtils.showToastResOnUi(R.string.not_support_encoding_with_your_enter);
                        return;
                    }
                    if (!StringUtils
                        .isEncodingValid(editText.getText().toString(), charEncoding)) {
                        ToastUtils.showToastResOnUi(
                            R.string.not_support_encoding_with_your_enter);
                        return;
                    }
                }
                sendWaterMarkText(editText.getText().toString());
                editPopup.dismiss();
            }
        };

        // The popup is anchored to the rl_bkg root and slides in at the bottom.
        editPopup.showPopupWithDefaultSize(
            WaterMarkActivity.this,
            R.layout.water_mark_pop,
            findViewById(R.id.rl_bkg),
            Gravity.BOTTOM
        );
    }

    private void onContentClick(View view) {
        showEditPopup();
    }

    private void onWaterMarkSwitchChanged(View view) {
        // When the camera is offline, the switch and flag are reverted, so the visibility below
        // follows the restored state and nothing is sent.
        waterMarkEnabled = waterMarkSwitch.isChecked();
        boolean cameraOnline = TgSdk.getInstance().isCameraOnline(camera);
        if (!cameraOnline) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            waterMarkSwitch.setChecked(!waterMarkEnabled);
            waterMarkEnabled = !waterMarkEnabled;
        }
        waterMarkText.setVisibility(waterMarkEnabled ? View.VISIBLE : View.GONE);
        contentItem.setVisibility(waterMarkEnabled ? View.VISIBLE : View.GONE);
        waterMarkSwitch.hideLine(waterMarkEnabled);
        // A toggle is sent only with a configuration whose txtIndex points at an item; otherwise
        // only the views change.
        if (cameraOnline && osdConfig != null && osdConfig.txtIndex > -1) {
            sendWaterMarkEnabled(waterMarkEnabled);
        }
    }

    private void bindClickListeners() {
        contentItem.setOnClickListener(this::onContentClick);
        waterMarkSwitch.setOnClickListener(this::onWaterMarkSwitchChanged);
    }

    /**
     * Dereferences osdConfig, so callers test it for null first.
     */
    private boolean isOsdClosed() {
        return osdConfig.open == -1;
    }

    private void sendWaterMarkText(String text) {
        if (!TgSdk.getInstance().isCameraOnline(camera)) {
            ToastUtils.showToastResOnUi(R.string.txt_network_anomaly);
            return;
        }

        // Nothing is sent when the new text is empty and there is no stored text; empty text with
        // stored text goes on and clears it.
        if (StringUtils.isEmpty(text) && (osdConfig == null || StringUtils.isEmpty(osdConfig.text))) {
            return;
        }
        if (!StringUtils.isEmpty(text)) {
            text = text.trim();
        }

        TgLogger.debugLegacy("text == " + text);
        // With no config or a closed one, a fresh item is built; its id is 0 without an item list,
        // and the encoding falls back to code 2.
        if (osdConfig == null || isOsdClosed()) {
            currentItem = new OsdItem();
            currentItem.itemId = osdConfig == null || osdConfig.items == null
                ? 0
                : osdConfig.getUniqueItemId();
            currentItem.data = StringUtils.encodeToBytes(text,
                osdConfig == null ? 2
                    : osdConfig.eCharEncoding);
            currentItem.len = currentItem.data == null ? 0 : currentItem.data.length;
            currentItem.text = text;
        } else {
            // Unchanged text sends nothing, so no reply will update the views.
            if (StringUtils.equalsSafe(text, osdConfig.text)) {
                return;
            }

            // Reuses the item at the open index and sets flags to 0, which keeps it enabled.
            currentItem = osdConfig.items.get(osdConfig.open);
            currentItem.flags = 0;
            currentItem.data = StringUtils.encodeToBytes(text, osdConfig.eCharEncoding);
            currentItem.text = text;
            currentItem.len = currentItem.data == null ? 0
                : currentItem.data.length;
        }
        if (currentItem.data != null) {
            TgLogger.debugLegacy("1 == " + "+ code " + StringUtils.detectCharset(currentItem.data));
        }
        // Stored before sending so the reply handler can apply it to osdConfig and the views.
        currentText = text;
        camera.sendIOCtrl(884,
            SetOsdReqBean.parseContent(currentItem));

    }

    private void initCamera() {
        // The deviceItem uuid takes precedence; when the hub has no camera for it, a basic camera
        // is created from the item.
        if (deviceItem != null) {
            camera = CameraHub.getInstance().findCamera(deviceItem.uuid);
            if (null == camera) {
                camera = CameraHub.getInstance()
                    .createCamera(DeviceItem.createBasicDevice(deviceItem));
            }
        }
        if (null != camera) {
            camera.registerICameraListenerAndConnect(this);
        }
    }

    private void sendWaterMarkEnabled(boolean enabled) {
        // Toggling reuses the item at txtIndex: flags 0 switches it on, 2 switches it off.
        currentItem = osdConfig.items.get(osdConfig.txtIndex);
        currentItem.flags = (short) (enabled ? 0
            : 2);// flags不为2，代表开启
        // Keeps the stored text, so a successful reply leaves the label as it was.
        currentText = osdConfig.text;
        camera.sendIOCtrl(884,
            SetOsdReqBean.parseContent(currentItem));

    }

    private void postSetOsdResult(int result) {
        ThreadUtils.runOnUiThread(() -> onSetOsdResult(result));
    }

    private void onSetOsdResult(int result) {
        // A nonzero result leaves osdConfig, the switch and the label untouched.
        if (result == 0) {
            if (osdConfig != null) {
                osdConfig.text = currentText;
                mergeCurrentItem();
            }
            // An empty accepted text shows the input placeholder in the alert colour.
            if (StringUtils.isEmpty(currentText)) {
                waterMarkText.setText(R.string.txt_please_input_water_mark_content);
                contentItem.setContent(R.string.txt_please_input_water_mark_content);
                contentItem.setContentTextColor(
                    getResources().getColor(R.color.alert_sound_custom_text_time_alert_color));
            } else {
                waterMarkText.setText(currentText);
                contentItem.setContent(currentText);
                contentItem.setContentTextColor(
                    getResources().getColor(R.color.device_add_type_description_color));
            }
        }
    }

    private void mergeCurrentItem() {
        // Finds the item with the same id and copies len and flags; open becomes -1 when flags is
        // 2, or else that item's index. Example: flags 2 at index 1 sets open to -1.
        short itemId = currentItem.itemId;
        for (int i = 0; i < osdConfig.items.size(); i++) {
            if (osdConfig.items.get(i).itemId == itemId) {
                osdConfig.items.get(i).len = currentItem.len;
                osdConfig.items.get(i).flags = currentItem.flags;
                if (currentItem.flags == 2) {
                    osdConfig.open = -1;
                } else {
                    osdConfig.open = i;
                }
                return;
            }
        }
        // A new id is appended, and open keeps its old value.
        osdConfig.items.add(currentItem);
    }

}
