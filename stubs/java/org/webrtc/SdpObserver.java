/*
 * Part of the stand-in for the WebRTC Android library (org.webrtc), which no registry serves for
 * a plain JVM; see PeerConnection for what the stand-in does.
 */
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
