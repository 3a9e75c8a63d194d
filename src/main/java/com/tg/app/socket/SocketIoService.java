/*
 * Relays socket events that arrive as a local broadcast into app-level broadcasts,
 * firmware-upgrade database updates and a forced logout. The nested receiver is registered in
 * onCreate and unregistered in onDestroy. It reads an event name and a JSON parameter string from
 * each intent. It then either posts a coded message to a Handler on the main looper, rebroadcasts
 * at once, or writes upgrade state through ObjectBox. The Handler turns each message code into a
 * broadcast with its own action string, and for a remote-login notice it also schedules a logout.
 * onBind returns null, so no binding interface is offered.
 */
package com.tg.app.socket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.appbase.custom.base.UpdateStatus;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.bean.FirmwareUpgrade_;
import com.tg.app.service.UpgradeService;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.helper.LogoutManager;

import io.objectbox.Box;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SocketIoService extends Service {

    public static final String TAG = "SocketIoService";
    /**
     * Message codes shared by the receiver, which posts them, and ServiceHandler, which switches
     * on msg.what to pick the broadcast to send.
     */
    private final static int MSG_SOCKET_CONNECTED = 0x01;
    private final static int MSG_ADD_DEVICE = 0x04;
    private final static int MSG_UNBIND = 0x05;
    private final static int MSG_DEVICE_STATUS = 0x06;
    private final static int MSG_DEVICE_SHARE = 0x08;
    private final static int MSG_REMOTE_LOGIN = 0x09;

    /**
     * Created in onCreate before the receiver is registered, so every delivered event finds a
     * handler to post to.
     */
    private ServiceHandler serviceHandler;
    private SocketEventReceiver socketReceiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Decodes one socket broadcast per call; the event name selects the path, and the parsed
     * parameter rides along as msg.obj or is read directly.
     */
    private class SocketEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String event = intent.getStringExtra("com.brirolin.socket.io.SOCKET_EVENT");
            String param = intent.getStringExtra("com.brirolin.socket.io.SOCKET_PARAM");
            JSONObject jsonObject = null;
            // If param is missing or not valid JSON, events that need the JSON object are dropped.
            try {
                if (param != null) {
                    jsonObject = new JSONObject(param);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // unbind and device_share pass even without a JSON object because their handler cases
            // never read msg.obj; every other event needs it and is dropped here.
            if (jsonObject == null && !"unbind".equals(event) && !"device_share".equals(event)) {
                return;
            }
            switch (event) {
                case "device_status":
                    Message deviceStatusMessage = serviceHandler.obtainMessage(MSG_DEVICE_STATUS, jsonObject);
                    serviceHandler.sendMessage(deviceStatusMessage);
                    break;
                case "unbind":
                    serviceHandler.sendEmptyMessage(MSG_UNBIND);
                    break;
                case "add_device":
                    Message addMessage = serviceHandler.obtainMessage(MSG_ADD_DEVICE, jsonObject);
                    serviceHandler.sendMessage(addMessage);
                    break;
                case "device_share":
                    Message shareMessage = serviceHandler.obtainMessage(MSG_DEVICE_SHARE, jsonObject);
                    serviceHandler.sendMessage(shareMessage);
                    break;
                case "doorbell":
                    Intent newIntent = new Intent();
                    newIntent.setPackage(getApplicationContext().getPackageName());
                    newIntent.setAction("com.brirolin.push.action.RECEIVE");
                    // The parameter JSON is forwarded unchanged as a string extra under the push
                    // receive action, limited to this app's package.
                    newIntent.putExtra("extra", jsonObject.toString());
                    sendBroadcast(newIntent);
                    break;
                case "account_status":
                    // Only a type of remote_login, compared ignoring case, triggers the logout
                    // path; any other account_status notice is ignored.
                    if ("remote_login".equalsIgnoreCase(jsonObject.optString("type"))) {
                        Message msgRemoteLogin = serviceHandler.obtainMessage(MSG_REMOTE_LOGIN, jsonObject);
                        serviceHandler.sendMessage(msgRemoteLogin);
                    }
                    break;
                case "device_update_status": {
                    TgLogger.infoWithProcess(TAG,"onReceive: NOTIFY_DEVICE_UPDATE_STATUS");
                    // fastjson maps the JSON fields onto UpdateStatus; when the parse yields null
                    // or the box is unavailable, the event has no effect.
                    UpdateStatus updateStatus = JSON.parseObject(jsonObject.toString(), UpdateStatus.class);
                    Box<FirmwareUpgrade> firmwareUpgradeBox = ObjectBoxUtil.getFirmwareUpgradeBox();
                    if (updateStatus != null && firmwareUpgradeBox != null) {
                        // Only a successful update is recorded here; other statuses leave the
                        // stored record as it is.
                        if (updateStatus.update_status == UpgradeService.STATUS_SUCCESS) {
                            // Takes the first stored upgrade record for this device id; if none
                            // exists, nothing is created.
                            FirmwareUpgrade deviceFirmwareUpgrade = firmwareUpgradeBox.query().equal(FirmwareUpgrade_.deviceId, updateStatus.device_id).build().findFirst();
                            if (deviceFirmwareUpgrade != null) {
                                // Success means complete, so progress is forced to 100 and the
                                // finish time is stored in formatted form.
                                deviceFirmwareUpgrade.progress = 100;
                                deviceFirmwareUpgrade.status = updateStatus.update_status;
                                deviceFirmwareUpgrade.updated_at = TimeUtils.formatDateTime(updateStatus.update_finish_time);
                                firmwareUpgradeBox.put(deviceFirmwareUpgrade);
                            }
                        }
                    }
                    break;
                }
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        TgLogger.infoWithProcess(TAG,"SocketIoService create");
        // Bound to the main looper, so every message, and with it every broadcast and the logout
        // call, is handled on the main thread.
        serviceHandler = new ServiceHandler(Looper.getMainLooper());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brirolin.socket.io.SOCKET_EVENT_ACTION");
        socketReceiver = new SocketEventReceiver();
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering the socket action; the flag
        // exists from Android 13 on, older versions register without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(socketReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(socketReceiver, filter);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where onCreate did not reach registration.
        if (socketReceiver != null) {
            unregisterReceiver(socketReceiver);
        }
    }

    /**
     * Turns message codes into broadcasts; the code must match a case, since unknown codes are
     * ignored.
     */
    private class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SOCKET_CONNECTED:
                    Intent intent = new Intent("ACTION_SOCKET_CONNCETED");
                    sendBroadcast(intent);
                    break;
                case MSG_ADD_DEVICE:
                    TgLogger.debug(TAG, "handler add");
                    JSONObject addedDevice = (JSONObject) msg.obj;
                    Intent intentAdd = new Intent("add_device");
                    // optLong gives 0 when device_id is absent or not numeric, so receivers may
                    // see 0.
                    intentAdd.putExtra("ext_device_id", addedDevice.optLong("device_id"));
                    sendBroadcast(intentAdd);
                    break;
                case MSG_UNBIND:
                    TgLogger.debug(TAG, "handler unbind");
                    Intent intentUnbind = new Intent("unbind");
                    sendBroadcast(intentUnbind);
                    break;
                case MSG_DEVICE_STATUS:
                    TgLogger.debug(TAG, "handler device status");
                    JSONObject deviceStatus = (JSONObject) msg.obj;
                    Intent intentStatus = new Intent("device_status");
                    // setPackage limits delivery of the status JSON to receivers in this app.
                    intentStatus.setPackage(getApplicationContext().getPackageName());
                    intentStatus.putExtra("key_data", deviceStatus.toString());
                    sendBroadcast(intentStatus);
                    break;
                case MSG_DEVICE_SHARE:
                    Intent intentShare = new Intent("INTENT_action_device_share");
                    sendBroadcast(intentShare);
                    break;
                case MSG_REMOTE_LOGIN: {
                    //收到异地登录通知
                    Intent loginIntent = new Intent();
                    loginIntent.setAction("ACTION_intent_user_offline");
                    sendBroadcast(loginIntent);

                    // The offline broadcast goes out first; the logout runs afterward with the
                    // notice time.
                    handleRemoteLogin((JSONObject) msg.obj);
                    break;
                }
            }
        }
    }

    /**
     * Formats the notice's time field to hour and minute and passes it to LogoutManager on the UI
     * thread.
     */
    private void handleRemoteLogin(JSONObject jsonObject) {
        String dateTime = TimeUtils.formatTimestampHourMinute(jsonObject.optString("time"));
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogoutManager.getInstance().logout(dateTime);
            }
        });
    }

}
