/*
 * Part of the stand-in for the WebRTC Android library (org.webrtc), which no registry serves for
 * a plain JVM; see PeerConnection for what the stand-in does.
 */
package org.webrtc;

public class RtpTransceiver {
}
