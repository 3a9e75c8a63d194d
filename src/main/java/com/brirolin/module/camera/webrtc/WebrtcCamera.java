/*
 * Camera session that runs the P2pCamera protocol over WebRTC instead of a native P2P link.
 * startConnect clears SignalQueues and calls initPeerConnection, which registers with
 * RtcProcessClient, picks a random offerId, arms a 3 s offer timer and dispatches the "init"
 * command. CommandRegistry commands drive the WebrtcPeer stored in peerSessions under offerId.
 * Local offers and candidates leave through relaySignal, and the device's answer and candidates
 * return through receivedMessage. startConnect then blocks on SignalQueues result codes: 17 when
 * the answer arrives, then 2 when the data channel opens. IO control, audio and incoming frames
 * all pass through SignalQueues to and from the current peer.
 */
package com.brirolin.module.camera.webrtc;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.brirolin.base.toolkit.TimeUtils;
import com.brirolin.module.camera.webrtc.command.Command;
import com.brirolin.module.camera.webrtc.command.CommandRegistry;
import com.tg.app.camera.IOCtrlMsg;
import com.tg.app.camera.P2pCamera;
import com.tg.app.util.EventTracker;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

public class WebrtcCamera extends P2pCamera implements CallListener, MessageReceiver {
    public static final String TAG = "WebrtcCamera";
    /**
     * Queued as answerCode when the device's answer arrives; on reading it, startConnect waits a
     * second time for code 2.
     */
    public static final int RTC_SUCCESSFUL = 17;

    /**
     * Per-instance reference to the process-wide factory, so all cameras share one native factory.
     */
    private PeerConnectionFactory peerConnectionFactory;

    /**
     * Created lazily and only once, under the class lock, by obtainPeerConnectionFactory.
     */
    private static PeerConnectionFactory sharedPeerConnectionFactory;

    /**
     * Maps a signal type ("init", "offer", "answer", "candidate", ...) to the Command that
     * dispatchSignal runs on the current peer.
     */
    private final CommandRegistry commandRegistry;
    /**
     * Keyed by offerId; dispatchSignal adds entries lazily, and they are removed by closeAllPeers
     * or by closePeerConnection with removed=true.
     */
    private final ConcurrentHashMap<String, WebrtcPeer> peerSessions = new ConcurrentHashMap<>();
    /**
     * Random 12-character id for one connect attempt, sent as "id" on every outgoing signal;
     * incoming messages with any other id are dropped, and it is null after closeRtcSession.
     */
    public String offerId;

    private final PeerCallback peerEventListener;


    private String userId;
    private long connectStartTime;
    /**
     * Queued by signalOfferTimeout when no offer was dispatched within 3 s. It differs from both 17
     * and 2, so startConnect treats it as failure.
     */
    private final int offerCode = 16;
    /**
     * Equals RTC_SUCCESSFUL, so an arriving answer moves startConnect on to its second wait.
     */
    private final int answerCode = RTC_SUCCESSFUL;

    /**
     * Set only after a successful startConnect; until then receivedEvent ignores both "connect"
     * and "disconnect".
     */
    private boolean hasConnected = false;

    /**
     * Filled once from the constructor's JSON and handed to every createPeerConnection call.
     */
    private LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();

