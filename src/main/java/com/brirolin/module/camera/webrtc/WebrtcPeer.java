/*
 * Wraps one PeerConnection for a remote peer id and serves as both its SDP observer and its
 * connection observer. Once setPeerConnection installs the connection, it opens data channels 0 to
 * 5. Incoming bytes from channel 0 go to SignalQueues' main queue, and bytes from the other
 * channels go to per-channel queues. Local SDP and ICE candidates are serialized to JSON and
 * passed to PeerCallback.onSignal, and ICE state changes become onConnected, onDisconnected or
 * onClosed. Diagnostics collect in a log buffer that is reset with each new local description, and
 * the selected candidate pair is parsed for later inspection.
 */
package com.brirolin.module.camera.webrtc;

import android.util.SparseArray;

import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TgLogger;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.IceCandidateErrorEvent;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import ice.ParsedIceCandidate;

public class WebrtcPeer implements SdpObserver, PeerConnection.Observer {

    private final static String TAG = "WebrtcCamera_Peer";
    public final String peerId;

    private PeerConnection peerConnection;

    /**
     * Open data channels keyed by channel id; filled by setPeerConnection and emptied one entry at
     * a time by closeDataChannel.
     */
    private final SparseArray<DataChannel> dataChannels = new SparseArray<>();

    private final PeerCallback callback;

    /**
     * Both are refreshed each time ICE selects a new candidate pair.
     */
    private ParsedIceCandidate localCandidates = new ParsedIceCandidate();
    private ParsedIceCandidate remoteCandidates = new ParsedIceCandidate();

    /**
     * Diagnostic text gathered by appendLog and cleared when a new local description is created.
     */
    private StringBuilder log = new StringBuilder();

    public WebrtcPeer(String peerId, PeerCallback callback) {
        super();
        this.peerId = peerId;
        this.callback = callback;
    }

    /**
     * Appends one " title: message " segment to the log and also writes it to TgLogger.
     */
    private void appendLog(String title, String message){
        final String line = String.format(" %s: %s ", title, message);
        log.append(line);
        TgLogger.infoWithProcess(TAG, line);
    }

    /**
     * Needs peerConnection to be set, because the wrapper creates the channel on it immediately.
     */
    private void createDataChannel(int channelId) {

        DataChannelWrapper dataChannelWrapper = new DataChannelWrapper(channelId, peerConnection, new DataChannelWrapper.DataChannelListener() {

            @Override
            public void onChannelMessage(int channelId, byte[] data) {
                // Channel 0 feeds the shared main queue; ids 1 to 5 feed their own queues.
                if(channelId == 0) {
                    SignalQueues.offerMain(data);
                }else {
                    SignalQueues.offerToChannel(channelId, data);
                }
            }

            @Override
            public void onChannelStateChange(int channelId, DataChannel.State currentState) {
                TgLogger.infoWithProcess(TAG, channelId + " onStateChange " + currentState);
                // Only channel 0 opening is reported; state changes on other channels are just
                // logged.
                if(channelId == 0) {
                    if (currentState == DataChannel.State.OPEN) {
                        callback.onChannelOpen();
                    }
                }
            }

        });

        DataChannel channel = dataChannelWrapper.getDataChannel();
        dataChannels.put(channelId, channel);

    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState peerConnectionState) {
        PeerConnection.Observer.super.onConnectionChange(peerConnectionState);
        appendLog("onConnectionChange", peerConnectionState.name());
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        try {
            //把log清空
            if(log.length() > 0)log.delete(0, log.length());

            // This peer is passed as the SdpObserver here too, so the result of applying the
            // description arrives in onSetSuccess or onSetFailure.
            peerConnection.setLocalDescription(this, sessionDescription);
            TgLogger.infoWithProcess(TAG, "onCreateSuccess setLocalDescription");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", sessionDescription.type.canonicalForm());
            jsonObject.put("sdp", sessionDescription.description);

            // The signal type is the canonical SDP type, for example "offer" or "answer", and the
            // same value is repeated in the JSON as "type".
            callback.onSignal(peerId,sessionDescription.type.canonicalForm(), jsonObject);

        } catch (JSONException e) {
            callback.onThrowable(e);
        }
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        try {

            // Candidates that StringUtils judges to be IPv6 are never signaled to the remote side.
            if(StringUtils.isIpv6(iceCandidate.sdp)){
                return;
            }

            //过滤掉tcp的instance
            if(StringUtils.isTcp(iceCandidate.sdp))return;

            TgLogger.infoWithProcess(TAG, "onIceCandidate " + iceCandidate.toString());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sdpMLineIndex", iceCandidate.sdpMLineIndex);
            jsonObject.put("sdpMid", iceCandidate.sdpMid);
            jsonObject.put("candidate", iceCandidate.sdp);
            // Candidate JSON carries sdpMLineIndex, sdpMid and the candidate line, and is sent
            // with type "candidate".
            callback.onSignal(peerId,"candidate", jsonObject);

        } catch (JSONException e) {
            callback.onThrowable(e);
        }
    }

