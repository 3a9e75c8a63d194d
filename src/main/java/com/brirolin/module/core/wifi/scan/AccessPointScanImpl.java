/*
 * Joins Wi-Fi networks and tracks network state. addWifiNetwork is the hub that addWifi,
 * addOpenWifi, connectSavedWifi and addWifiWithPassword feed into. It first saves the current
 * transport type. On Android Q and later it requests the SSID through a WifiNetworkSpecifier and
 * keeps that request's callback in the static pendingCallbacks map. On older versions it finds or
 * builds a WifiConfiguration, enables it and requests any Wi-Fi network. A granted specifier
 * network stays bound to the process until unbindProcessNetwork clears it.
 */
package com.brirolin.module.core.wifi.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TgLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class AccessPointScanImpl implements AccessPointScanner {
    private static final String TAG = "AccessPointScanImpl_Oversea";
    /**
     * Static, so every instance shares it: it maps an SSID to the callback of its latest specifier
     * request. Access synchronizes on the map itself. A new request for the same SSID replaces the
     * entry, and onUnavailable or onLost removes it.
     */
    private static final HashMap<String, ConnectivityManager.NetworkCallback> pendingCallbacks = new HashMap<>();

    /**
     * Looks up the saved entry by its quoted SSID and returns if none is found. Network id 0 is a
     * valid saved entry too.
     */
    public static void removeWifi(Context context, String ssid) {
        WifiManager connManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration wifiConfig = WifiToolkit.findConfiguration(ssid, context);
        if (wifiConfig == null) {
            return;
        }

        // The entry is rewritten with open key management before removal. The result of
        // updateNetwork is not checked, and removal goes ahead either way.
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        connManager.updateNetwork(wifiConfig);
        int netId = wifiConfig.networkId;
        if (netId >= 0) {
            connManager.removeNetwork(netId);
        }
    }

    @Override
    public WifiConfiguration createWifiConfiguration(String ssid, String password, WifiCipherType type) {
        // Starts from cleared bit sets and wraps the SSID in double quotes, the form
        // WifiConfiguration uses for text SSIDs, so cam is stored as "cam" including the quotes.
        // Any type other than the three handled, or null, leaves only the quoted SSID set.
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + ssid + "\"";

        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        // WEP puts the quoted key in slot 0 and transmits with index 0. Like WPA, it marks the
        // SSID hidden, so the framework probes for it by name.
        if (type == WifiCipherType.WIFICIPHER_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }

        // WPA stores the quoted passphrase as the pre-shared key and allows TKIP and CCMP as both
        // group and pairwise ciphers.
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        }

        return config;
    }

    @Override
    public void removeNetwork(WifiConfiguration cfg, Context context) {
        WifiManager connManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The network connected now is disabled first, even when it is not cfg. cfg is removed
        // only when it has a saved id. A fresh configuration from createWifiConfiguration keeps
        // the default id of -1, so in that case only the disable happens.
        WifiInfo wifiInfo = connManager.getConnectionInfo();
        if (wifiInfo != null) {
            connManager.disableNetwork(wifiInfo.getNetworkId());
        }
        int netId = cfg.networkId;
        if (netId >= 0) {
            connManager.removeNetwork(netId);
        }
    }

    @Override
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Uses the older NetworkInfo API. With no active network the result is false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private static final String PREFS_NAME = "WifiSupport";
    private static final String PREF_KEY_NETWORK_TYPE = "NetworkCapabilities_Type";

    @Override
    public int getSavedNetworkType(Context context) {
        SharedPreferences preference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // -1 means nothing has been saved. Otherwise the value is the NetworkCapabilities
        // transport constant written by saveNetworkType.
        return preference.getInt(PREF_KEY_NETWORK_TYPE, -1);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void saveCurrentNetworkType(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below Android M nothing is saved. The two checks are independent, so a network with both
        // Wi-Fi and cellular transports ends up stored as cellular. One with neither keeps the
        // earlier value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network net = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(net);
            if (capabilities != null) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    saveNetworkType(context, NetworkCapabilities.TRANSPORT_WIFI);
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    saveNetworkType(context, NetworkCapabilities.TRANSPORT_CELLULAR);
                }
            }
        }
    }

    @Override
    public void saveNetworkType(Context context, int type) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_NETWORK_TYPE, type);
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        editor.commit();
    }

    @Override
    public void requestWifiNetwork(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks for any Wi-Fi network. The callback unregisters itself at its first onAvailable,
        // which also releases the request, so it fires once and binds nothing. If no network ever
        // becomes available, the callback stays registered.
        connectivityManager.requestNetwork(
                new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(),
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                });
    }

    @Override
    public void scanWifi(Context context, Runnable wifiDisabledTask, Runnable gpsDisabledTask) {

        // Both tasks are posted to the main looper, so they run on the main thread whichever
        // thread calls scanWifi.
        final Handler handler = new Handler(Looper.getMainLooper());

        // Location is checked first. When it is off, only gpsDisabledTask can run and the Wi-Fi
        // state is never read. When a scan starts, neither task runs.
        if (isLocationEnabled(context)) {

            final WifiManager conn = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (!conn.isWifiEnabled()) {
                if (null != wifiDisabledTask) {
                    handler.post(wifiDisabledTask);
                }
            } else {
                conn.startScan();
            }
        } else if (null != gpsDisabledTask) {
            handler.post(gpsDisabledTask);
        }
    }

    @Override
    public void removeOpenWifi(Context context, String ssid) {
        WifiConfiguration wifiConfiguration = WifiToolkit.findConfiguration(ssid, context);
        // With no saved entry, an open configuration is built only to pass along. It has no
        // network id, so removeNetwork then only disables the current network.
        if (wifiConfiguration == null) {
            wifiConfiguration = createWifiConfiguration(ssid, null, WifiCipherType.WIFICIPHER_NOPASS);
        }
        removeNetwork(wifiConfiguration, context);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void connectSavedWifi(String curWifi) {
        String addNetworkWifi = PreferenceUtils.getString(AppContext.getApplication(),
                WifiToolkit.WIFI_NAME_KEY);
        TgLogger.debug(TAG, "addNetworkWifi = " + addNetworkWifi + ", curWifi = " + curWifi);
        // The SSID comes from the key that BizWiFiUtil.saveWifi writes. Nothing happens when it is
        // empty or matches curWifi ignoring case, so a saved Home with a current home does
        // nothing. Otherwise the network is joined as open.
        if (!StringUtils.isEmpty(addNetworkWifi) && !addNetworkWifi.equalsIgnoreCase(curWifi)) {
            addWifiNetwork(addNetworkWifi, null, AppContext.getApplication(), false, null);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void addWifiNetwork(String ssid, String password, final Context context, boolean cancelCurrentConnWifi,
                               WifiCipherType cipherType) {
        // Saving runs before the switch, so getSavedNetworkType reports the network in use before
        // this call.
        saveCurrentNetworkType(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A null password is replaced by an empty string. An empty password requests an open
            // network, so no passphrase is set on the specifier builder.
            if (password == null) {
                password = "";
            }
            WifiNetworkSpecifier.Builder specifierBuilder = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid);
            if (!password.isEmpty()) {
                specifierBuilder.setWpa2Passphrase(password);
            }
            WifiNetworkSpecifier specifier = specifierBuilder.build();

            // Removing the internet capability lets a Wi-Fi network without internet access
            // satisfy the request. The specifier pins the request to this SSID and adds a WPA2
            // passphrase only when a password is given.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier)
                    .build();
            final ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            final String ssidFinal = ssid;
            ConnectivityManager.NetworkCallback networkCallback =
                    new ConnectivityManager.NetworkCallback() {

                        @Override
                        public void onUnavailable() {
                            super.onUnavailable();
                            // Announces the failure as a broadcast with this action, then drops
                            // the pending entry for the SSID.
                            Intent intent = new Intent();
                            intent.setAction("action_wifi_network_request_onUnavailable");
                            context.sendBroadcast(intent);
                            TgLogger.debugLegacy("requestNetwork onUnavailable" + ssidFinal);
                            synchronized (pendingCallbacks) {
                                if (pendingCallbacks.containsKey(ssidFinal)) {
                                    TgLogger.infoWithProcess(TAG, "[addCameraWifiImpl][onUnavailable] remove " + ssidFinal);
                                    pendingCallbacks.remove(ssidFinal);
                                }
                            }
                        }

                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onAvailable(@NonNull Network network) {
                            TgLogger.debugLegacy("onAvailable");
                            super.onAvailable(network);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Binds the whole process to the granted network, so the process's
                                // connections use it until unbindProcessNetwork clears the
                                // binding.
                                connectivityManager.bindProcessToNetwork(network);
                            }
                        }

                        @Override
                        public void onLost(@NonNull Network network) {
                            super.onLost(network);
                            synchronized (pendingCallbacks) {
                                if (pendingCallbacks.containsKey(ssidFinal)) {
                                    TgLogger.infoWithProcess(TAG, "[addCameraWifiImpl][onLost] remove " + ssidFinal);
                                    pendingCallbacks.remove(ssidFinal);
                                }
                            }
                            // The callback unregisters itself once the network is lost, which also
                            // releases the request.
                            connectivityManager.unregisterNetworkCallback(this);
                        }
                    };

            // The callback is registered first and then stored under the SSID, replacing any
            // earlier entry for that SSID.
            connectivityManager.requestNetwork(request, networkCallback);
            synchronized (pendingCallbacks) {
                pendingCallbacks.put(ssid, networkCallback);
            }
            TgLogger.infoWithProcess(TAG, "[addCameraWifiImpl] put " + ssidFinal);
        } else {
            // Before Q, a saved entry for the SSID is reused as is. Otherwise an entry is built
            // from the password and cipherType, where a null cipherType means open. After
            // enabling, any Wi-Fi network is requested.
            WifiConfiguration tempConfig = WifiToolkit.findConfiguration(ssid, context);
            if (tempConfig == null) {
                TgLogger.debugLegacy("wifi = " + ssid + "tempConfig == null " + "createWifiConfig = ");
                if (cipherType == null) {
                    cipherType = WifiCipherType.WIFICIPHER_NOPASS;
                }
                WifiConfiguration wifiConfig = createWifiConfiguration(ssid, password, cipherType);
                enableWifiConfiguration(wifiConfig, context);
            } else {
                enableWifiConfiguration(tempConfig, context);
            }
            requestWifiNetwork(context);
        }
    }

    @Override
    public void startWifiScan(Context context) {
        // A null context is ignored. Unlike scanWifi, only the Wi-Fi switch is checked, not
        // location, and nothing is reported when Wi-Fi is off.
        if (null == context) {
            return;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {
            wifiManager.startScan();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void addWifiWithPassword(String curWifi, String wifi, String pwd) {
        TgLogger.debug(TAG, "addNetworkWifi curWifi = " + curWifi + ", wifi = " + wifi);
        // Joins wifi with pwd only when wifi is non-empty and differs from curWifi ignoring case.
        // The cipher type passed is null.
        if (!StringUtils.isEmpty(wifi) && !wifi.equalsIgnoreCase(curWifi)) {
            addWifiNetwork(wifi, pwd, AppContext.getApplication(), false, null);
        }
    }

    @Override
    public boolean enableWifiConfiguration(WifiConfiguration cfg, Context context) {
        boolean ok = false;
        WifiManager conn = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = conn.getConnectionInfo();
        if (wifiInfo != null) {
            conn.disableNetwork(wifiInfo.getNetworkId());
        }
        int netId = cfg.networkId;
        // A saved cfg is enabled with the others disabled and then written back, and ok holds only
        // if both steps succeed. An unsaved cfg is added, the list is saved, and the enable result
        // is returned at once without logging. A failed add logs and returns false.
        if (netId >= 0) {
            ok = conn.enableNetwork(netId, true);
            netId = conn.updateNetwork(cfg);
            ok = ok && netId >= 0;
        } else {
            int newId = conn.addNetwork(cfg);
            if (newId >= 0) {
                conn.saveConfiguration();
                return conn.enableNetwork(newId, true);
            }
        }
        TgLogger.debug("Cs2Camera", "wifi result = " + ok);
        return ok;
    }

    @Override
    public boolean isLocationEnabled(Context context) {
        boolean isGPSEnable = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // From Android P the overall location switch is read. Before that only the GPS provider
        // counts, so location from the network provider alone reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isGPSEnable = locationManager.isLocationEnabled();
        } else {
            isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return isGPSEnable;
    }

    @Override
    public boolean isInternetReachable() {
        Runtime runtime = Runtime.getRuntime();
        try {
            // Runs one ping to a fixed host and blocks the calling thread until it exits, where
            // exit status 0 means reachable. A failed start or an interrupt while waiting returns
            // false.
            Process process = runtime.exec("ping -c 1 www.baidu.com");
            int status = process.waitFor();
            if (status == 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    public void unbindProcessNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the binding through both the newer call and the older process default, so a
        // binding made either way is removed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.bindProcessToNetwork(null);
        }
        ConnectivityManager.setProcessDefaultNetwork(null);
    }

    @Override
    public void addWifi(String ssid, String password, Context context, boolean cancelCurrentConnWifi) {
        // The cipher follows the password: an empty one per StringUtils gives open, anything else
        // gives WPA.
        addWifiNetwork(ssid, password, context, cancelCurrentConnWifi,
                StringUtils.isEmpty(password) ? WifiCipherType.WIFICIPHER_NOPASS : WifiCipherType.WIFICIPHER_WPA);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void addOpenWifi(String ssid, Context context) {
        // A null password and null cipher type request an open network on both version paths.
        addWifiNetwork(ssid, null, context, false, null);
    }

    @SuppressLint("MissingPermission")
    @Override
    public List<WifiConfiguration> getSavedNetworks(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // WifiToolkit.findConfiguration treats a null list from this same call as no match.
        return manager.getConfiguredNetworks();
    }
}