    /**
     * iceServer is JSON array text that parseIceServers turns into STUN or TURN entries; a parse
     * error leaves the list with whatever entries came before it.
     */
    public WebrtcCamera(String userId, String uid, String name, String password, String iceServer) {
        super(uid, "", name, password);
        this.userId = userId;
        parseIceServers(iceServer);
        commandRegistry = new CommandRegistry();
        peerConnectionFactory = obtainPeerConnectionFactory();
        // Bridges WebrtcPeer callbacks back into this camera's connection state and the
        // startConnect result queue.
        peerEventListener = new PeerCallback() {

            // Publishes CONNECTION_STATE_SESSION_CLOSED_TIMEOUT to listeners.
            private void notifySessionClosed() {
                connectionState = CONNECTION_STATE_SESSION_CLOSED_TIMEOUT;
                receiveUpdateConnectStates(connectionState);
            }


            @Override
            public void onConnected(String peerId) {
                Log.d(TAG, "onConnected ");
            }

            @Override
            public void onClosed(String peerId) {

                TgLogger.infoWithProcess(TAG, "onClosed ");
                // onPeerClosed ignores any peer that is not the current offerId, so closes of
                // stale peers do not tear down the live session.
                onPeerClosed(peerId);
            }

            /**
             * SDP 信令
             */
            @Override
            public void onSignal(String peerId, String type, JSONObject body) {
                TgLogger.infoWithProcess(TAG, "PeerListener onMessage peerId :" + peerId + " type:" + type + " " + body.toString());
                // Runs before relaySignal because relaySignal rewrites body in place. For an offer
                // it removes "sdp", so the local command must see the body first. Local
                // candidates only go out to the device.
                if (!TextUtils.equals(type, "candidate")) {
                    dispatchSignal(type, body);
                }
                relaySignal(type, body);
            }

            /**
             * RTC command 链路已建立
             */
            @Override
            public void onChannelOpen() {
                TgLogger.infoWithProcess(TAG, "onCmdConnected");
                // Code 2 is the only value startConnect treats as success. If the channel reopens
                // after a failure or disconnect, no startConnect is waiting, so the session is
                // readied here instead.
                SignalQueues.offerCode(2);
                if ((connectionState == CONNECTION_STATE_CONNECT_FAILED || connectionState == CONNECTION_STATE_DISCONNECTED)) {
                     onSessionReady();
                }
            }

            @Override
            public void onDisconnected() {
                // Runs one second later on the UI thread, not on the WebRTC callback thread.
                ThreadUtils.runOnUiThreadDelayed(this::notifySessionClosed, 1000L);
            }


            @Override
            public void onThrowable(Throwable e) {
                // Forwards to the outer onThrowable, which does nothing with it.
                WebrtcCamera.this.onThrowable(e);
            }
        };

    }



    /**
     * Each peer is closed with removed=false, so SignalQueues is not cleared once per peer, and
     * the entry is then dropped through the iterator, which ConcurrentHashMap permits during
     * iteration.
     */
    private void closeAllPeers() {
        TgLogger.logStackTrace("clearOldIceConnect");
        Iterator<Map.Entry<String, WebrtcPeer>> iterator = peerSessions.entrySet().iterator();
        while (iterator.hasNext()) {
            String peerId = iterator.next().getKey();
            TgLogger.infoWithProcess(TAG, "peerId " + peerId);
            closePeerConnection(peerId, false);
            iterator.remove();
        }
    }