    @Override
    public void onIceCandidateError(IceCandidateErrorEvent event) {
        PeerConnection.Observer.super.onIceCandidateError(event);
        appendLog("onIceCandidateError", String.format(" address:%s, port:%d, url:%s, errorCode:%d, errorText:%s", event.address, event.port, event.url, event.errorCode, event.errorText));
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {

        TgLogger.infoWithProcess(TAG, "onIceConnectionChange " + iceConnectionState);

        appendLog("onIceConnectionChange", iceConnectionState.toString());

        // CONNECTED, DISCONNECTED, FAILED and CLOSED are forwarded, with FAILED reported as a
        // disconnect; every other state is only logged.
        if(iceConnectionState == PeerConnection.IceConnectionState.CONNECTED){
            callback.onConnected(peerId);
        }else if(iceConnectionState == PeerConnection.IceConnectionState.DISCONNECTED){
            callback.onDisconnected();
        }else if(iceConnectionState == PeerConnection.IceConnectionState.CLOSED){
            callback.onClosed(peerId);
        }else if(iceConnectionState == PeerConnection.IceConnectionState.FAILED){
            //当ICE状态是failed的情况下，立即通知关闭
            callback.onDisconnected();
        }
    }

    @Override
    public void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        TgLogger.infoWithProcess(TAG, "onSelectedCandidatePairChanged ");
        // The candidates are parsed from their string forms and can later be read through
        // getLocalCandidates and getRemoteCandidates.
        localCandidates.parse(event.local.toString());
        remoteCandidates.parse(event.remote.toString());
    }

    @Override
    public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        TgLogger.infoWithProcess(TAG, "onStandardizedIceConnectionChange ");
        PeerConnection.Observer.super.onStandardizedIceConnectionChange(iceConnectionState);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

    }

    @Override
    public void onCreateFailure(String message) {
        appendLog("onCreateFailure", message);
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        appendLog("onDataChannel", dataChannel.toString());
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        TgLogger.infoWithProcess(TAG, "onIceCandidatesRemoved " + iceCandidates.toString());
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        appendLog("onIceConnectionReceivingChange", String.valueOf(b));
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        appendLog("onIceGatheringChange", iceGatheringState.toString());
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public void onRemoveTrack(RtpReceiver rtpReceiver) {
        PeerConnection.Observer.super.onRemoveTrack(rtpReceiver);

    }

    @Override
    public void onRenegotiationNeeded() {
        appendLog("onRenegotiationNeeded", "");
    }

    @Override
    public void onSetFailure(String s) {
        appendLog("onSetFailure", s);
    }

    @Override
    public void onSetSuccess() {
        TgLogger.infoWithProcess(TAG, "onSetSuccess");
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        appendLog("onSignalingChange", signalingState.toString());
    }

    @Override
    public void onTrack(RtpTransceiver rtpTransceiver) {
        PeerConnection.Observer.super.onTrack(rtpTransceiver);
    }

    // Returns 0 on success, -1 if the channel does not exist, -3 if it is not open or the send failed
    public int sendMessage(byte[] data) {

        // Messages always use channel 0 and are sent with the binary flag set.
        DataChannel channel = dataChannels.get(0);
        if (channel != null) {
            if (channel.state() == DataChannel.State.OPEN) {

                ByteBuffer b = ByteBuffer.wrap(data);
                if (channel.send(new DataChannel.Buffer(b, true))) {
                    return 0;
                }
                return -3;

            }
            return -3;
        }

        return -1;
    }

    /**
     * Same return codes as sendMessage but on channel 5; for example, an existing channel still in
     * CONNECTING state returns -3.
     */
    public int sendBinary(byte[] buffer) {
        DataChannel channel = dataChannels.get(5);
        if (channel != null) {
            if (channel.state() == DataChannel.State.OPEN) {
                ByteBuffer b = ByteBuffer.wrap(buffer);
                boolean send = channel.send(new DataChannel.Buffer(b, true));
                return send ? 0 : -3;
            }
        } else {
            return -1;
        }

        return -3;
    }

    /**
     * Unregisters the observer before closing, so no further state or message callbacks reach the
     * listener. Exceptions from any step are swallowed, and the entry is removed anyway.
     */
    void closeDataChannel(int channelId) {
        DataChannel channel = dataChannels.get(channelId);
        if (channel != null) {
            try {
                channel.unregisterObserver();
                channel.close();
                channel.dispose();
            } catch (Exception ignored) {

            }

            // Removing the entry makes later sends on this id return -1.
            dataChannels.remove(channelId);

        } else {
            TgLogger.infoWithProcess(TAG, "dataChannelClose() dataChannel is null");
        }
    }

    /**
     * Must be called before any send. It stores the connection and creates channels 0 to 5 on it;
     * a peer without a connection has no channels, so its sends return -1.
     */
    public void setPeerConnection(PeerConnection peerConnection){
        TgLogger.infoWithProcess(TAG, "setPeerConnection ");
        this.peerConnection = peerConnection;

        createDataChannel(0);
        createDataChannel(1);
        createDataChannel(2);
        createDataChannel(3);
        createDataChannel(4);
        createDataChannel(5);
    }

    /**
     * Ids with no channel are only logged by closeDataChannel.
     */
    public void closeAllChannels(){
        TgLogger.infoWithProcess(TAG, "closeChannel ");
        closeDataChannel(0);
        closeDataChannel(1);
        closeDataChannel(2);
        closeDataChannel(3);
        closeDataChannel(4);
        closeDataChannel(5);
    }

    /**
     * True only when the peer connection reports CONNECTED and channel 0 is OPEN; false before
     * setPeerConnection or after channel 0 is closed.
     */
    public boolean isReady(){
        DataChannel channel = dataChannels.get(0);
        if(peerConnection == null || channel == null) return false;
        boolean connected = peerConnection.connectionState() == PeerConnection.PeerConnectionState.CONNECTED;
        boolean channelOpen = channel.state() == DataChannel.State.OPEN;
        return connected && channelOpen;
    }

    /**
     * Returns the text accumulated since the last local description was created.
     */
    public String getLog() {
        return log.toString();
    }

    public ParsedIceCandidate getRemoteCandidates() {
        return remoteCandidates;
    }

    public ParsedIceCandidate getLocalCandidates() {
        return localCandidates;
    }

    public PeerConnection getPeerConnection(){
        return peerConnection;
    }
}
