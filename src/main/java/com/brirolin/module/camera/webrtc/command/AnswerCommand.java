/*
 * Applies a remote answer from a signaling message to the stream's peer connection, with the
 * stream acting as observer of the result.
 */
package com.brirolin.module.camera.webrtc.command;

import android.util.Log;

import com.brirolin.module.camera.webrtc.CallListener;
import com.brirolin.module.camera.webrtc.WebrtcPeer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public class AnswerCommand implements Command {
    @Override
    public void execute(WebrtcPeer stream, JSONObject data, CallListener listener) {
        try {
            String sdp = data.getString("sdp");
            // The type string is read through its canonical form, so the text answer becomes the
            // ANSWER type.
            SessionDescription describe = new SessionDescription(SessionDescription.Type.fromCanonicalForm(data.getString("type")), sdp);
            Log.d("_SetRemoveDescription", "WebrtcCameraSetRemoveDescription " + sdp);
            PeerConnection peerConnection = stream.getPeerConnection();
            // When no peer connection exists, the message is logged and then ignored.
            if (peerConnection != null) {
                peerConnection.setRemoteDescription(stream, describe);
            }
        } catch (JSONException e) {
            // A missing sdp or type field reaches the listener, and nothing is applied.
            listener.onThrowable(e);
        }
    }
}
