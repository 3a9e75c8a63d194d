/*
 * Signaling and connection callbacks raised by a peer: outgoing SDP or candidate JSON, ICE
 * connection outcomes and the main data channel opening.
 */
package com.brirolin.module.camera.webrtc;

import org.json.JSONObject;

public interface PeerCallback extends ThrowableListener {

    void onSignal(String peerId, String type, JSONObject sdpOrCandidate);

    void onDisconnected();

    void onClosed(String peerId);

    void onConnected(String peerId);

    void onChannelOpen();
}
