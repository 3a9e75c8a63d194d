/*
 * Finds a camera through its own Wi-Fi access point and adds it. Each resume after the first runs
 * checkApConnection, which needs the phone to be on a 2.4 GHz network whose SSID starts with the
 * scan prefix, and then starts a UDP search. A device reply, or a 2-second fallback, leads to
 * connectCamera, which opens a Cs2Camera under a 60-second timeout. Timers and camera callbacks
 * all go through one Handler, on the looper of the thread that built the fragment. Once connected,
 * the device is either saved locally (LAN search) or asked for its Wi-Fi list, which is parsed and
 * passed to the GuideCallback.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.appbase.custom.base.UDPDevice;
import com.base.BaseFragment;
import com.zaldefen.view.BasePopupWindow;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.NetworkUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.brirolin.module.core.wifi.scan.WifiScanPrefix;
import com.tg.app.R;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.util.AnalyticsUtil;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ByteUtil;
import com.tg.appcommon.android.CustomDialog;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceItem_;
import com.tg.data.media.OnICameraListener;
import com.tg.network.socket.UdpSocketBase;
import com.tg.network.socket.UdpWifiSocket;

import java.util.ArrayList;

import zoom.GuideCallback;

/**
 * AP搜索，连接界面
 */
public class ApSearchFragment extends BaseFragment implements OnICameraListener, View.OnClickListener {

    public static final String TAG = ApSearchFragment.class.getSimpleName();

    /**
     * WIFI_CHECK is posted once the camera connects, SEARCH_TIMEOUT 60 s after connectCamera or at
     * once when the AP check fails, SEARCH_RESULT after a type 833 reply is parsed, and
     * CONNECT_CAMERA 2 s after the UDP search starts.
     */
    private static final int MSG_WIFI_CHECK = 1;
    private static final int MSG_SEARCH_TIMEOUT = 2;
    private static final int MSG_SEARCH_RESULT = 3;
    private static final int MSG_CONNECT_CAMERA = 4;

    /**
     * Set only when the AP check passes, and used as the first argument when the Cs2Camera is
     * built.
     */
    private String apSsid;
    /**
     * The first onResume is skipped, so the check runs only when the user comes back to this
     * screen, for example from the Wi-Fi picker.
     */
    boolean firstResume = true;
    private BasePopupWindow tipPopup;
    private GuideCallback callback;
    private Camera camera;
    /**
     * Holds each parsed WifiAp as a JSON string and is rebuilt on every 833 reply.
     */
    private final ArrayList<String> searchResults = new ArrayList<>();
    /**
     * Used as is when no UDP device answers within 2 s; onDeviceFound replaces it with the
     * device's p2pid.
     */
    private String p2pId = "BRIROLIN-000500-CYEEJ";
    /**
     * Stays null until the AP check passes, which is why onStop and MSG_CONNECT_CAMERA test it
     * before stopping.
     */
    private UdpSocketBase socketSearcher;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WIFI_CHECK: {
                    // Connected, so the pending 60 s timeout is dropped; otherwise it would still
                    // report failure and show the tip popup.
                    removeMessages(MSG_SEARCH_TIMEOUT);
                    // In LAN search mode the device is stored locally and reported as added, with
                    // no Wi-Fi list request.
                    if (CameraHub.getInstance().isLanSearchEnabled()) {
                        // 局域网环境直接添加
                        saveDevice();
                        hideLoading();
                        if (callback != null) {
                            callback.onDeviceAdded(camera.deviceId, camera.uid, 0, "", 1);
                        }
                        return;
                    }

                    // The reply comes back asynchronously through receiveIOCtrlData.
                    requestWifiList();
                    break;
                }

                case MSG_SEARCH_TIMEOUT: {
                    ApSearchFragment.this.hideLoading();
                    if (callback != null) {
                        callback.onWiredSearchFailed();
                    }
                    showTipPopup();
                    AnalyticsUtil.logNormal("ApSearch",
                            String.format("用户ID：%d，进行一次有线搜索，未搜索到设备",
                                    PreferenceUtils.getInt(getContext(), "pre_user_id")));
                    break;
                }

                case MSG_SEARCH_RESULT: {
                    ApSearchFragment.this.hideLoading();
                    // Nothing happens when no named network was parsed. Unregistering first stops
                    // further camera callbacks reaching this fragment once the flow moves on.
                    if (searchResults.size() > 0 && callback != null) {
                        camera.unregisterICameraListener(ApSearchFragment.this);
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("ext_lan_search_result", searchResults);
                        callback.showSearchConnect(bundle);
                    }
                    break;
                }

