/*
 * Starts a call: the peer connection creates an offer, with the stream observing it, and then the
 * listener is told the peer id. The message data is not used.
 */
package com.brirolin.module.camera.webrtc.command;

import com.brirolin.module.camera.webrtc.CallListener;
import com.brirolin.module.camera.webrtc.IceRestartConstraints;
import com.brirolin.module.camera.webrtc.WebrtcPeer;

import org.json.JSONObject;

public class InitCommand implements Command {
    @Override
    public void execute(WebrtcPeer stream, JSONObject data, CallListener listener) {
        // With no peer connection, neither the offer nor the listener call happens.
        if (stream.getPeerConnection() != null) {
            stream.getPeerConnection().createOffer(stream, IceRestartConstraints.constraints);
            listener.onInitializingCall(stream.peerId);
        }
    }
}
