/*
 * Adds a Wi-Fi camera through one shared instance. The phone joins the given Wi-Fi network, or
 * uses it if it is already current, and a UDP search on port 7997 looks for the device's P2P id. A
 * Cs2Camera is then connected and sent the account, password, user id and bind token. The int
 * state field orders the stages: idle while joining, searching, camera connecting, device
 * connected, then finished. Each delayed timeout checks that field and acts only if its stage has
 * not moved on. Results go to the AddWifiCallback set before connectWifi, and reset() clears
 * per-session fields between runs.
 */
package com.brirolin.module.add.configure;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.util.idgen.IdGenerator;
import bindtoken.BindTokenHelper;
import com.alibaba.fastjson.JSON;
import com.appbase.custom.base.UDPDevice;
import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.WifiStateMonitor;
import com.tg.appcommon.android.WifiStateReceiver;
import com.tg.appcommon.android.WifiUtil;
import com.tg.data.media.OnICameraListener;
import com.tg.network.socket.UdpSocketBase;
import com.tg.network.socket.UdpWifiSocket;

class AddWifiDeviceHelper {

    private static final String TAG = "AddWifiDeviceHelper";

    private static final int STATE_IDLE = 0;

    private static final int STATE_SEARCHING = 1;

    private static final int STATE_CAMERA_CONNECTING = 2;

    private static final int STATE_DEVICE_WIFI_CONNECTED = 3;

    private static final int STATE_FAILED = -1;

    private static final int STATE_FINISHED = 4;

    private static final long DEFAULT_TIMEOUT_MS = 200 * 1000;

    /**
     * Once connectWifi has asked to join a network, onConnectWifiTimeout runs after this delay and
     * reports ERROR_CONNECT_WIFI if state is still STATE_IDLE.
     */
    private static final long CONNECT_WIFI_TIMEOUT_MS = 40 * 1000;

    /**
     * Error codes passed to AddWifiCallback.onFailed: P2P link lost after all retries, no
     * set-Wi-Fi response within 3 s, and Wi-Fi not joined in time.
     */
    public static final int ERROR_P2P_CONNECT = 5;

    public static final int ERROR_CONFIG_NETWORK = 6;

    public static final int ERROR_CONNECT_WIFI = 4;


    /**
     * Stage marker read by every timeout and search callback, so that a late callback from an
     * earlier stage does nothing.
     */
    private int state = STATE_IDLE;

    private int userId;

    private String account;

    private String wifiSsid;

    private String wifiSecurity;

    private String password;

    private String bindToken;

    /**
     * Default P2P id, used when setDeviceInfo gets an empty id; the UDP search overwrites it with
     * the id the device reports.
     */
    private String p2pId = "BRIROLIN-000500-CYEEJ";

    private AddWifiCallback configureCallback;

    /**
     * Together with hasRetriedConnect this forms the retry ladder for lost P2P links in
     * receiveUpdateConnectStates.
     */
    private boolean isReConnect = false;

    private boolean hasRetriedConnect = false;

    private long lastTimestamp = 0L;

    private String wifiPassword;

    private Camera camera;

    private UdpSocketBase udpSocket;

    private OnICameraListener cameraListener;

    /**
     * Created once and kept for the life of the singleton; it is unregistered before each result
     * is reported.
     */
    private final WifiStateMonitor wifiHelper = new WifiStateMonitor();


    public interface AddWifiCallback {

        void onSuccess(String bindDevice);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * The calls run in this order because setDeviceInfo installs the camera listener that
     * connectCamera later registers, and the callback must be in place before connectWifi can
     * start the flow; a bind token set earlier with setBindToken is kept, as neither call clears
     * it.
     */
    @Deprecated
    public static void configureDevice(int userId, String wifiSsid, String wifiPassword, String wifiSecurity, String account, String password, String p2pId, AddWifiCallback callback) {
        getInstance().setDeviceInfo(account, password, p2pId, userId);
        getInstance().setConfigureCallback(callback);
        getInstance().connectWifi(wifiSsid, wifiPassword, wifiSecurity);
    }

