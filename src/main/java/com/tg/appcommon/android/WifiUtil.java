/*
 * Helpers around WifiManager: reading and toggling Wi-Fi state, reading connection info,
 * classifying scan results and finding the device's Wi-Fi MAC address. Each method fetches
 * WifiManager afresh, from a context or from AppContext.getApplication, so the class holds no
 * state of its own. The scan-result helpers build on each other: isSsidOn5GHz gets results through
 * getScanResults and collapses them with removeDuplicateSsids, which relies on containsSsid. It
 * then tests the band with is5GHzFrequency. getMacAddressCompat picks one of three MAC lookups by
 * API level.
 */
package com.tg.appcommon.android;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.core.wifi.scan.WifiCipherType;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * {@link WifiUtil} 包含wifi相关操作.
 *
 */
public class WifiUtil {
    public static final String TAG = "TGWifiUtil";


    /**
     * 获取设备mac地址
     *
     * @param context context
     * @return mac地址; context为空时返回"", 无连接信息时返回null
     */
    public static String getMacAddress(Context context) {
        if (context == null) {
            return "";
        }
        WifiManager wifiService = (WifiManager)
                context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        try {
            // Exceptions from getConnectionInfo are caught and logged, which leaves wifiInfo null
            // so the method returns null.
            wifiInfo = wifiService.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wifiInfo == null) {
            return null;
        }
        String address = wifiInfo.getMacAddress();
        // 把小写的mac地址转成大写
        if (!TextUtils.isEmpty(address)) {
            // Locale.ENGLISH keeps the case mapping fixed whatever the device locale is; e.g.
            // "ab:cd:ef:01:23:45" becomes "AB:CD:EF:01:23:45".
            address = address.toUpperCase(Locale.ENGLISH);
        }
        return address;
    }

