/*
 * String constants naming two message kinds, plain message and webrtc.
 */
package com.brirolin.module.camera.webrtc;

public class RtcTypes {
    public final static String MESSAGE_TYPE = "message";
    public final static String WEBRTC_TYPE = "webrtc";
}
