/*
 * Answers a remote offer. It sets the offer as the remote description and then asks the peer
 * connection for an answer, with the stream observing both results.
 */
package com.brirolin.module.camera.webrtc.command;

import com.brirolin.module.camera.webrtc.CallListener;
import com.brirolin.module.camera.webrtc.IceRestartConstraints;
import com.brirolin.module.camera.webrtc.WebrtcPeer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class OfferCommand implements Command {
    @Override
    public void execute(WebrtcPeer stream, JSONObject data, CallListener listener) {
        try {
            SessionDescription describe = new SessionDescription(SessionDescription.Type.fromCanonicalForm(data.getString("type")), data.getString("sdp"));
            PeerConnection peerConnection = stream.getPeerConnection();
            // The offer is applied before the answer is requested. The answer call is made right
            // after setRemoteDescription, without waiting for that call to finish.
            if (peerConnection != null) {
                peerConnection.setRemoteDescription(stream, describe);
                peerConnection.createAnswer(stream, IceRestartConstraints.constraints);
            }
        } catch (JSONException e) {
            // A missing type or sdp field reaches the listener, and the connection is left
            // untouched.
            listener.onThrowable(e);
        }
    }
}
