/*
 * Lets the user move a connected camera onto another Wi-Fi network. It asks the camera for its
 * access point list with IO control type 832, parses the type 833 reply into the list shown by the
 * adapter, and sends the chosen SSID and password as type 32774. After sending, one Handler runs a
 * timed sequence: it disconnects after 7 s, recreates the camera through CameraHub 5 s later, and
 * after a further 20 s polls the connection, asking for the current network with type 836. The
 * type 837 reply ends the sequence. Because the camera field is replaced during the sequence, each
 * handler step reads it afresh, and a 500 s timeout or a 60 s list timeout falls back to a failure
 * toast or the retry view.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;
import com.tg.app.adapter.DeviceWifiListAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.ByteUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.bean.DeviceItem;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.HashMap;

import tg.http.biz.BizApiProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChangeDeviceWifiActivity extends BaseActivity implements OnICameraListener, DeviceWifiListAdapter.WifiConnectListener, View.OnClickListener {

    private static final String TAG = "ChangeDeviceWifiActivity";
    /**
     * Message codes for the handler below; with MSG_CHECK_CONNECTION at 0 and the rest at 1 to 4,
     * each value maps to exactly one case.
     */
    private static final int MSG_WAIT_DISCONNECT = 0x1;
    private static final int MSG_WAIT_CREATE_CAMERA = 0x2;
    private static final int MSG_CONNECT_TIMEOUT = 0x3;
    private static final int MSG_CHECK_TIMEOUT_SEND = 0x4;
    private final static int MSG_CHECK_CONNECTION = 0x0;

    private Camera camera;
    private View searchLayout;
    private View retryLayout;
    private DeviceItem deviceItem;
    private View tipsView;
    private DeviceWifiListAdapter wifiAdapter;
    private ListView searchList;
    private EditText wifiNameEdit;
    private EditText passwordEdit;
    private ImageView clearButton;
    private Button sendButton;
    /**
     * The adapter is built over this same list object, so it is refilled in place on the UI thread
     * and never reassigned.
     */
    private final ArrayList<WifiAp> wifiList = new ArrayList<>();
    /**
     * Set from the list entry reporting status 1 and from a successful 837 reply; onConnectClick
     * and showChangeResult compare against it.
     */
    private String currentWifiName;
    private LinearLayout wifiLayout;
    private View retryButton;
    /**
     * Last access point tapped in the list; its encryption value decides whether an empty password
     * disables the send button.
     */
    private WifiAp selectedWifi;

    /**
     * Created with no explicit looper, so it runs on the thread that builds the activity, and the
     * callbacks here touch views directly; returning false only lets normal Handler dispatch
     * continue.
     */
    private final Handler handler = new Handler(msg -> {
        switch (msg.what) {
            case MSG_CHECK_CONNECTION:
                TgLogger.debugLegacy("isConnect=" + camera.isConnected());
                // If the recreated camera is not yet connected, it is connected and this listener
                // registered on it, then the check repeats; once connected, no further poll is
                // scheduled.
                if (!camera.isConnected()) {
                    camera.connect();
                    camera.registerICameraListener(ChangeDeviceWifiActivity.this);
                    // Keeps polling every 10 s; an 837 reply, the timeout or onDestroy removes
                    // this message.
                    ChangeDeviceWifiActivity.this.handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, 10 * 1000);
                } else {
                    // Asks for the network the camera is now on; the 837 reply is parsed in
                    // receiveIOCtrlData.
                    camera.sendIOCtrl(836, new byte[4]);
                }
                break;
            case MSG_WAIT_DISCONNECT:
                TgLogger.debugLegacy("WAIT_FOR_DISCONNECTION");
                // Runs 7 s after the credentials were sent; the old session is dropped and the
                // listener detached before a new camera object is built 5 s later.
                camera.disconnect();
                camera.unregisterICameraListener(ChangeDeviceWifiActivity.this);
                ChangeDeviceWifiActivity.this.handler.sendEmptyMessageDelayed(MSG_WAIT_CREATE_CAMERA, 5 * 1000);
                break;
            case MSG_WAIT_CREATE_CAMERA:
                TgLogger.debugLegacy("WAIT_FOR_CREATE_NEW_CAMERA device.p2p_id " + deviceItem.p2p_id);
                // Without a p2p id or relay the sequence stops here, and only the pending
                // MSG_CONNECT_TIMEOUT remains.
                if (!TextUtils.isEmpty(deviceItem.p2p_id) || DeviceHelper.hasTgRelay(deviceItem)) {
                    CameraHub.getInstance().removeCamera(camera);
                    // The new Camera replaces the field, so later steps, onPause and onResume all
                    // act on it; the first connection check runs 20 s later.
                    camera = CameraHub.getInstance().createCamera(DeviceItem.createBasicDevice(deviceItem));
                    ChangeDeviceWifiActivity.this.handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, 20 * 1000);
                }
                break;
            case MSG_CONNECT_TIMEOUT:
                TgLogger.debugLegacy("CHANGE_WIFI_TIME_OUT");
                // Stops polling so no further reconnect is tried, then reconnects whichever camera
                // the field now holds if it is not connected.
                ChangeDeviceWifiActivity.this.handler.removeMessages(MSG_CHECK_CONNECTION);
                hideLoading();
                ToastUtils.showToast(this, getString(R.string.change_wifi_failed));
                if (!camera.isConnected()) {
                    camera.connect();
                    camera.registerICameraListener(ChangeDeviceWifiActivity.this);
                }
                break;
            // No 833 reply came within 60 s of the list request, so the retry view is shown with
            // its button.
            case MSG_CHECK_TIMEOUT_SEND:
                hideLoading();
                retryButton.setVisibility(View.VISIBLE);
                setSearchViewState(true);
                break;
        }
        return false;
    });

    @Override
    protected void initView() {
        TextView titleText = findViewById(R.id.device_name);
        titleText.setText(R.string.setting_wifi);
        ImageButton backButton = findViewById(R.id.back_toolbar);
        backButton.setOnClickListener(this);

        searchList = findViewById(R.id.search_connect_list);
        // This activity is passed as the WifiConnectListener, so taps on list rows arrive in
        // onConnectClick.
        wifiAdapter = new DeviceWifiListAdapter(wifiList, this, this);
        searchList.setAdapter(wifiAdapter);

        wifiNameEdit = findViewById(R.id.edt_search_connect_wifi_name);
        passwordEdit = findViewById(R.id.edt_search_connect_wifi_password);
        CheckBox showPasswordCheckbox = findViewById(R.id.checkbox_search_connect);
        clearButton = findViewById(R.id.iv_search_connect_clear);
        sendButton = findViewById(R.id.btn_search_connect_send_wifi_info);
        sendButton.setOnClickListener(this);
        sendButton.setEnabled(true);

        wifiLayout = findViewById(R.id.ll_search_connect_wifi);
        retryLayout = findViewById(R.id.change_camera_wifi_search_retry_layout);
        tipsView = findViewById(R.id.setting_change_device_wifi_tips_text_view);
        retryButton = findViewById(R.id.btn_change_camera_wifi_search_retry);
        searchLayout = findViewById(R.id.change_camera_wifi_search_layout);

        showPasswordCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> onShowPasswordChanged(buttonView, isChecked));

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty password disables sending only when the selected access point's
                // encryption is not 1; with no selection, or encryption 1, the button keeps its
                // state, and any text enables it.
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                    if (selectedWifi != null && selectedWifi.encryption != 1) {
                        sendButton.setEnabled(false);
                    }
                } else {
                    sendButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        wifiNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers write the same button, so the last edit wins; setting the name in
                // onConnectClick enables it, which is why the encryption check there runs after
                // setText.
                sendButton.setEnabled(!TextUtils.isEmpty(s.toString()));
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEdit.setText("");
            }
        });

        retryButton.setOnClickListener(v -> onRetryClick(v));
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.back_toolbar) {
            finish();
        } else if (viewId == R.id.btn_search_connect_send_wifi_info) {
            // A click is ignored without feedback unless the camera is in
            // CONNECTION_STATE_CONNECTED.
            if (camera == null || camera.connectionState != Camera.CONNECTION_STATE_CONNECTED) {
                return;
            }
            showLoading();
            // The timeout is armed before the payload goes out, and the disconnect step follows 7
            // s later; both name and password are trimmed before encoding.
            handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 500 * 1000);
            camera.sendIOCtrl(32774, AVIOCTRLDEFs.EcpQrcodeContent.encodeContent(wifiNameEdit.getText().toString().trim(), passwordEdit.getText().toString().trim(), 1, "change"));
            handler.sendEmptyMessageDelayed(MSG_WAIT_DISCONNECT, 7000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_device_wifi);
        initView();
        hideActionBar();
        // A missing extra leaves camera null, so nothing is requested and only the toolbar is set
        // up; a disconnected camera shows the retry layout with its button hidden and returns
        // before modifyToolBar.
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        camera = deviceItem == null ? null : CameraHub.getInstance().findCamera(deviceItem.uuid);
        if (camera != null) {
            camera.registerICameraListener(this);
            if (!camera.isConnected()) {
                retryButton.setVisibility(View.GONE);
                setSearchViewState(true);
                return;
            } else {
                camera.registerICameraListener(this);
                requestWifiList();
            }
        }
        modifyToolBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping every pending message stops the timed sequence from touching the camera or
            // views after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Replies arriving while paused are not delivered here; onResume registers the
            // listener again.
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * A reported SSID different from the recorded one counts as success; for example, with current
     * "A" and reply "B", the entry "B" gets status 1, all others 0, and "B" becomes current, while
     * a reply of "A" shows the failure toast.
     */
    private void showChangeResult(String wifiName) {
        hideLoading();
        if (!TextUtils.equals(wifiName, currentWifiName)) {
            for (int i = 0; i < wifiList.size(); i++) {
                if (TextUtils.equals(wifiName, wifiList.get(i).ssid)) {
                    wifiList.get(i).status = 1;
                } else {
                    wifiList.get(i).status = 0;
                }
            }
            ToastUtils.showToast(this, getString(R.string.setting_success));
            currentWifiName = wifiName;
            wifiAdapter.notifyDataSetChanged();
        } else {
            ToastUtils.showToast(this, getString(R.string.change_wifi_failed));
        }
    }

    /**
     * True shows only the retry layout; false hides it and restores the tips and search views.
     */
    private void setSearchViewState(boolean isRetryState) {
        if (isRetryState) {
            tipsView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
        } else {
            retryLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
        }
    }

    private void onRetryClick(View view) {
        // Restores the search views before resending the list request, whose 60 s timer may bring
        // the retry view back.
        setSearchViewState(false);
        requestWifiList();
    }

    private void onShowPasswordChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the caret to the end after the transformation change, using the trimmed length;
        // for "abc  " the caret lands at 3, before the trailing spaces.
        int pos = passwordEdit.getText().toString().trim().length();
        if (pos > 0) {
            passwordEdit.setSelection(pos);
        }
    }

    /**
     * Fetches the device password from the backend on an IO thread and applies it on the main
     * thread; it runs only when connection state 5 is reported.
     */
    private void requestDeviceInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(camera.deviceId));
        BizApiProvider.getApi().getDevicePassword(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<DeviceItem>() {
                    @Override
                    protected void onData(DeviceItem deviceItem) {
                        if (camera != null && deviceItem != null) {
                            camera.disableLanSearch(deviceItem.password);
                            camera.reSendPwd();
                        }
                    }
                });
    }

    private void requestWifiList() {
        if (camera != null) {
            // Sends type 832 with four zero bytes; the 60 s timer is removed when the 833 reply
            // arrives.
            camera.sendIOCtrl(832, new byte[4]);
            handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT_SEND, 60 * 1000);
        }
    }

    private void refreshWifiList() {
        hideLoading();
        // An empty result keeps the search layout visible and the list hidden.
        if (wifiList.size() > 0) {
            searchList.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }
        wifiAdapter.notifyDataSetChanged();
    }

    @Override
    public void receiveIOCtrlData(int sType, byte[] data) {
        // Parsing fills a local list on the calling thread, and only the swap into wifiList runs
        // on the UI thread, where the adapter reads it.
        if (sType == 833) {
            ArrayList<WifiAp> parsedList = new ArrayList<>();
            handler.removeMessages(MSG_CHECK_TIMEOUT_SEND);
            ByteUtil.BinaryReader reader = new ByteUtil.BinaryReader(data);
            // the access point count arrives in the opposite byte order
            int size = Integer.reverseBytes(reader.readInt());
            // each access point record holds a 32-byte SSID followed by four single-byte fields
            size = Math.min(size, Math.max(0, (data.length - 4) / 36));
            // The count was clamped above to the records that fit: a 112-byte reply holds (112 -
            // 4) / 36 = 3 records, so a count of 5 reads 3, and a zero or negative count skips the
            // loop.
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    WifiAp ap = new WifiAp();
                    ap.ssid = reader.readString(32);
                    ap.mode = reader.readByte();
                    ap.encryption = reader.readByte();
                    ap.signal = reader.readByte();
                    ap.status = reader.readByte();
                    TgLogger.infoWithProcess(TAG, "status=" + (int) ap.status);
                    // Entries with an empty SSID or one starting with the scan prefix are dropped;
                    // if several report status 1, the last one becomes currentWifiName.
                    if (!TextUtils.isEmpty(ap.ssid) && !ap.ssid.startsWith(WifiScanPrefix.INSTANCE.getPrefix())) {
                        parsedList.add(ap);
                        if (ap.status == 1) {
                            currentWifiName = ap.ssid;
                            TgLogger.infoWithProcess(TAG, "currentWifi=" + currentWifiName);
                        }
                    }
                }
            }
            runOnUiThread(() -> {
                wifiList.clear();
                wifiList.addAll(parsedList);
                refreshWifiList();
            });
        } else if (sType == 837) {
            TgLogger.infoWithProcess(TAG, "IOTYPE_USER_IPCAM_GETWIFI_RESP");
            byte[] ssidBytes = new byte[32];
            // At most 32 bytes are copied, so a shorter reply leaves zeros that end the name; for
            // "Home" followed by zeros, len is 4.
            System.arraycopy(data, 0, ssidBytes, 0, Math.min(data.length, 32));
            // the SSID is zero-terminated within a 32-byte field
            int len = 0;
            for (int i = 0; i < 32; i++) {
                if (ssidBytes[i] != 0) {
                    len++;
                } else {
                    break;
                }
            }

            byte[] temp = new byte[len];
            System.arraycopy(ssidBytes, 0, temp, 0, len);
            // Decoded with the platform default charset.
            String wifiName = new String(temp);
            TgLogger.infoWithProcess(TAG, wifiName);
            // Both the poll and the timeout are cancelled before the result is shown, so neither
            // fires afterwards.
            handler.removeMessages(MSG_CHECK_CONNECTION);
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            runOnUiThread(() -> showChangeResult(wifiName));
        }
    }

    @Override
    public void onConnectClick(int index) {
        // Tapping a network other than the current one shows the entry form prefilled with its
        // SSID; tapping the current network hides the form instead.
        selectedWifi = wifiList.get(index);
        String ssid = selectedWifi.ssid;
        if (!TextUtils.equals(currentWifiName, ssid)) {
            if (wifiLayout.getVisibility() == View.GONE) {
                wifiLayout.setVisibility(View.VISIBLE);
            }
            wifiNameEdit.setText(ssid);
            wifiNameEdit.setSelection(ssid.length());
            if (selectedWifi != null && selectedWifi.encryption != 1) {
                sendButton.setEnabled(false);
            }
        } else if (wifiLayout.getVisibility() == View.VISIBLE) {
            wifiLayout.setVisibility(View.GONE);
        }
    }

    private void handleConnectState(int state) {
        // Only state 5 triggers the password request; every other state is ignored.
        if (state == 5) {
            requestDeviceInfo();
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        // Connection states are handled on the UI thread.
        runOnUiThread(() -> handleConnectState(state));
    }

}
