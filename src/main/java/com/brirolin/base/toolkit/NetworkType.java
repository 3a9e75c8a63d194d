package com.brirolin.base.toolkit;

/**
 * The kind of network the device is on, as NetworkUtils reads it.
 */
public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_ETHERNET,
    NETWORK_OTHER
}