                // The fallback fires when no UDP reply came within 2 s, so the camera is tried
                // with the default p2pId.
                case MSG_CONNECT_CAMERA: {
                    if (socketSearcher != null) {
                        socketSearcher.stop();
                    }
                    connectCamera();
                    break;
                }

                default:
                    break;
            }
        }
    };

    private void connectCamera() {
        WifiScanHolder.getInstance().saveCurrentNetworkType(activity);
        camera = new Cs2Camera(this.apSsid, p2pId, "icam365", "12345");
        camera.registerICameraListener(this);
        camera.enableLanSearch();
        // The timeout is queued before connect, so a connect that never reports CONNECTED still
        // ends in MSG_SEARCH_TIMEOUT.
        handler.sendEmptyMessageDelayed(MSG_SEARCH_TIMEOUT, 60_000);
        camera.connect();
    }

    private void requestWifiList() {
        if (camera != null) {
            // Skipped when no camera exists yet. The payload is four zero bytes.
            camera.sendIOCtrl(832, new byte[4]);
        }
    }

    /**
     * Called by the UDP socket when a device answers. It stops the search and removes the 2 s
     * fallback so that connectCamera is not also run from MSG_CONNECT_CAMERA.
     */
    private void onDeviceFound(final UDPDevice device) {
        p2pId = device.p2pid;
        TgLogger.infoWithProcess(TAG, "OnReceiveUDPSocketLister = " + JSON.toJSONString(device));
        socketSearcher.stop();
        handler.removeMessages(MSG_CONNECT_CAMERA);
        connectCamera();
    }

    /**
     * Checks run in order and each failure returns early: no SSID or a wrong prefix is treated as
     * a timeout; in LAN mode a device already stored under this SSID shows a dialog; a network
     * outside 2.4 GHz reports failure without the tip popup.
     */
    private void checkApConnection() {
        final WifiManager wifiManager = (WifiManager) requireContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info = wifiManager.getConnectionInfo();

        WifiAp wifiAp = NetworkUtils.getWifiAp(getContext());
        // 如果没有wifi名或者没有连上设备的wifi，按搜索超时处理
        if (TextUtils.isEmpty(wifiAp.ssid) || !wifiAp.ssid.startsWith(WifiScanPrefix.INSTANCE.getPrefix())) {
            handler.sendEmptyMessage(MSG_SEARCH_TIMEOUT);
            return;
        }

        // 如果是有线搜索并且已经在设备列表添加了该设备，只提示该设备已存在
        if (CameraHub.getInstance().isLanSearchEnabled()) {
            // Any stored DeviceItem whose uuid equals the SSID counts as already added.
            if (ObjectBoxUtil.getDeviceItemBox().query().equal(DeviceItem_.uuid, wifiAp.ssid).build().count() > 0) {
                new CustomDialog(activity).useCustomLayout()
                        .setTitle(R.string.ap_add_deivce_error)
                        .setMessage(R.string.ap_add_deivce_exist)
                        .setPositiveButton(R.string.confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (callback != null) {
                                    callback.onWiredSearchFailed();
                                }
                            }
                        }).show();
                return;
            }
        }

        // The frequency is in MHz and both bounds are exclusive. For example, 2437 starts the UDP
        // listener, while 5180 goes to onWiredSearchFailed.
        int frequency = info.getFrequency();
        if (2400 < frequency && frequency < 2500) {
            this.apSsid = wifiAp.ssid;
            startUdpListener();
        } else {
            if (callback != null) {
                callback.onWiredSearchFailed();
            }
        }
    }

    /**
     * Returns early when the popup is already open or the activity is finishing or destroyed, so
     * repeated timeouts and taps never stack popups.
     */
    private void showTipPopup() {
        if (tipPopup != null && tipPopup.isPopupShowing()) {
            return;
        }
        if (ActivityUtils.isFinishingOrDestroyed(getActivity())) {
            return;
        }
        tipPopup = new BasePopupWindow() {
            @Override
            protected void applyDefaultFocus() {
                tipPopup.setTouchFlags(true, false, false);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            protected void onViewInflated(@NonNull View view) {
                ImageButton btnClose = view.findViewById(R.id.add_close);
                btnClose.setOnClickListener(this::onCloseClick);
                tipPopup.getPopupWindow().setTouchInterceptor(this::onTouch);
                tipPopup.setOnDismissListener(this::restoreAlpha);
            }

            @Override
            protected void onContentReady(@NonNull View view) {
                TextView textView = view.findViewById(R.id.tv_ap_tips_setup_two_content);
                // Puts the device SSID prefix into the second setup step's text.
                textView.setText(String.format(ApSearchFragment.this.getResources().getString(R.string.ap_tips_setup_two_description),
                        WifiScanPrefix.INSTANCE.getPrefix()));
            }

            private void onCloseClick(View view) {
                tipPopup.dismiss();
            }

            private boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }

            private void restoreAlpha() {
                tipPopup.restoreWindowAlpha(ApSearchFragment.this.getActivity());
            }
        };

        tipPopup.showPopupWithDefaultSize(getActivity(), R.layout.ap_add_tip_pop, this.getView(), Gravity.CENTER);
    }

    /**
     * The socket is started before the search is sent, and the 2 s fallback is queued last, so it
     * runs only if no device answers first.
     */
    private void startSocketSearch() {
        showLoading();
        socketSearcher.startSocket();
        socketSearcher.sendSearch();
        handler.sendEmptyMessageDelayed(MSG_CONNECT_CAMERA, 2_000);
    }

    private void startUdpListener() {
        socketSearcher = new UdpWifiSocket(getActivity());
        // Replies are awaited on UDP port 7997 and delivered to onDeviceFound.
        socketSearcher.setPort(7997);
        socketSearcher.setDeviceListener(this::onDeviceFound);
        startSocketSearch();
    }

    /**
     * Names the device with the camera string plus the stored local count plus one. A missing
     * count gives 0, so the name ends in 1.
     */
    private void saveDevice() {
        int num = PreferenceUtils.getInt(activity, "pre_device_local_num", 0);
        num++;
        DeviceItem deviceItem = new DeviceItem();
        deviceItem.name = getString(R.string.camera) + num;
        deviceItem.p2p_id = p2pId;
        deviceItem.uuid = camera.uid;
        deviceItem.password = "12345";
        deviceItem.device_type = "wifi";
        ObjectBoxUtil.getDeviceItemBox().put(deviceItem);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.how_to_connect_device) {
            showTipPopup();
        } else if (id == R.id.btn_ap_search_set_wifi) {
            Intent i = new Intent();
            // Opens the system Wi-Fi picker. Returning from it triggers onResume, which runs the
            // AP check.
            i.setAction("android.net.wifi.PICK_WIFI_NETWORK");
            startActivity(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ap_search, container, false);
        v.findViewById(R.id.btn_ap_search_set_wifi).setOnClickListener(this);
        v.findViewById(R.id.how_to_connect_device).setOnClickListener(this);

        TextView tvConnectPower = v.findViewById(R.id.connect_power);
        if (tvConnectPower != null) {
            String powerDesc = getString(R.string.open_device_wifi);
            tvConnectPower.setText(String.format(powerDesc, WifiScanPrefix.INSTANCE.getPrefix()));
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The finding-device screen and the AP check both run on every resume but the first.
        if (firstResume) {
            firstResume = false;
        } else {
            if (callback != null) {
                callback.showFindingDevice();
            }
            checkApConnection();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
        // Clears every queued message, so no timeout, fallback connect or result is handled after
        // the fragment stops.
        handler.removeCallbacksAndMessages(null);
        if (socketSearcher != null) {
            socketSearcher.stop();
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Each record is a 32-byte SSID followed by four single bytes, 36 bytes in all.
        // Integer.reverseBytes swaps the byte order of the count that readInt returns.
        if (camera != null && type == 833) {
            searchResults.clear();
            ByteUtil.BinaryReader reader = new ByteUtil.BinaryReader(data);
            int count = Integer.reverseBytes(reader.readInt());
            // A count of zero or less returns without posting MSG_SEARCH_RESULT, so the list is
            // left empty and the flow waits.
            if (count <= 0) {
                return;
            }
            for (int i = 0; i < count; i++) {
                WifiAp wifiAp = new WifiAp();
                wifiAp.ssid = reader.readString(32);
                wifiAp.mode = reader.readByte();
                wifiAp.encryption = reader.readByte();
                wifiAp.signal = reader.readByte();
                wifiAp.status = reader.readByte();
                // Records with an empty SSID are dropped, so searchResults can end up shorter than
                // count.
                if (!TextUtils.isEmpty(wifiAp.ssid)) {
                    searchResults.add(JSON.toJSONString(wifiAp));
                }
            }
            handler.sendEmptyMessage(MSG_SEARCH_RESULT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void receiveUpdateConnectStates(int status) {
        // Only the connected state is acted on, and it is moved onto the handler so the follow-up
        // runs on its looper.
        if (status == Camera.CONNECTION_STATE_CONNECTED) {
            handler.sendEmptyMessage(MSG_WIFI_CHECK);
        }
    }

    /**
     * May be left null; every use of callback checks for it first.
     */
    public void setCallback(GuideCallback callback) {
        this.callback = callback;
    }
}
