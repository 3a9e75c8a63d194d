/*
 * Keeps one Socket.IO connection for the app process and fans out its server events. Most events
 * become in-package broadcasts; doorbell events also go to EventCenter; webrtc payloads and
 * connect/disconnect status go to a Messenger on the RTC side; log-upload requests go to
 * LogUploader. Callers set the user id and then call connect, which builds the socket, registers
 * listeners and starts a HeartBeatTimer. Each beat, and each network that gains internet,
 * re-checks the link and reconnects, while destroy tears everything down. The socket, connected
 * flag, rtcMessenger and heartbeat are shared state across all these paths.
 */
package com.brirolin.module.socket;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.core.trouble.shooting.logging.LogUploader;
import com.tg.app.util.EventTracker;
import com.tg.appcommon.android.TgLogger;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URL;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import api.ApiUrl;
import events.DataEvent;
import events.EventCenter;

class SocketIoManager implements HeartBeatTimer.HeartBeatListener {
    private static final String LOG_TAG = SocketConstants.LOG_TAG + "SocketIoConnection";
    private static final String EVENT_CONNECT = "socket_connect";
    private static final String EVENT_DISCONNECT = "socket_disconnect";
    // bundle key shared with the RTC process
    private static final String RTC_BUNDLE_DATA = "RtcIProcess_bundle_data";

    /**
     * Sent as user_id in the connection query and in event reports. It is 0 until setUserId runs,
     * so set it before connect.
     */
    private int userId;

    private Context context;
    private Socket socket;
    private HeartBeatTimer heartBeat;
    private HeartBeatTimer.HeartBeatListener heartBeatListener;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SocketIoManager instance;

