/*
 * Pushes Wi-Fi credentials to a device over its own access point. After confirming the phone is
 * joined to that AP, sendRequest POSTs a JSON body with the SSID, key, user id and a bind token to
 * the device's HTTP endpoint. On a 200 reply it returns a uniqueId built from those same values.
 * send hands the work to ThreadUtils.execute, and any failure along the way, including a thrown
 * Throwable, is reported as onError with a text message. The device address is the DHCP server
 * address of the current Wi-Fi link.
 */
package com.brirolin.module.add.configure;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.module.core.wifi.scan.WifiScanHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.WifiUtil;

import app.util.idgen.IdGenerator;
import bindtoken.BindTokenHelper;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DeviceProtocolHttp {
    private static final String TAG = "AddDeviceProtocolHttp";

    public interface SendCallback {
        void onSuccess(String uniqueId);

        void onError(String error);
    }

    private static void sendRequest(String ap, SendCallback callback, Context context, String bindToken, String ssid, String ssidPin, String userId) {
        try {
            // Stops early when the phone is not on the given AP; no request is sent.
            boolean connected = WifiUtil.isConnectedTo(ap);
            TgLogger.infoWithProcess(TAG, "[send] isDeviceApConnected : " + connected);
            if (!connected) {
                TgLogger.infoWithProcess(TAG, "[send] not connected to device ap : " + ap);
                callback.onError("not connected to device ap: " + ap);
                return;
            }
            WifiScanHolder.getInstance().requestWifiNetwork(context);
            TgLogger.infoWithProcess(TAG, "[send] already connected to device ap : " + ap);
            // The device is taken to be the DHCP server of its own AP, so its address is the
            // serverAddress of the current DHCP info, formatted as text.
            String deviceIp = StringUtils.formatIpAddress(((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().serverAddress);
            TgLogger.infoWithProcess(TAG, "[send] device ip : " + deviceIp);

            // A null or empty token is replaced by a generated one, which is both sent and used to
            // build the returned uniqueId.
            bindToken = TextUtils.isEmpty(bindToken) ? IdGenerator.next() : bindToken;
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("ssid", ssid);
            jsonParams.put("key", ssidPin);
            // String.valueOf turns a null userId into the text "null".
            jsonParams.put("userid", String.valueOf(userId));
            jsonParams.put("bind_token", bindToken);

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] wifiBytes = String.valueOf(jsonParams.toJSONString()).getBytes();
            // the Wi-Fi key and bind token are kept out of the log
            TgLogger.infoWithProcess(TAG, "[send] params : ssid = " + ssid + " , userid = " + userId);

            // The device answers on port 20202 at /setwifi over plain HTTP.
            String urlPath = "http://" + deviceIp + ":20202/setwifi";
            TgLogger.infoWithProcess(TAG, "[send] urlPath = " + urlPath);

            URL urlObtain = new URL(urlPath);
            HttpURLConnection connection = (HttpURLConnection) urlObtain.openConnection();
            try {
                // Connect and read each wait at most 5 s, so an unresponsive device causes a
                // timeout exception, which the outer catch turns into onError.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");

                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                dos.write(wifiBytes);
                dos.flush();
                dos.close();
                // getResponseCode waits for the device's reply to the body written above.
                int responseCode = connection.getResponseCode();

                TgLogger.infoWithProcess(TAG, "[send] responseCode = " + responseCode);
                // Only 200 counts as success; a 204 or 500 is reported as "error = 204" or "error
                // = 500".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // uniqueId is computed locally from the values sent, not read from the
                    // response body.
                    String uniqueId = BindTokenHelper.buildResult(ssid, ssidPin, userId, bindToken);
                    TgLogger.infoWithProcess(TAG, "[send] callback success");
                    callback.onSuccess(uniqueId);
                } else {
                    TgLogger.infoWithProcess(TAG, "[send] callback error = " + responseCode);
                    callback.onError("error = " + responseCode);
                }
            } finally {
                // Runs whether the exchange or the callback completes or throws.
                connection.disconnect();
            }
        } catch (Throwable throwable) {
            TgLogger.infoWithProcess(TAG, "[send] catch error = " + Log.getStackTraceString(throwable));
            // The throwable's message may be null, in which case the text becomes "error = null".
            callback.onError("error = " + throwable.getMessage());
        }
    }

    public static void send(Context context, String ap, String ssid, String ssidPin, String userId,
                     String bindToken, SendCallback callback) {
        // Callbacks fire from inside this task, on whichever thread ThreadUtils.execute runs it.
        ThreadUtils.execute(() -> {
            sendRequest(ap, callback, context, bindToken, ssid, ssidPin, userId);
        });
    }
    public static void sendWithoutUserId(Context context, String ap, String ssid, String ssidPin, String userId, SendCallback sendCallback) {
        // Passes an empty bind token, so sendRequest generates one.
        send(context, ap, ssid, ssidPin, userId, "", sendCallback);
    }

}