    private void stopUdpSearch() {
        if (udpSocket != null) udpSocket.stop();
    }

    private void registerWifiReceiver() {
        wifiHelper.register(AppContext.getApplication());
        // onConnected leads into checkCurrentWifi, so a join started by connectWifi continues with
        // the UDP search once the target SSID becomes current.
        wifiHelper.setListener(new WifiStateReceiver.WifiStateListener() {
            @Override
            public void onWifiEnabled() {
                TgLogger.infoWithProcess(TAG, "onWifiListChanged");
            }

            @Override
            public void onConnected() {
                TgLogger.infoWithProcess(TAG, "onWifiConnected");
                checkCurrentWifi();
            }

            @Override
            public void onUnavailable() {
                TgLogger.infoWithProcess(TAG, "onUnavailable");
            }
        });
    }

    public void setDeviceInfo(String account, String password, String p2pId, int userId) {
        this.account = account;
        this.password = password;
        this.userId = userId;

        // An empty id, for example "", falls back to the default id so that connectCamera always
        // has a P2P id to try.
        if (!TextUtils.isEmpty(p2pId)) {
            this.p2pId = p2pId;
        } else {
            this.p2pId = "BRIROLIN-000500-CYEEJ";
        }

        // reset() clears cameraListener, so this method must run again after a reset before a
        // camera is connected.
        this.setCameraListener(innerCameraListener);
    }

    public void connectWifi(String wifiSsid, String wifiPassword, String wifiSecurity) {
        this.wifiSecurity = wifiSecurity;
        this.wifiPassword = wifiPassword;

        registerWifiReceiver();

        final WifiManager wifiManager = (WifiManager) AppContext.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // WifiManager reports the SSID in double quotes, so they are removed before comparing with
        // the plain wifiSsid.
        String curWifi = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        TgLogger.infoWithProcess(TAG, "connectWifi: curWifi = " + curWifi + ", wifi = " + wifiSsid);
        this.wifiSsid = wifiSsid;
        if (!TextUtils.isEmpty(curWifi) && TextUtils.equals(curWifi, wifiSsid)) {
            TgLogger.infoWithProcess(TAG, "initSearch");
            startUdpSearch();
        } else {
            TgLogger.infoWithProcess(TAG, "connectWifi: should add wifi");
            state = STATE_IDLE;
            // A missing password or security type means the network is added as an open network;
            // otherwise WifiUtil maps the security string to a cipher type.
            if (TextUtils.isEmpty(wifiPassword) || TextUtils.isEmpty(wifiSecurity)) {
                WifiScanHolder.getInstance().addOpenWifi(wifiSsid, AppContext.getApplication());
            } else {
                WifiScanHolder.getInstance().addWifiNetwork(wifiSsid, wifiPassword, AppContext.getApplication(),true, WifiUtil.getCipherType(wifiSecurity));
            }
            // Joining goes on in the background; the receiver starts the search when the SSID
            // matches, and this timeout covers the case where it never does.
            ThreadUtils.runOnUiThreadDelayed(this::onConnectWifiTimeout, CONNECT_WIFI_TIMEOUT_MS);
        }
    }

    private void onConnectWifiTimeout() {
        // With no callback the state still becomes STATE_FAILED, but nothing is reported and the
        // receiver stays registered.
        if (state == STATE_IDLE) {
            state = STATE_FAILED;
            if (configureCallback != null) {
                wifiHelper.unregister(AppContext.getApplication());
                configureCallback.onFailed(ERROR_CONNECT_WIFI, "connect wifi fail");
            }
        }
    }

    public void reset() {
        // The listener is removed from the camera first because the camera reference is dropped
        // just below. state, wifiSsid and udpSocket are kept, and the stopped socket is reused by
        // the next startUdpSearch.
        if (cameraListener != null && camera != null) {
            camera.unregisterICameraListener(cameraListener);
        }
        isReConnect = false;
        hasRetriedConnect = false;
        account = null;
        password = null;
        camera = null;
        bindToken = null;
        lastTimestamp = 0;
        p2pId = "BRIROLIN-000500-CYEEJ";
        cameraListener = null;
        configureCallback = null;
        try {
            stopUdpSearch();
        } catch (Throwable e) {
            //ignore
        }
    }