    /**
     * Reply-to Messenger of the latest message from the RTC side. It is null until that side sends
     * something, and while it is null every outgoing RTC message is dropped.
     */
    private Messenger rtcMessenger;
    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
     * that thread must have a looper.
     */
    private final Messenger incomingMessenger = new Messenger(new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every incoming message overwrites the reply target, so later events go back to
            // whichever client sent last.
            rtcMessenger = msg.replyTo;
            Bundle data = msg.getData();
            String rtcEvent = data.getString(RTC_BUNDLE_DATA);
            TgLogger.infoWithProcess(LOG_TAG, "[receiveEventFromRTC] is-connected = " + (socket != null && socket.connected()) );
            TgLogger.infoWithProcess(LOG_TAG, "[receiveEventFromRTC] data = " + rtcEvent );

            // Text from the RTC side is emitted as a Socket.IO message only while connected.
            // Otherwise it is logged and dropped, not queued.
            if (null != socket && socket.connected()) {
                if (!TextUtils.isEmpty(rtcEvent)) {
                    socket.send(rtcEvent);
                    TgLogger.infoWithProcess(LOG_TAG, "[receiveEventFromRTC] sent via socket");
                }
            } else {
                TgLogger.infoWithProcess(LOG_TAG, "[receiveEventFromRTC] socket offline" );
            }
        }
    });
    /**
     * Backs isConnected. It is false when connect starts, on disconnect and on a missed beat; it
     * is true on the connect event and on a beat that finds the socket connected.
     */
    private boolean connected = false;
    /**
     * Count of missed beats for onHeartBeat; it is reset only after a full rebuild.
     */
    private int disconnectedTimes = 0;

    /**
     * Sends a status word such as connect or disconnect to the RTC side with what = 0, while
     * server payloads use what = 1. It does nothing until an RTC messenger has been recorded.
     */
    private void sendEventToRtc(String data) {
        Message message = new Message();
        message.what = 0;

        try {
            TgLogger.infoWithProcess(LOG_TAG, "[sendEventToRTC] " + data);
            if(rtcMessenger != null) {
                Bundle bundle = new Bundle();
                bundle.putString(RTC_BUNDLE_DATA,data);
                message.setData(bundle);
                rtcMessenger.send(message);
            }
        } catch (Exception e) {
            if(rtcMessenger != null) {
                TgLogger.infoWithProcess(LOG_TAG,"[sendEventToRTC] send to webretc message failed, clientMessenger  " + rtcMessenger.getBinder().isBinderAlive());
            }
        }
    }

    /**
     * Registers two things once, since the singleton is never replaced. The first is the destroy
     * broadcast, limited to this app on API 33+ through RECEIVER_NOT_EXPORTED. The second is a
     * network callback that turns regained connectivity into an immediate heart-beat check.
     */
    private SocketIoManager(final Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(SocketConstants.ACTION_SOCKET_DESTROY);
        SocketDestroyReceiver destroyReceiver = new SocketDestroyReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(destroyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(destroyReceiver, filter);
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ConnectivityManager.NetworkCallback callBack = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(@NotNull Network network, @NotNull NetworkCapabilities networkCapabilities) {
                super.onCapabilitiesChanged(network, networkCapabilities);
                checkNetworkCapabilities(networkCapabilities);
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
                // The lost network may not be the active one, so the check is redone on whatever
                // network is now active. Below API 23 no active network is looked up, and the
                // method returns early.
                if (connectivityManager != null) {
                    Network activeNetwork = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        activeNetwork = connectivityManager.getActiveNetwork();
                    }

                    if (activeNetwork == null) {
                        return;
                    }
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    checkNetworkCapabilities(networkCapabilities);
                }
            }
        };
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        if (connectivityManager != null) {
            connectivityManager.registerNetworkCallback(builder.build(), callBack);
        }
    }

    private void checkNetworkCapabilities(NetworkCapabilities networkCapabilities) {
        // heartBeat is null before the first connect and after destroy, so network changes at
        // those times trigger nothing.
        if (networkCapabilities == null || heartBeat == null) return;
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            onHeartBeat();
        }
    }

    /**
     * Double-checked locking. The first caller's context builds the instance, reduced to its
     * application context so that no Activity is held. Context arguments from later callers are
     * ignored.
     */
    public static SocketIoManager getInstance(Context context) {
        if (null == instance) {
                synchronized (SocketIoManager.class) {
                    if (null == instance) {
                        instance = new SocketIoManager(context.getApplicationContext());
                    }
                }
        }

        return instance;
    }

    /**
     * Disconnects and closes the socket, tells the RTC side, and 5 s later logs whether the socket
     * really went down. The socket reference is kept. With heartBeat and heartBeatListener
     * cleared, no timer or network change reconnects it until connect is called again, and the
     * listener must be set again.
     */
    public void destroy() {
        TgLogger.infoWithProcess(LOG_TAG, "[destroy]: destroy connection");
        if (socket != null) {
            if (socket.connected()) {
                TgLogger.infoWithProcess(LOG_TAG, "[destroy]: now socket is connected");
            }

            socket.disconnect();
            socket.close();

            sendEventToRtc("disconnect");
            TgLogger.infoWithProcess(LOG_TAG, "[destroy]: call disconnect ...");
            // Posting to the main looper lets the delayed re-check run even when destroy is called
            // from a thread without a looper.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                checkConnectionOnDestroy();
            }, 5000);
        } else {
            TgLogger.infoWithProcess(LOG_TAG, "[destroy]: socket is null");
        }

        // Runs after close, while socket still refers to the closed instance.
        removeSocketListeners();

        if (heartBeat != null) heartBeat.stop();
        heartBeat = null;
        heartBeatListener = null;
        connected = false;
    }

    private void checkConnectionOnDestroy() {
        boolean connected = false;
        if (null != socket) {
            connected = socket.connected();
        }
        if (connected) {
            TgLogger.infoWithProcess(LOG_TAG, "[destroy]: re-check , socket is still connected");
        } else {
            TgLogger.infoWithProcess(LOG_TAG, "[destroy]: re-check , socket is disconnect");
        }
    }

    /**
     * Always replaces the socket. The old one is disconnected and closed, and the new one is built
     * from the stored preference URL if one is set, otherwise from ApiUrl.WEBSOCKET_URL.
     */
    public void connect() {
        TgLogger.infoWithProcess(LOG_TAG, "[connect] *************************************** start ...");
        if (context == null) {
            TgLogger.infoWithProcess(LOG_TAG, "[connect] context == null");
            return;
        }
       if (socket != null) {
           socket.disconnect();
           socket.close();
       }
        try {
            String defaultSocketUrl = ApiUrl.WEBSOCKET_URL;
            String localSocketUrl = PreferenceUtils.getString(context, "pre_websocket_url");
            TgLogger.infoWithProcess(LOG_TAG, "[connect] localUrl = " + localSocketUrl);
            if (!TextUtils.isEmpty(localSocketUrl)) {
                defaultSocketUrl = localSocketUrl;
            }
            defaultSocketUrl = defaultSocketUrl.replace("wss://", "https://")
                    .replace("ws://", "http://");
            if (HostConfig.getPreEnv()) {
                defaultSocketUrl = defaultSocketUrl.replace("https://", "http://");
            }
            URL url = new URL(defaultSocketUrl);
            int port = url.getPort();//getPort()返回-1
            if(port == -1){
                if(TextUtils.equals(url.getProtocol(), "https")){
                    port = 443; //https默认端口号为443
                }else{//默认http请求的端口号
                    port = 80;
                }
            }
            String baseUrl = String.format("%s://%s:%s", url.getProtocol(), url.getHost(), port);
            TgLogger.infoWithProcess(LOG_TAG, "[connect] socketUrl = " + baseUrl);
            IO.Options opts = new IO.Options();
            opts.path = url.getPath();
            // The server receives the user and client identity through this query string, so
            // userId must already be set.
            opts.query = "user_id=" + userId
                    + "&target=app"
                    + "&platform=android&app_version="
                    + ActivityUtils.getVersionName(context);
            // Limits the client to the websocket transport, with no polling fallback.
            opts.transports = new String[]{"websocket"};
            TgLogger.infoWithProcess(LOG_TAG, "[connect] options.query = " + opts.query);
            // For https, an OkHttp client built on the platform's default trust managers is handed
            // to both the HTTP and the WebSocket factory. If building it fails, only a log line is
            // written and the options go on without it.
            if (!TextUtils.isEmpty(baseUrl) && baseUrl.contains("https")) {
                try {
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustManagerFactory.init((KeyStore) null);
                    X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                    SSLContext ctx = SSLContext.getInstance("SSL");
                    ctx.init(null, new TrustManager[] {trustManager}, null);
                    SSLSocketFactory sslSocketFactory =  ctx.getSocketFactory();
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .sslSocketFactory(sslSocketFactory, trustManager)
                            .build();
                    opts.callFactory = okHttpClient;
                    opts.webSocketFactory = okHttpClient;
                } catch (Throwable t) {
                    TgLogger.infoWithProcess(LOG_TAG, "[connect] error while create callFactory = " + t);
                }
            }
            // Listeners are attached before connect is called, so the connect event is not missed.
            socket = IO.socket(baseUrl, opts);
            registerSocketListeners();
            TgLogger.infoWithProcess(LOG_TAG, "[connect] calling connect ...");
            // Reset so that isConnected stays false until the connect event or a healthy beat.
            connected = false;
            socket.connect();
            EventTracker.startEvent(EVENT_CONNECT);
        } catch (Throwable e) {
            TgLogger.infoWithProcess(LOG_TAG, "[connect] error -  " + Log.getStackTraceString(e));
        }
        // Runs even when the try block failed, so later beats can still retry whatever socket
        // exists. The old timer is stopped first so that only one 30 s loop runs.
        if (heartBeat != null) heartBeat.stop();
        heartBeat = new HeartBeatTimer(this);
        heartBeat.start();
        TgLogger.infoWithProcess(LOG_TAG, "[connect] start heart beat ...");
        TgLogger.infoWithProcess(LOG_TAG, "[connect] *************************************** end ...");
    }

    public void setUserId(int userId) {
        TgLogger.infoWithProcess(LOG_TAG, "[setUserId] " + userId);
        this.userId = userId;
    }

    public boolean isConnected() {
        return connected;
    }


    @Override
    public void onHeartBeat() {
        if (null != socket && !socket.connected()) {
            connected = false;
            disconnectedTimes++;
            if (disconnectedTimes >= 5) {
                TgLogger.infoWithProcess(LOG_TAG, "[heart-beat]: NOT connected too many times, rebuild connection");
                connect();
                // Reset after connect, which has by then also replaced the heartBeat timer that
                // calls this method.
                disconnectedTimes = 0;
            } else {
                TgLogger.infoWithProcess(LOG_TAG, "[heart-beat]: NOT connected, retry");
                socket.connect();
            }
        }  else if (null != socket) {
            connected = true;
            TgLogger.infoWithProcess(LOG_TAG, "[heart-beat]: connected");
        }

        // The external listener runs on every beat, whatever the state of the link.
        if (null != heartBeatListener) {
            heartBeatListener.onHeartBeat();
        }
    }

    /**
     * Handed out so the RTC side can send to incomingMessenger; the replyTo of its messages then
     * becomes rtcMessenger.
     */
    public Messenger getMessenger() {
        return incomingMessenger;
    }

    public void setHeartBeatListener(HeartBeatTimer.HeartBeatListener heartBeatListener) {
        this.heartBeatListener = heartBeatListener;
    }

    /**
     * Runs on each successful connect. The RTC side hears connect, isConnected turns true, and the
     * outcome is reported.
     */
    private void onConnect(Object[] objects) {
        TgLogger.infoWithProcess(LOG_TAG, "[receive-event]: EVENT_CONNECT");
        sendEventToRtc("connect");
        connected = true;
        uploadEndEvent(EVENT_CONNECT, "connect");
    }

    /**
     * Reports the event name with the socket id, user id and status through EventTracker.endEvent.
     * socket.id may be null while not connected, which HashMap accepts. The report is posted so
     * that it runs on the main looper.
     */
    private void uploadEndEvent(String event, String status) {
        HashMap<String, String> map = new HashMap<>();
        map.put("socket_id", socket.id());
        map.put("user_id", String.valueOf(userId));
        map.put("status", status);
        TgLogger.infoWithProcess(LOG_TAG, "[uploadEnd-event] " + event + " stauts：" + status);
        new Handler(Looper.getMainLooper()).post(()-> {
            reportSocketEvent(event, map);
        });
    }
    private static void reportSocketEvent(String event, HashMap<String, String> mapData) {
        EventTracker.endEvent(event, mapData);
    }

    private static void logConnecting(Object[] objects) {
        TgLogger.infoWithProcess(LOG_TAG, "[receive-event]: EVENT_CONNECTING ");
    }

    /**
     * Calls startEvent again under EVENT_CONNECT, matching the endEvent that onConnect,
     * onConnectError or onConnectTimeout sends next.
     */
    private static void onReconnect(Object[] objects) {
        EventTracker.startEvent(EVENT_CONNECT);
        TgLogger.infoWithProcess(LOG_TAG, "[receive-event]: EVENT_RECONNECT" + Arrays.toString(objects));
    }

    /**
     * A Throwable first argument is logged with its full stack trace; anything else is printed as
     * an array.
     */
    private void onConnectError(Object[] objects) {
        uploadEndEvent(EVENT_CONNECT, "connect_error");
        if (objects.length > 0 && objects[0] instanceof Throwable) {
            TgLogger.infoWithProcess(LOG_TAG, "[receive-event]: EVENT_CONNECT_ERROR " + Log.getStackTraceString(((Throwable) objects[0])));
        } else {
            TgLogger.infoWithProcess(LOG_TAG, "[receive-event]: EVENT_CONNECT_ERROR " + Arrays.toString(objects));
        }
    }

    /**
     * Mirrors onConnect for a lost link. This handler does not reconnect itself; later heart beats
     * call socket.connect.
     */
    private void onDisconnect(Object[] objects) {
        uploadEndEvent(EVENT_DISCONNECT, "disconnect");
        sendEventToRtc("disconnect");
        connected = false;
        TgLogger.infoWithProcess(LOG_TAG, "[receive-event]: EVENT_DISCONNECT " + Arrays.toString(objects));
    }

    private void onConnectTimeout(Object[] objects) {
        uploadEndEvent(EVENT_CONNECT, "connect_timeout");
        TgLogger.infoWithProcess(LOG_TAG, "[receive-event]: EVENT_CONNECT_TIMEOUT" + Arrays.toString(objects));
    }

    private static void logReconnectAttempt(Object[] objects) {
        TgLogger.infoWithProcess(LOG_TAG, "[receive-event]: EVENT_RECONNECT_ATTEMPT " + Arrays.toString(objects));
    }

    private static void logReconnectError(Object[] objects) {
        TgLogger.infoWithProcess(LOG_TAG, "[receive-event]: EVENT_RECONNECT_ERROR " + Arrays.toString(objects));
    }

    private static void logError(Object[] objects) {
        TgLogger.infoWithProcess(LOG_TAG, "[receive-event]: EVENT_ERROR " + Arrays.toString(objects));
    }

    private static void logPing(Object[] objects) {
        TgLogger.infoWithProcess(LOG_TAG, "[receive-event]: EVENT_PING ...");
    }

    private static void logPong(Object[] objects) {
        TgLogger.infoWithProcess(LOG_TAG, "[receive-event]: EVENT_PONG " + Arrays.toString(objects));
    }

    private static void logConnectTimeout(Object[] objects) {
        TgLogger.infoWithProcess(LOG_TAG, "[receive-event]: EVENT_CONNECT_TIMEOUT " + Arrays.toString(objects));
    }

    /**
     * Each server event from here on goes to dispatchEvent under its own constant, except webrtc,
     * doorbell and app_log_upload, which take their own routes.
     */
    private void onDeviceStatus(Object[] objects) {
        dispatchEvent(SocketConstants.EVENT_DEVICE_STATUS, objects);
    }


    private void onDeviceUpdateStatus(Object[] objects) {
        dispatchEvent(SocketConstants.EVENT_DEVICE_UPDATE_STATUS, objects);
    }



    private void onDeviceShare(Object[] objects) {
        dispatchEvent(SocketConstants.EVENT_DEVICE_SHARE, objects);
    }

    private void onWebRtc(Object[] objects) {
        forwardRtcEvent(objects);
    }

    private void onDoorbellEvent(Object[] objects) {
        handleRingEvent(objects);
    }

    private void onAccountStatus(Object[] objects) {
        dispatchEvent(SocketConstants.EVENT_ACCOUNT_STATUS, objects);
    }

    private void onAddDevice(Object[] objects) {
        dispatchEvent(SocketConstants.EVENT_ADD_DEVICE, objects);
    }

    private void onUnbind(Object[] objects) {
        dispatchEvent(SocketConstants.EVENT_UNBIND, objects);
    }

    private void onAppLogUpload(Object[] objects) {
        notifyUploadLogging();
    }

    /**
     * Triggered by the server; the upload result is only logged.
     */
    private void notifyUploadLogging() {
        TgLogger.infoWithProcess(LOG_TAG, "[notifyUploadLoggingEvent] ");
        LogUploader.INSTANCE.upload(SocketIoManager::logUploadResult);
    }

    private static void logUploadResult(Resp resp) {
        TgLogger.infoWithProcess(LOG_TAG, "[notifyUploadLoggingEvent] resp = " + resp);
    }


    /**
     * Only a JSONObject first argument is used. It is posted to EventCenter as a doorbell
     * DataEvent and broadcast within this package, with the push receive action and the JSON text
     * in the extra named extra.
     */
    private void handleRingEvent(Object... objects) {
        if (objects.length > 0 && objects[0] instanceof JSONObject) {
            JSONObject data = (JSONObject) objects[0];
            TgLogger.infoWithProcess(LOG_TAG, "[ring-event]: " + data);
            Intent intent = new Intent();
            // 接收到到doorbell上报是，发送监听
            EventCenter.INSTANCE.post(new DataEvent("doorbell", data.toString()));
            intent.setPackage(context.getPackageName());
            intent.setAction("com.brirolin.push.action.RECEIVE");
            intent.putExtra("extra", data.toString());
            context.sendBroadcast(intent);
        } else {
            TgLogger.infoWithProcess(LOG_TAG, "[ring-event]: data error");
        }
    }

    /**
     * Turns a server event into a broadcast limited to this app's package. The broadcast carries
     * action ACTION_SOCKET_EVENT, the event name in EXTRA_SOCKET_EVENT and the JSON text in
     * EXTRA_SOCKET_PARAM. A first argument that is not a JSONObject is logged and dropped.
     */
    private void dispatchEvent(String event, Object... objects) {
        if (context == null) {
            TgLogger.infoWithProcess(LOG_TAG, "[dispatch-event]: context == null， ignore event");
            return;
        }
        TgLogger.infoWithProcess(LOG_TAG, "[dispatch-event]: event = " + event);
        if (objects.length > 0 && objects[0] instanceof JSONObject) {
            JSONObject data = (JSONObject) objects[0];
            TgLogger.infoWithProcess(LOG_TAG, "[dispatch-event]: data = " + data);
            Intent intent = new Intent();
            intent.setPackage(context.getPackageName());
            intent.setAction(SocketConstants.ACTION_SOCKET_EVENT);
            intent.putExtra(SocketConstants.EXTRA_SOCKET_EVENT, event);
            intent.putExtra(SocketConstants.EXTRA_SOCKET_PARAM, data.toString());
            context.sendBroadcast(intent);
        } else {
            TgLogger.infoWithProcess(LOG_TAG, "[dispatch-event]: data error");
        }
    }

    /**
     * Passes a webrtc payload as JSON text to the RTC side with what = 1. It is dropped when no
     * messenger is recorded yet or when the first argument is not a JSONObject.
     */
    private void forwardRtcEvent(Object... objects) {
        if (objects.length > 0 && objects[0] instanceof JSONObject) {
            Message message = new Message();
            message.what = 1;
            TgLogger.infoWithProcess(LOG_TAG, "[rtc-event] " + objects[0]);
            try {
                if(rtcMessenger != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(RTC_BUNDLE_DATA,((JSONObject) objects[0]).toString());
                    message.setData(bundle);
                    rtcMessenger.send(message);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The names registered here must match the server's event names. connect_timeout gets two
     * listeners, onConnectTimeout and logConnectTimeout, and both run.
     */
    private void registerSocketListeners() {
        if (null != socket) {
            socket.on("connect", this::onConnect);
            socket.on("connect_timeout", this::onConnectTimeout);
            socket.on("connecting", SocketIoManager::logConnecting);
            socket.on("reconnect", SocketIoManager::onReconnect);
            socket.on("disconnect", this::onDisconnect);
            socket.on("error", SocketIoManager::logError);
            socket.on("ping", SocketIoManager::logPing);
            socket.on("pong", SocketIoManager::logPong);
            socket.on("connect_error", this::onConnectError);
            socket.on("connect_timeout", SocketIoManager::logConnectTimeout);
            socket.on("reconnect_error", SocketIoManager::logReconnectError);
            socket.on("reconnect_attempt", SocketIoManager::logReconnectAttempt);

            socket.on(SocketConstants.EVENT_ADD_DEVICE, this::onAddDevice);
            socket.on(SocketConstants.EVENT_UNBIND, this::onUnbind);
            socket.on(SocketConstants.EVENT_DEVICE_STATUS, this::onDeviceStatus);
            socket.on(SocketConstants.EVENT_ACCOUNT_STATUS, this::onAccountStatus);
            socket.on(SocketConstants.EVENT_DEVICE_SHARE, this::onDeviceShare);
            socket.on(SocketConstants.EVENT_DEVICE_UPDATE_STATUS, this::onDeviceUpdateStatus);
            socket.on(SocketConstants.EVENT_DOORBELL, this::onDoorbellEvent);
            socket.on(SocketConstants.EVENT_WEBRTC, this::onWebRtc);
            socket.on(SocketConstants.EVENT_APP_LOG_UPLOAD, this::onAppLogUpload);
        }
    }

    /**
     * off(name) removes every listener for that name, and only the names listed here are cleared.
     */
    private void removeSocketListeners() {
        if (null != socket) {
            socket.off("connect");
            socket.off("connect_timeout");
            socket.off("connecting");
            socket.off("reconnect");
            socket.off("disconnect");
            socket.off(SocketConstants.EVENT_ADD_DEVICE);
            socket.off(SocketConstants.EVENT_UNBIND);
            socket.off(SocketConstants.EVENT_DEVICE_STATUS);
            socket.off(SocketConstants.EVENT_DEVICE_SHARE);
            socket.off(SocketConstants.EVENT_ACCOUNT_STATUS);
            socket.off(SocketConstants.EVENT_DOORBELL);
        }
    }
}
