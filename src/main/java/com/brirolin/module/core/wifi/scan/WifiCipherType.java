package com.brirolin.module.core.wifi.scan;

/**
 * The security of a Wi-Fi network as read from its scan capabilities.
 */
public enum WifiCipherType {
    WIFICIPHER_NOPASS,
    WIFICIPHER_WEP,
    WIFICIPHER_WPA,
    WIFICIPHER_INVALID
}