    private AddWifiDeviceHelper() {
        registerWifiReceiver();
    }

    private final OnICameraListener innerCameraListener = new OnICameraListener() {
        @Override
        public void receiveUpdateConnectStates(int state) {
            TgLogger.infoWithProcess(TAG, "receiveUpdateConnectStates state = " + state);
            // 2: connected
            if (state == Camera.CONNECTION_STATE_CONNECTED) {
                AddWifiDeviceHelper.this.state = STATE_DEVICE_WIFI_CONNECTED;
                if (TextUtils.isEmpty(bindToken)) {
                    bindToken = IdGenerator.next();
                }

                TgLogger.infoWithProcess(TAG, "bindToken = " + bindToken + ", userid = " + userId);

                if (camera != null) {
                    // 32774: set wifi request
                    camera.sendIOCtrl(32774,
                            AVIOCTRLDEFs.EcpQrcodeContent.encodeContent(account, password, userId, bindToken));
                }

                ThreadUtils.getMainHandler().postDelayed(() -> checkConfigFail(), 3000);
            } else if (state == Camera.CONNECTION_STATE_CONNECT_FAILED || state == Camera.CONNECTION_STATE_DISCONNECTED) {
                TgLogger.infoWithProcess(TAG, "receiveUpdateConnectStates   === " + state + ", isReConnect = " + isReConnect);
                // Ladder on repeated failures: 1st reconnects the camera; 2nd rejoins Wi-Fi and
                // searches again (hasRetriedConnect true, isReConnect false); 3rd reconnects
                // again; 4th reports ERROR_P2P_CONNECT.
                if (!isReConnect) {
                    if (camera != null) {
                        camera.connect();
                        isReConnect = true;
                    }
                } else {
                    if (hasRetriedConnect) {
                        if (configureCallback != null) {
                            wifiHelper.unregister(AppContext.getApplication());
                            configureCallback.onFailed(ERROR_P2P_CONNECT, "connect p2p fail");
                        }

                    } else {
                        connectWifi(wifiSsid, wifiPassword, wifiSecurity);
                        hasRetriedConnect = true;
                        isReConnect = false;
                    }
                }
            }
        }

        private void checkConfigFail() {
            // This state is the outer field, since this method has no parameter of that name.
            if (STATE_DEVICE_WIFI_CONNECTED == state) {
                if (configureCallback != null) {
                    wifiHelper.unregister(AppContext.getApplication());
                    configureCallback.onFailed(ERROR_CONFIG_NETWORK, "config device network fail");
                }
            }
        }

        @Override
        public void receiveIOCtrlData(int type, byte[] data) {
            TgLogger.infoWithProcess(TAG, "receiveIOCtrlData: type = " + type);
            // According to its log, 32775 is the set-Wi-Fi response. It is handled on the UI
            // thread, which is also where the 3 s checkConfigFail runs, so that check sees
            // STATE_FINISHED once this has run.
            if (type == 32775) {
                TgLogger.infoWithProcess(TAG, "receiveIOCtrlData: IOTYPE_USEREX_IPCAM_APLINK_SETWIFI_RESP");
                ThreadUtils.runOnUiThread(() -> onSetWifiResp());
            }
        }

        private void onSetWifiResp() {
            if (camera instanceof Cs2Camera) {
                ((Cs2Camera) camera).disableLanSearch("123456");
            }

            if (configureCallback != null) {
                TgLogger.infoWithProcess(TAG, "receiveIOCtrlData: IOTYPE_USEREX_IPCAM_APLINK_SETWIFI_RESP notify success");
                state = STATE_FINISHED;
                wifiHelper.unregister(AppContext.getApplication());
                // BindTokenHelper builds the success string from the account, password, user id
                // and the bind token sent earlier; that string is handed to onSuccess.
                String result = BindTokenHelper.buildResult(account, password, String.valueOf(userId), bindToken);
                configureCallback.onSuccess(result);
            }
        }
    };