    /**
     * Wraps body as {from:userId, to:uid, type:"webrtc", message:body} and sends it
     * asynchronously. An offer becomes a "call" whose SDP moves to "offer" as Base64 NO_WRAP text
     * with use_dtls 0. Types other than "offer" and "candidate" are not sent. A null body is
     * ignored.
     */
    private void relaySignal(String type, JSONObject body) {
        if (body == null) {
            return;
        }
        try {
            JSONObject relay_standard_request_mode = new JSONObject();
            relay_standard_request_mode.put("from", userId);
            relay_standard_request_mode.put("to", uid);

            if (TextUtils.equals(type, "offer")) {
                body.put("type", "call");
                String sdp = body.optString("sdp");
                String encodeSdpStr = android.util.Base64.encodeToString(sdp.getBytes(), android.util.Base64.NO_WRAP);
                body.remove("sdp");
                body.put("offer", encodeSdpStr);
                body.put("id", offerId);
                body.put("use_dtls", 0);
                Log.i(TAG, body.toString());
                relay_standard_request_mode.put("type", "webrtc");
                relay_standard_request_mode.put("message", body);
                sendSignalingAsync(relay_standard_request_mode.toString());
                reportConnectEvent("offer", userId, uid);
            } else if (TextUtils.equals(type, "candidate")) {
                String sdp = body.toString();
                // IPv6 candidates are never relayed; on SIM devices only relay candidates go out,
                // and on other devices host and reflexive candidates go out too.
                if (StringUtils.isIpv6(sdp)) {
                    return;
                }
                if (!StringUtils.isRelay(sdp)) {
                    if (isSimDevice()) {
                        return;
                    }
                }
                relay_standard_request_mode.put("type", "webrtc");
                body.put("type", type);
                body.put("id", offerId);
                relay_standard_request_mode.put("message", body);
                sendSignalingAsync(relay_standard_request_mode.toString());
                reportConnectEvent("app_" + type, userId, uid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private static void dispatchMessage(String message) {
        RtcProcessClient.getInstance().sendMessage(message);
    }

    /**
     * Tears down only the current session. It stops the IO thread, removes the current peer (which
     * also clears the queues) if sessionID was positive, marks the session closed, closes any
     * other peers and clears the queues. receivedEvent passes offerId itself, so that call always
     * passes the check.
     */
    private void onPeerClosed(String peerId) {
        if (!TextUtils.equals(offerId, peerId)) {
            return;
        }
        quitThread(true);
        if (sessionID > 0) {
            closePeer(offerId);
        }
        sessionID = -1;
        closeAllPeers();
        SignalQueues.clearQueues();
    }

    /**
     * Case-insensitive substring test: for example "4G_SIM" gives true, and a null or empty type
     * gives false.
     */
    private boolean isSimDevice() {
        if (TextUtils.isEmpty(getDevice_type())) {
            return false;
        }
        return getDevice_type().toLowerCase().contains("sim");
    }

    /**
     * 异步发送信令
     */
    private void sendSignalingAsync(String message) {
        ThreadUtils.execute(() -> dispatchMessage(message));
    }

    /**
     * Also nulls offerId, so dispatchSignal returns early and incoming messages, whose id is at
     * least "", no longer match.
     */
    private void closeRtcSession() {
        sessionID = -1;
        TgLogger.logStackTrace("sessionRtcClose");
        closeAllPeers();
        offerId = null;
        TgLogger.infoWithProcess(TAG, "removeRtcIProcessListener " + uid);
        // Removed on this thread: queued on the pool it could run after the new session's
        // registerListener (initPeerConnection) and drop the camera's answer.
        unregisterSignalingListener();
    }

    /**
     * Must run once before the first WebrtcCamera is built, because the shared factory can only be
     * created after PeerConnectionFactory.initialize.
     */
    public static void initSDk(Context context) {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                .createInitializationOptions());
    }

    private static synchronized PeerConnectionFactory obtainPeerConnectionFactory() {
        if (sharedPeerConnectionFactory == null) {
            sharedPeerConnectionFactory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        }
        return sharedPeerConnectionFactory;
    }

    /**
     * Setting DISCONNECTED first lets a later onChannelOpen see this state and call onSessionReady
     * again.
     */
    @Override
    protected void disconnectInternal() {
        connectionState = CONNECTION_STATE_DISCONNECTED;
        super.disconnectInternal();
    }

    /**
     * If the previous peer is still ready, its IO thread is stopped first. Registration runs on
     * the pool, unlike unregistration, and the new offerId is set before "init" so that the
     * command's peer is stored under it.
     */
    void initPeerConnection() {
        TgLogger.infoWithProcess(TAG, "initPeerConnection " + Thread.currentThread().getName());
        if (isPeerConnected()) {
            connectionState = CONNECTION_STATE_DISCONNECTED;
            quitThread(true);
        }
        ThreadUtils.execute(this::registerSignalingListener);
        offerId = StringUtils.randomString(12);
        // If no offer is dispatched within 3 s, signalOfferTimeout queues 16, which startConnect
        // treats as failure; dispatching an offer cancels this post.
        handler.postDelayed(this::signalOfferTimeout, 3000L);
        dispatchSignal("init", null);
    }

    /**
     * timer 0 reads the main queue with a 2 s wait, and any other value reads that channel's queue
     * with a 1 s wait. Data refreshes the session timeout, while an empty read triggers the
     * timeout check.
     */
    @Override
    protected byte[] readP2PData(byte timer, int timeout) {
        byte[] playload;
        if (timer == 0) {
            playload = SignalQueues.pollMain(2 * 1000);
        } else {
            playload = SignalQueues.pollChannel(timer, 1000);
        }

        if (playload != null) {

            sessionTimeOutFixed();
            return playload;
        } else {
            checkP2pSessionTimeOut();
        }
        return playload;
    }

    /**
     * Null before the first dispatchSignal of an attempt, or after closeRtcSession.
     */
    private WebrtcPeer currentPeer() {
        if (TextUtils.isEmpty(offerId)) {
            return null;
        }
        return peerSessions.get(offerId);
    }

    private void registerSignalingListener() {
        RtcProcessClient.getInstance().registerListener(uid, this);
    }

    private boolean isPeerConnected() {
        WebrtcPeer peerSession = currentPeer();
        if (peerSession != null) {
            return peerSession.isReady();
        }
        return false;
    }

    /**
     * "connect" reconnects only if a connection succeeded before, the current peer is not ready,
     * and a prior "disconnect" set needReconnect. "disconnect" is ignored until a connection has
     * succeeded.
     */
    @Override
    public void receivedEvent(String eventName) {
        TgLogger.infoWithProcess(TAG, "receivedEvent " + eventName);
        switch (eventName) {
            case "connect":
                if (!hasConnected) {
                    return;
                }
                if (isPeerConnected()) {
                    return;
                }
                if (needReconnect) {
                    connect();
                }
                break;
            case "disconnect":
                TgLogger.infoWithProcess(TAG, "receivedEvent hasConnected " + hasConnected);
                if (!hasConnected) {
                    return;
                }
                TgLogger.infoWithProcess(TAG, "receivedEvent disconnect ");
                needReconnect = true;
                onPeerClosed(offerId);
                break;

        }
    }

    /**
     * The peerId argument is not used; the current offerId is always the one disconnected.
     */
    @Override
    public void onRemovePeer(String peerId) {
        handleDisconnect(offerId);
    }

    private void closePeer(String peerId) {
        closePeerConnection(peerId, true);

    }

    private boolean needReconnect = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this camera, so
     * construction needs a Looper thread.
     */
    private Handler handler = new Handler();

    /**
     * "message" holds JSON text inside the envelope; if it is missing or invalid, new JSONObject
     * throws JSONException to the caller. An answer has its Base64 "sdp" decoded in place and
     * queues code 17. A candidate's "sdp" decodes to the whole candidate JSON, which replaces the
     * message.
     */
    @Override
    public void receivedMessage(JSONObject jsonObject) throws JSONException {
        Log.i(TAG, jsonObject.toString());
        String to = jsonObject.optString("to");
        String from = jsonObject.optString("from");
        String messageStr = jsonObject.optString("message");
        JSONObject message = new JSONObject(messageStr);
        String type = message.optString("type");
        String id = message.optString("id");
        if (TextUtils.isEmpty(type) || !TextUtils.equals(id, offerId)) {
            return;
        }
        if (TextUtils.equals(type, "answer")) {
            String sdp = message.optString("sdp");
            String decodeSdp = new String(Base64.decode(sdp, Base64.NO_WRAP));
            message.put("sdp", decodeSdp);
            SignalQueues.offerCode(answerCode);
            reportConnectEvent(type, from, to);
        } else if (TextUtils.equals(type, "candidate")) {
            String sdp = message.optString("sdp");
            String decodeSdp = new String(Base64.decode(sdp, Base64.NO_WRAP));
            message = new JSONObject(decodeSdp);
            reportConnectEvent("device_" + type, from, to);
        }

        TgLogger.infoWithProcess(TAG, "playload》》： " + message.toString());
        dispatchSignal(type, message);
    }


    /**
     * Frame layout is a 4-byte little-endian type, then a 4-byte little-endian length, then
     * content. For example, a 12-byte frame with length 4 yields content bytes 8 to 11. Frames
     * whose size is not exactly length+8, or whose length is zero or less, are dropped. It always
     * returns 0.
     */
    @Override
    protected int recvIOCtrlFromDeviceHandle() {
        byte[] contentBuffer = null;
        int ret = 0;
        byte[] tmpData = SignalQueues.pollMain(2 * 1000);

        if (isRunningRecvIOCtrlThread && (tmpData != null) && (tmpData.length >= 8)) {

            int type = ByteUtils.bytesToIntLEAt(tmpData, 0);
            int contentLength = ByteUtils.bytesToIntLEAt(tmpData, 4);

            if (contentLength > 0) {
                if (tmpData.length == contentLength + 8) {
                    contentBuffer = new byte[contentLength];
                    System.arraycopy(tmpData, 8, contentBuffer, 0, contentBuffer.length);
                    recvIOCtrlFromDeviceContentHandle(type, contentBuffer);
                }
            }
        }

        return ret;
    }


    /**
     * Audio is framed by audioPacketG711aFrame and sent as binary on the current peer; it is
     * dropped while no peer exists.
     */
    @Override
    protected void sendAudioData(byte[] data, int length) {
        int[] pFrmInOut = new int[1];
        if (pFrmInOut[0] < 256 * 1024) {
            byte[] audioPlayload = audioPacketG711aFrame(data, length);
            WebrtcPeer peerSession = currentPeer();
            if (peerSession != null) {
                SignalQueues.sendBinaryTo(peerSession, audioPlayload);
            }
        }
    }


    /**
     * Returns 0 without sending when there is no current peer.
     */
    @Override
    protected int sendIOCtrl(IOCtrlMsg msg) {
        WebrtcPeer peerSession = currentPeer();
        if (peerSession != null) {
            byte[] playload = sendIOCtrlPaket(msg);
            return SignalQueues.sendMessageTo(peerSession, playload);
        }
        return 0;
    }


    /**
     * Clears stale codes, then waits up to 8 s for the first one. For example, if the answer
     * arrives at 2 s (17) and the channel opens at 5 s (2), the result is 2 and the session
     * starts. If the offer timer fires first (16), or any code other than 17 comes first, the
     * result is not 2 and the attempt fails.
     */
    @Override
    protected void startConnect() {
        SignalQueues.clearQueues();
        connectStartTime = System.currentTimeMillis();
        initPeerConnection();
        TgLogger.infoWithProcess(TAG, "startConnect>> " + connectionState);
        int result = SignalQueues.pollCode(8 * 1000L);
        if (result == RTC_SUCCESSFUL) {
            result = SignalQueues.pollCode(6 * 1000L);
            TgLogger.infoWithProcess(TAG, "startConnect>> waiting  create offer " + connectionState);
        }

        WebrtcPeer peerSession = currentPeer();
        HashMap<String, String> reporterMap = new HashMap<>();
        reporterMap.put("offer_id", offerId);
        reporterMap.put("user_id", userId);
        reporterMap.put("p2pType", "webrtc");
        if (peerSession != null) {
            // Candidate details are recorded before the branch, so both success and failure paths
            // carry them.
            this.mode = peerSession.getLocalCandidates().getType();
            this.myWanIP = peerSession.getLocalCandidates().getAddress();
            this.remoteIp = peerSession.getRemoteCandidates().getAddress();
        }
        if (result == 2) {
            sessionID = 1;
            uploadP2pConnected(reporterMap);
            onSessionReady();
            hasConnected = true;
            needReconnect = false;
        } else {
            sessionID = -1;
            if (peerSession != null) {
                reporterMap.put("connect_detail", peerSession.getLog());
            }
            uploadP2pFailed("p2p_connect", reporterMap);
            TgLogger.infoWithProcess(TAG, "CONNECTION_STATE_CONNECT_FAILED>>");
            connectionState = CONNECTION_STATE_CONNECT_FAILED;
            receiveUpdateConnectStates(connectionState);
            receiveUpdateConnectStates(CONNECTION_STATE_REQUIRE_DOWNGRADE);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onCall(String uid) {

    }

    @Override
    public void onInitializingCall(String uid) {

    }

    /**
     * Called from startConnect on success and from onChannelOpen after a failure or disconnect. It
     * starts the IO reader only if it is not already running, then sends the password.
     */
    private void onSessionReady() {
        TgLogger.infoWithProcess(TAG, "CONNECTION_STATE_CONNECTED>>");
        {
            if (!isRunningRecvIOCtrlThread) {
                createIOCtrlThread();
            }
            sendPwd();
            WebrtcPeer peerSession = currentPeer();
            if (peerSession != null) {
                this.mode = peerSession.getLocalCandidates().getType();
                this.myWanIP = peerSession.getLocalCandidates().getAddress();
                this.remoteIp = peerSession.getRemoteCandidates().getAddress();
            }
        }
    }

    /**
     * Needs a non-empty offerId. The first signal of an attempt creates the WebrtcPeer, which is
     * also the observer of its own PeerConnection. Types with no registered command are ignored.
     */
    private void dispatchSignal(String type, JSONObject body) {
        if (TextUtils.isEmpty(offerId)) {
            return;
        }
        WebrtcPeer peerSession = peerSessions.get(offerId);
        if (peerSession == null) {
            peerSession = new WebrtcPeer(offerId, peerEventListener);
            peerSession.setPeerConnection(peerConnection(peerSession));
            peerSessions.put(offerId, peerSession);
        }
        Command commandExecutor = commandRegistry.getCommand(type);
        if (commandExecutor != null) {
            commandExecutor.execute(peerSession, body, this);
        }
        if (TextUtils.equals("offer", type)) {
            // Clears every pending post on this handler, not only the signalOfferTimeout timer.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void reportConnectEvent(String type, String from, String to) {
        EventTracker.recordEvent("p2p_connect", String.format("type:%s,to:%s,time:%s from:%s,id:%s", type, to, TimeUtils.getCurrentDateTime(), from, offerId));
    }

    /**
     * Data channels close before the native connection. Closing runs inline on
     * "thread_p2p_connect" and on executorService otherwise. With removed=true, the entry is
     * removed and SignalQueues is cleared even when no peer was found.
     */
    private void closePeerConnection(String peerId, boolean removed) {
        WebrtcPeer peerSession = peerSessions.get(peerId);
        if (peerSession != null) {
            String threadName = Thread.currentThread().getName();
            TgLogger.infoFormat(TAG, "%s peerConnection close %s", peerId, threadName);
            PeerConnection peerConnection = peerSession.getPeerConnection();
            peerSession.closeAllChannels();
            if (peerConnection != null) {
                if (TextUtils.equals("thread_p2p_connect", threadName)) {
                    closeNativeConnection(peerConnection);
                } else {
                    executorService.execute(() ->
                            closeConnectionAsync(peerConnection)
                    );
                }
            }
            if (removed)
                peerSessions.remove(peerId);
        }
        if (removed) {
            SignalQueues.clearQueues();
        }
    }

    /**
     * Any exception from close is logged and swallowed.
     */
    private void closeNativeConnection(PeerConnection peerConnection) {
        try {
            TgLogger.infoWithProcess(TAG, peerConnection.toString() + " peerConnection close " + Thread.currentThread().getName());
            peerConnection.close();
        } catch (Exception e) {
            TgLogger.infoWithProcess(TAG, "peerConnection close Exception");
        }
    }

    /**
     * Publishes DISCONNECTED before the base teardown, then removes the peer and clears the
     * queues.
     */
    private void handleDisconnect(String offerId) {
        connectionState = CONNECTION_STATE_DISCONNECTED;
        receiveUpdateConnectStates(connectionState);
        disconnectInternal();
        closePeer(offerId);
    }

    private void closeConnectionAsync(PeerConnection peerConnection) {
        closeNativeConnection(peerConnection);
    }

    /**
     * Every connection uses the parsed ICE servers and the IceRestart constraint.
     */
    public PeerConnection peerConnection(PeerConnection.Observer observer) {
        return peerConnectionFactory.createPeerConnection(iceServers, IceRestartConstraints.constraints, observer);
    }

    private void signalOfferTimeout() {
        SignalQueues.offerCode(offerCode);
    }

    private void unregisterSignalingListener() {
        RtcProcessClient.getInstance().unregisterListener(uid);
    }

    /**
     * Each entry needs is_turn, port, ip, user and pass; a missing key throws and stops the loop,
     * keeping earlier servers. For example, is_turn 1, ip "h" and port "3478" give "turn:h:3478",
     * and any other is_turn value gives "stun:".
     */
    private void parseIceServers(String data) {
        try {
            JSONArray jsonIceList = new JSONArray(data);
            for (int i = 0; i < jsonIceList.length(); i++) {
                JSONObject item = jsonIceList.getJSONObject(i);
                if (item == null) {
                    continue;
                }
                int isTurn = item.getInt("is_turn");
                String port = item.getString("port");
                String ip = item.getString("ip");
                String userName = item.getString("user");
                String password = item.getString("pass");

                if (TextUtils.isEmpty(port)) {
                    continue;
                }

                if (TextUtils.isEmpty(ip)) {
                    continue;
                }
                String type = "stun";
                if (isTurn == 1) {
                    type = "turn";
                }

                String ipStr = String.format("%s:%s:%s", type, ip, port);
                TgLogger.debug(TAG, ipStr + " use:" + userName);
                PeerConnection.IceServer iceServerObj = new PeerConnection.IceServer(ipStr, userName, password);
                iceServers.add(iceServerObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ordinary and forced close take the same path.
     */
    @Override
    protected void sessionClose() {
        closeRtcSession();
    }

    @Override
    protected void sessionForceClose() {
        closeRtcSession();
    }

    /**
     * Errors forwarded by peerEventListener end here with no action.
     */
    @Override
    public void onThrowable(Throwable e) {

    }

    /**
     * The send channel index is set before the base class starts the speaking flow.
     */
    @Override
    public void startSpeaking() {
        chIndexForSendAudio = 5;
        super.startSpeaking();
        TgLogger.infoWithProcess(TAG, "Speaking start");
    }
}