    /**
     * 检测Wi-Fi是否开启
     *
     * @param context 上下文
     * @return true：开启；false：关闭
     */
    public static boolean isWifiOpen(Context context) {
        // Gets WifiManager through the application context, so the call does not depend on the
        // lifetime of the caller's Activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * 打开Wi-Fi
     *
     * @param context
     */
    public static void openWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            // A change is only requested when the state differs. On newer Android releases the
            // platform restricts apps from toggling Wi-Fi, so the request may have no effect.
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 关闭Wi-Fi
     *
     * @param context
     */
    public static void closeWifi(@NonNull Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }


    /**
     * 获取WifiInfo
     *
     * @param context
     * @return 当前连接的Wi-Fi信息
     */
    public static WifiInfo getConnectionInfo(@NonNull Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    public static boolean isWifiEnabled(@NonNull Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static List<ScanResult> getScanResults(Context context) {
        if (null == context) {
            // A null context falls back to the application from AppContext.
            context = AppContext.getApplication();
        }
        Context appContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // Returns the latest results the system already holds; this does not start a new scan.
        return wifiManager.getScanResults();
    }

    /**
     * android 7.0 只能通过wlan0获取wifi的mac地址
     *
     * @return wlan0的mac地址
     */
    public static String getWlan0MacAddress() {
        try {
            Enumeration<NetworkInterface> networkEnumeration =
                    NetworkInterface.getNetworkInterfaces();

            NetworkInterface networkInterface;

            while (networkEnumeration.hasMoreElements()) {
                networkInterface = networkEnumeration.nextElement();

                // Only the interface named exactly wlan0 is used; if none has that name, the
                // method returns "".
                if (networkInterface.getName().equals("wlan0")) {
                    byte[] addr = networkInterface.getHardwareAddress();

                    if (addr == null) {
                        return "";
                    }

                    StringBuilder buf = new StringBuilder();

                    for (byte mac : addr) {
                        // %02X on a byte prints two uppercase hex digits and shows negative bytes
                        // as unsigned; e.g. bytes 0x0A and 0xBC give "0A:BC:" before the trailing
                        // colon is removed.
                        buf.append(String.format("%02X:", mac));

                    }

                    // Guards deleteCharAt, so an empty address array yields "" rather than an
                    // exception.
                    if (!TextUtils.isEmpty(buf)) {
                        buf.deleteCharAt(buf.length() - 1);
                    }

                    return buf.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    public static WifiCipherType getCipherType(String capabilities) {
        // Null and empty input are treated differently: null maps to NOPASS, empty maps to
        // INVALID.
        if (capabilities == null) {
            return WifiCipherType.WIFICIPHER_NOPASS;
        }
        if (capabilities.isEmpty()) {
            return WifiCipherType.WIFICIPHER_INVALID;
        } else if (capabilities.contains("WEP")) {
            return WifiCipherType.WIFICIPHER_WEP;
        } else if (capabilities.contains("WPA") || capabilities.contains("WPA2") || capabilities.contains("WPS")) {
            return WifiCipherType.WIFICIPHER_WPA;
        } else {
            return WifiCipherType.WIFICIPHER_NOPASS;
        }
    }

    /**
     * 根据wifi信息判断该wifi是否已经加密
     *
     * @param wifiInfo android.net.wifi.ScanResult
     * @return 是否加密
     */
    public static boolean isEncrypted(ScanResult wifiInfo) {
        // Checks for WEP, PSK or EAP, unlike getCipherType. For example, "[WPS][ESS]" is WPA there
        // but not encrypted here. A null result or null capabilities gives false.
        if (wifiInfo != null && wifiInfo.capabilities != null && (wifiInfo.capabilities.contains("WEP")
                || wifiInfo.capabilities.contains("PSK") || wifiInfo.capabilities.contains("EAP"))) {
            return true;
        }

        return false;
    }

    /**
     * 获取加密方式
     *
     * @param capabilities 加密类型字符串
     * @return 加密方式
     */
    public static String getSecurityType(String capabilities) {
        // Same order of checks as getCipherType, but capabilities must be non-null here, and an
        // empty string gives "OPEN" rather than an invalid type.
        if (capabilities.contains("WEP")) {
            return "WEP";
        } else if (capabilities.contains("WPA") || capabilities.contains("WPA2") || capabilities.contains("WPS")) {
            return "WPA/WPA2";
        } else {
            return "OPEN";
        }
    }

    /**
     * wifi的网关地址
     *
     * @return 网关地址
     */
    public static String getDhcpServerIp() {
        WifiManager wiFiManager
                = (WifiManager) AppContext.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // serverAddress holds the DHCP server as an int, which is handed to
        // StringUtils.formatIpAddress for the text form.
        return StringUtils.formatIpAddress(wiFiManager.getDhcpInfo().serverAddress);
    }

    /**
     * 获取设备IP地址
     *
     * @return 本机的ip地址
     */
    public static String getIpAddress() {
        WifiManager wiFiManager
                = (WifiManager) AppContext.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wiFiManager.getConnectionInfo();
        // getIpAddress is 0 when Wi-Fi has no address assigned.
        return StringUtils.formatIpAddress(wifiInfo.getIpAddress());
    }


    /**
     * 判断该wifi信号是否在5Ghz网络上
     *
     * @param ssid wifi名称
     * @return 是否在5GHz上
     */
    public static boolean isSsidOn5GHz(String ssid) {
        TgLogger.debugLegacy("ssid = " + ssid);

        List<ScanResult> scanResults = getScanResults(AppContext.getApplication());
        // Deduplication keeps the first result for each SSID. So for a dual-band network that
        // advertises one name on 2437 and 5180 MHz, whichever entry comes first in the scan list
        // decides the answer.
        scanResults = removeDuplicateSsids(scanResults);

        for (ScanResult hotspot : scanResults) {
            TgLogger.debugLegacy("result ssid =" + hotspot.SSID + ",result.frequency = " + hotspot.frequency);
            // The comparison is case-insensitive here, whereas containsSsid compares exactly.
            if (hotspot.SSID.equalsIgnoreCase(ssid)) {
                return is5GHzFrequency(hotspot.frequency);
            }
        }
        return false;
    }


    public static boolean is5GHzFrequency(int frequency) {
        // Open interval: 5180 gives true, 2437 gives false, and the bounds 4900 and 5900
        // themselves give false.
        return frequency > 4900 && frequency < 5900;
    }

    public static boolean containsSsid(List<ScanResult> res, String targetSsid) {
        for (ScanResult re : res) {
            // Hidden networks with an empty SSID never count as a match.
            if (TextUtils.isEmpty(re.SSID)) {
                continue;
            }
            if (re.SSID.equals(targetSsid)) {
                return true;
            }
        }
        return false;
    }

    public static List<ScanResult> removeDuplicateSsids(List<ScanResult> scanResults) {
        List<ScanResult> noRepeatScanResultList = new ArrayList<>();
        // Order is preserved, and each check rescans the output list, so the cost grows with the
        // square of the count on long lists.
        for (ScanResult scanResult : scanResults) {
            if (TextUtils.isEmpty(scanResult.SSID)) {
                continue;
            }
            if (!containsSsid(noRepeatScanResultList, scanResult.SSID)) {
                noRepeatScanResultList.add(scanResult);
            }
        }
        return noRepeatScanResultList;
    }

    /**
     * 用户是否已经连接上了指定的wifi
     *
     * @param ssid wifi名称
     * @return 用户是否已经连接上了ssid这个wifi
     */
    public static boolean isConnectedTo(String ssid) {
        WifiManager wiFiManager
                = (WifiManager) AppContext.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (null == wiFiManager) {
            return false;
        }
        WifiInfo wifiInfo = wiFiManager.getConnectionInfo();
        if (null == wifiInfo) {
            return false;
        }
        // getSSID wraps named networks in double quotes, so "\"Home\"" becomes Home before the
        // comparison.
        String connectedSsid = wifiInfo.getSSID().replace("\"", "");
        if (null == connectedSsid) {
            return false;
        }

        if (!connectedSsid.equals(ssid)) {
            return false;
        }

        // A matching name is not enough: the supplicant must also have finished association and
        // authentication (COMPLETED).
        if (wifiInfo.getSupplicantState() != SupplicantState.COMPLETED) {
            return false;
        }

        return true;
    }

    /**
     * 根据Wi-Fi ssid删除Wi-Fi配置信息
     *
     * @param ssid 手机连接Wi-Fi名称
     * @return boolean值 true==删除成功    false==删除失败
     */
    public static boolean removeWifiConfig(String ssid, Context context) {
        WifiManager wiFiManager
                = (WifiManager) AppContext.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration configuration = com.brirolin.module.core.wifi.scan.WifiToolkit.findConfiguration(ssid, context);
        if (configuration != null && wiFiManager != null) {
            // All three calls run even if an earlier one fails, and the result is true only when
            // every one of them succeeded.
            boolean disabled = wiFiManager.disableNetwork(configuration.networkId);
            boolean removed = wiFiManager.removeNetwork(configuration.networkId);
            boolean saved = wiFiManager.saveConfiguration();
            return disabled && removed && saved;
        }
        return false;
    }

    /**
     * 根据系统版本获取mac地址
     *
     * @return mac地址
     */
    public static String getMacAddressCompat(Context context) {
        String macAddress;
        // Below API 23 the address comes from WifiInfo. On API 23 it is read from the sysfs file
        // through a shell, and from API 24 on it comes from the wlan0 network interface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            macAddress = getMacAddress(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            macAddress = getMacAddressByShell();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            macAddress = getWlan0MacAddress();
        } else {
            macAddress = "";
            //其他情况
        }
        return macAddress;
    }

    // 6.0-7.0之间才会使用
    public static String getMacAddressByShell() {
        Process process = null;
        try {
            // Reads the address file through a child process; only the first line is used,
            // trimmed.
            process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            String line = input.readLine();
            if (line == null) {
                return null;
            }
            return line.trim();
        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            // The process is destroyed on every exit path, including the early returns and
            // exceptions.
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }

}
