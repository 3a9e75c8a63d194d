/*
 * Declares only private constants: a log tag string and two integers.
 */
package com.brirolin.module.add.match;

public class DeviceMatchConstants {

    private static final String TAG = "DeviceMatchQuery";

    private static final int MATCH_TIMEOUT_MS = 1000;
    private static final int POLL_INTERVAL_MS = 200;

}
