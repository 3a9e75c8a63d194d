/*
 * Receiver for relayed traffic: JSON messages addressed by sender, and plain event strings.
 */
package com.brirolin.module.camera.webrtc;

import org.json.JSONException;
import org.json.JSONObject;

public interface MessageReceiver {
    void receivedMessage(JSONObject jObject) throws JSONException;
    void receivedEvent(String data);
}
