/*
 * String constants that name the call phases (idle, connecting, connected, disconnected, failed,
 * logging in, reconnecting), with each value being the upper-case word itself.
 */
package com.brirolin.module.camera.webrtc;

/**
 * 通话各阶段的状态
 */

public class ConnectionStates {

    public static final String IDLE_STATE = "IDLE"; // 空闲状态
    public static final String CONNECTING_STATE = "CONNECTING";
    public static final String CONNECTED_STATE = "CONNECTED";
    public static final String DISCONNECTED_STATE = "DISCONNECTED";
    public static final String FAILED_STATE = "FAILED";
    public static final String LOGGING_IN_STATE = "LOGGING_IN";
    public static final String RECONNECTING_STATE = "RECONNECTING";

}