    private void onUdpDeviceFound(UDPDevice device) {
        p2pId = device.p2pid;
        TgLogger.infoWithProcess(TAG, "OnReceiveUDPSocketLister p2pid = " + p2pId);
        TgLogger.infoWithProcess(TAG, "OnReceiveUDPSocketLister device = " + JSON.toJSONString(device));
        TgLogger.infoWithProcess(TAG, "OnReceiveUDPSocketLister mState = " + state);

        // The search stops after the first device answers, so later replies cannot replace this
        // p2pId.
        stopUdpSearch();
        if (camera != null) {
            camera.p2pid = device.p2pid;
        }
        ThreadUtils.runOnUiThread(() -> onSearchResult());
    }

    /**
     * Runs 3 s after the search starts. If no device has answered, the camera is connected with
     * whatever p2pId is current, either the default or the one from setDeviceInfo.
     */
    private void onSearchTimeout() {
        if (state == STATE_SEARCHING) {
            TgLogger.infoWithProcess(TAG, "search getWifiListFormCS2 mState = " + state);
            connectCamera();
        }
    }

    private void onSearchResult() {
        // Both this and onSearchTimeout require STATE_SEARCHING, and connectCamera leaves that
        // state, so only the first of the two connects.
        if (state == STATE_SEARCHING) {
            connectCamera();
        }
    }

    private void startUdpSearch() {
        TgLogger.infoWithProcess(TAG, "initSearch udpSocket = " + udpSocket);
        // The socket is made once and reused by later runs; the device listener is attached only
        // at creation.
        if (udpSocket == null) {
            udpSocket = new UdpWifiSocket(AppContext.getApplication());
            udpSocket.setPort(7997);
            udpSocket.setDeviceListener(device -> onUdpDeviceFound(device));
        }

        startSearch();
    }

    private void checkCurrentWifi() {
        final WifiManager wifiManager = (WifiManager) AppContext.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String wifi = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        TgLogger.infoWithProcess(TAG, "wifiConnected wifi = " + wifi);
        // Connection events for any other network are ignored, so the search starts only on the
        // target SSID.
        if (!TextUtils.isEmpty(wifi) && wifi.equals(wifiSsid)) {
            startUdpSearch();
        }
    }


    private void connectCamera() {
        state = STATE_CAMERA_CONNECTING;
        // A new Cs2Camera is built on every connect attempt from the SSID and the current p2pId.
        camera = new Cs2Camera(wifiSsid, p2pId, "icam365", "12345");
        TgLogger.infoWithProcess(TAG, "Cs2Camera getWifiListFormCS2 " + wifiSsid + "  ->>> :" + p2pId);
        camera.registerICameraListener(cameraListener);
        camera.enableLanSearch();
        camera.connect();
    }

    private void startSearch() {
        TgLogger.infoWithProcess(TAG, "search: " + this.state);
        // The guard stops a second search when both connectWifi and the Wi-Fi receiver trigger
        // one.
        if (state != STATE_SEARCHING) {
            state = STATE_SEARCHING;
            udpSocket.startSocket();
            udpSocket.sendSearch();
            ThreadUtils.runOnUiThreadDelayed(() -> onSearchTimeout(), 3000L);
        }
    }

    public void setBindToken(String bindToken) {
        // A preset token is sent as is; if it is empty at connect time, a new one is generated.
        this.bindToken = bindToken;
    }

    public void setCameraListener(OnICameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    public void setConfigureCallback(AddWifiCallback configureCallback) {
        this.configureCallback = configureCallback;
    }

    public static AddWifiDeviceHelper getInstance() {
        // The holder class creates the single instance on the first call, through class
        // initialization.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final AddWifiDeviceHelper INSTANCE = new AddWifiDeviceHelper();
    }
}
