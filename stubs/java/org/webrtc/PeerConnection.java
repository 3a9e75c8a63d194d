/*
 * Stand-in for the WebRTC Android library (org.webrtc: PeerConnectionFactory, PeerConnection,
 * DataChannel and their value classes), which no registry serves for a plain JVM; only the
 * members the app calls. A PeerConnection keeps its descriptions and data channels; offers and
 * answers carry an ice-ufrag/ice-pwd pair and an application m-line. It gathers no local
 * candidates. Once a remote description is set, it tries the remote candidates (from the SDP's
 * a=candidate lines and addIceCandidate) in order over TCP, opening with "WRTC" and the remote
 * ice-ufrag; the first that answers 0 becomes the selected pair, the connection turns CONNECTED
 * and every data channel OPEN. Channel messages then travel as [channel byte][length int][bytes],
 * the channel being the data channel's numeric label. If no candidate answers, ICE FAILED.
 */
package org.webrtc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        @Deprecated
        public IceServer(String uri, String username, String password) {
            this.urls = Collections.singletonList(uri);
            this.username = username;
            this.password = password;
        }
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum PeerConnectionState {
        NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED
    }

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onStandardizedIceConnectionChange(IceConnectionState newState) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        default void onIceCandidateError(IceCandidateErrorEvent event) {
        }

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        default void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
        }

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }

        default void onRemoveTrack(RtpReceiver receiver) {
        }

        default void onTrack(RtpTransceiver transceiver) {
        }
    }

    /**
     * The servers are kept but never used, so this stub does no STUN or TURN, unlike WebRTC, which
     * gathers candidates through them.
     */
    private final List<IceServer> iceServers;
    private final Observer observer;
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-signaling");
        t.setDaemon(true);
        return t;
    });
    private final List<DataChannel> dataChannels = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final String iceUfrag = randomToken(8);
    private final String icePwd = randomToken(24);
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private volatile PeerConnectionState connectionState = PeerConnectionState.NEW;
    private SignalingState signalingState = SignalingState.STABLE;
    private boolean connecting;
    private Socket socket;
    private DataOutputStream out;

    PeerConnection(List<IceServer> iceServers, Observer observer) {
        this.iceServers = new ArrayList<>(iceServers);
        this.observer = observer;
    }

    /**
     * The Init is ignored here, so ordered and id have no effect, unlike WebRTC, which applies
     * them to the channel.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label, this);
        synchronized (this) {
            dataChannels.add(channel);
        }
        return channel;
    }

    /**
     * The constraints are ignored in this stub, unlike WebRTC, which applies them to the offer or
     * answer it creates.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp("actpass"))));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signalingThread.execute(() -> {
            SessionDescription remote = getRemoteDescription();
            if (remote == null || remote.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("createAnswer needs a remote offer");
                return;
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp("active")));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        signalingThread.execute(() -> {
            synchronized (this) {
                localDescription = description;
            }
            // A PRANSWER leads to STABLE in this stub, whereas WebRTC enters HAVE_LOCAL_PRANSWER
            // (or HAVE_REMOTE_PRANSWER for a remote one).
            changeSignaling(description.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            // Gathering is reported as finished at once and onIceCandidate is never called, unlike
            // WebRTC, which reports each local candidate it gathers.
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            tryConnect();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        signalingThread.execute(() -> {
            synchronized (this) {
                remoteDescription = description;
                for (String line : description.description.split("\r?\n")) {
                    if (line.startsWith("a=candidate:")) {
                        remoteCandidates.add(new IceCandidate("0", 0, line.substring(2)));
                    }
                }
            }
            changeSignaling(description.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            // Success is reported for any text, unlike WebRTC, which parses the description and
            // calls onSetFailure when it is malformed.
            sdpObserver.onSetSuccess();
            tryConnect();
        });
    }

    public synchronized SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (this) {
            if (remoteDescription == null) {
                return false;
            }
            remoteCandidates.add(candidate);
        }
        signalingThread.execute(this::tryConnect);
        return true;
    }

    public PeerConnectionState connectionState() {
        return connectionState;
    }

    public void close() {
        List<DataChannel> channels;
        synchronized (this) {
            channels = new ArrayList<>(dataChannels);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        for (DataChannel c : channels) {
            c.setState(DataChannel.State.CLOSED);
        }
        if (connectionState != PeerConnectionState.CLOSED) {
            connectionState = PeerConnectionState.CLOSED;
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onConnectionChange(PeerConnectionState.CLOSED);
        }
        signalingThread.shutdown();
    }

    boolean sendOnChannel(DataChannel channel, byte[] bytes) {
        DataOutputStream o;
        synchronized (this) {
            o = out;
        }
        if (o == null) {
            return false;
        }
        try {
            synchronized (o) {
                o.writeByte(Integer.parseInt(channel.label()));
                o.writeInt(bytes.length);
                o.write(bytes);
                o.flush();
            }
            return true;
        } catch (IOException | NumberFormatException e) {
            return false;
        }
    }

    private String sdp(String setup) {
        return "v=0\r\n"
                + "o=- " + Math.abs(RANDOM.nextLong()) + " 2 IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + "a=group:BUNDLE 0\r\n"
                + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n"
                + "c=IN IP4 0.0.0.0\r\n"
                + "a=ice-ufrag:" + iceUfrag + "\r\n"
                + "a=ice-pwd:" + icePwd + "\r\n"
                + "a=setup:" + setup + "\r\n"
                + "a=mid:0\r\n"
                + "a=sctp-port:5000\r\n";
    }

    private void changeSignaling(SignalingState next) {
        if (signalingState != next) {
            signalingState = next;
            observer.onSignalingChange(next);
        }
    }

    /**
     * Runs on the signaling thread once both descriptions are set and candidates are known.
     */
    private void tryConnect() {
        List<IceCandidate> candidates;
        String remoteUfrag;
        synchronized (this) {
            if (connecting || localDescription == null || remoteDescription == null || remoteCandidates.isEmpty()) {
                return;
            }
            // The flag is never cleared, so candidates added after the first attempt are not
            // tried, unlike WebRTC, which keeps checking new candidate pairs.
            connecting = true;
            candidates = new ArrayList<>(remoteCandidates);
            remoteUfrag = attribute(remoteDescription.description, "a=ice-ufrag:");
        }
        connectionState = PeerConnectionState.CONNECTING;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onConnectionChange(PeerConnectionState.CONNECTING);
        for (IceCandidate candidate : candidates) {
            String[] f = candidate.sdp.split(" ");
            if (f.length < 8) {
                continue;
            }
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(f[4], Integer.parseInt(f[5])), CONNECT_TIMEOUT_MS);
                s.setTcpNoDelay(true);
                DataOutputStream o = new DataOutputStream(s.getOutputStream());
                DataInputStream in = new DataInputStream(s.getInputStream());
                o.writeUTF("WRTC");
                o.writeUTF(remoteUfrag == null ? "" : remoteUfrag);
                o.flush();
                s.setSoTimeout(CONNECT_TIMEOUT_MS);
                if (in.readInt() != 0) {
                    s.close();
                    continue;
                }
                s.setSoTimeout(0);
                connected(s, o, in, candidate);
                return;
            } catch (IOException | NumberFormatException e) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
        connectionState = PeerConnectionState.FAILED;
        observer.onIceConnectionChange(IceConnectionState.FAILED);
        observer.onConnectionChange(PeerConnectionState.FAILED);
    }

    private void connected(Socket s, DataOutputStream o, DataInputStream in, IceCandidate remote) {
        List<DataChannel> channels;
        synchronized (this) {
            socket = s;
            out = o;
            channels = new ArrayList<>(dataChannels);
        }
        connectionState = PeerConnectionState.CONNECTED;
        IceCandidate local = new IceCandidate("0", 0, "candidate:1 1 tcp 1518280447 "
                + s.getLocalAddress().getHostAddress() + " " + s.getLocalPort() + " typ host");
        observer.onSelectedCandidatePairChanged(new CandidatePairChangeEvent(local, remote, "connected"));
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
        for (DataChannel c : channels) {
            c.setState(DataChannel.State.OPEN);
        }
        Thread reader = new Thread(() -> readLoop(in, channels), "webrtc-transport");
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop(DataInputStream in, List<DataChannel> channels) {
        try {
            while (true) {
                String label = String.valueOf(in.readUnsignedByte());
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                // onDataChannel is never called in this stub, so bytes for a label no local
                // channel has are dropped, unlike WebRTC, which announces channels the peer opens.
                for (DataChannel c : channels) {
                    if (c.label().equals(label)) {
                        c.deliver(bytes);
                    }
                }
            }
        } catch (IOException e) {
            if (connectionState == PeerConnectionState.CONNECTED) {
                connectionState = PeerConnectionState.DISCONNECTED;
                observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
                observer.onConnectionChange(PeerConnectionState.DISCONNECTED);
            }
        }
    }

    private static String attribute(String sdp, String prefix) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length()).trim();
            }
        }
        return null;
    }

    private static String randomToken(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return b.toString();
    }
}
