/*
 * Call lifecycle callbacks keyed by live or peer id, plus those inherited from ThrowableListener.
 */
package com.brirolin.module.camera.webrtc;

public interface CallListener extends ThrowableListener {
    void onInitializingCall(String liveId);
    void onCall(String liveId);
    void onRemovePeer(String peerId);

}
