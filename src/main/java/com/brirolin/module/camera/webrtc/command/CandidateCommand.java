/*
 * Adds a remote ICE candidate, built from the message fields sdpMid, sdpMLineIndex and candidate,
 * to the stream's peer connection.
 */
package com.brirolin.module.camera.webrtc.command;

import android.util.Log;

import com.brirolin.module.camera.webrtc.CallListener;
import com.brirolin.module.camera.webrtc.WebrtcPeer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;

public class CandidateCommand implements Command {
    @Override
    public void execute(WebrtcPeer stream, JSONObject data, CallListener listener) {
        try {
            PeerConnection peerConnection = stream.getPeerConnection();
            // A candidate that arrives before any remote description is set, or when there is no
            // connection, is dropped without being parsed or queued. A bad field therefore raises
            // no error in that case.
            if (peerConnection != null && peerConnection.getRemoteDescription() != null) {
                IceCandidate iceCandidate = new IceCandidate(data.getString("sdpMid"), data.getInt("sdpMLineIndex"), data.getString("candidate"));
                Log.d("AddIceCandidate", "WebrtcCamera AddIceCandidate ");
                peerConnection.addIceCandidate(iceCandidate);
            }
        } catch (JSONException e) {
            // A missing or mistyped field is reported to the listener.
            listener.onThrowable(e);
        }
    }
}
