/*
 * Contract for one signaling message handler, which receives the peer, the message JSON and a
 * listener.
 */
package com.brirolin.module.camera.webrtc.command;

import com.brirolin.module.camera.webrtc.CallListener;
import com.brirolin.module.camera.webrtc.WebrtcPeer;

import org.json.JSONObject;

public interface Command {
    void execute(WebrtcPeer stream, JSONObject data, CallListener listener);
}
