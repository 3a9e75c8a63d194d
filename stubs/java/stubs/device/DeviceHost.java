/*
 * Stand-in for the cameras the app connects to and for the P2P/relay servers that reach them,
 * which can't be had here. JDK only; it listens on 127.0.0.1 and hosts StandInDevice cameras. A
 * connection opens with "PPCS" + device id + mode byte (the P2P SDK stand-in,
 * com.p2p.pppp_api.PPCS_APIs) or "RCLT" + device uuid (the relay SDK stand-in,
 * com.tg.rcclt.RccltSdk); the host answers 0, or -4 for an unknown device, and then carries
 * [channel byte][length int][bytes] both ways between the app and the camera's session.
 * The WebRTC side: the signalling server passes a camera an offer ("SGNL" + uuid + offer SDP); the
 * camera answers with ICE credentials of its own and a candidate at this host, where the WebRTC
 * stand-in (org.webrtc.PeerConnection) opens with "WRTC" + those credentials' ufrag; its data
 * channels then carry the same framing, the channel being the data channel's label.
 *
 * Start:      java -cp target/classes stubs.device.DeviceHost 32108 <p2pId> <uuid> <password> [key=value ...] [...]
 *             (key=value: a feature of the model the camera stands in for, or power=battery|solar;
 *             given any feature, the camera reports those in place of its default PIR and ai-switch;
 *             with -Dstandin.server=http://127.0.0.1:8080 each camera registers with that server)
 * In-process: try (DeviceHost h = DeviceHost.start(0)) { h.add(new StandInDevice(...)); ... }
 * The app's SDK stand-ins find the host through the system property standin.device (host:port).
 */
package stubs.device;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceHost implements AutoCloseable {
    static final int ERROR_INVALID_ID = -4;

    private final ServerSocket server;
    private final Map<String, StandInDevice> byDid = new ConcurrentHashMap<>();
    private final Map<String, StandInDevice> byUid = new ConcurrentHashMap<>();
    private final Map<String, StandInDevice> byUfrag = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException, InterruptedException {
        DeviceHost host = start(args.length > 0 ? Integer.parseInt(args[0]) : 32108);
        for (int i = 1; i + 2 < args.length; ) {
            StandInDevice device = host.add(new StandInDevice(args[i], args[i + 1], args[i + 2], false, System.currentTimeMillis()));
            // the model's features (key=value, several values of a key joined by '+') and power=battery|solar
            for (i += 3; i < args.length && args[i].contains("="); i++) {
                device.settings.model(args[i]);
            }
            // the stand-in server at standin.server (http://host:port) learns the camera as it comes online
            if (System.getProperty("standin.server") != null) {
                device.register(System.getProperty("standin.server"));
            }
        }
        System.out.println("stand-in device host listening on " + host.address());
        // the accept thread is a daemon: the host serves until it is stopped
        Thread.currentThread().join();
    }

    public static DeviceHost start(int port) throws IOException {
        return new DeviceHost(port);
    }

    private DeviceHost(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "stand-in-device-host");
        accept.setDaemon(true);
        accept.start();
    }

    public StandInDevice add(StandInDevice device) {
        byDid.put(device.did, device);
        byUid.put(device.uid, device);
        return device;
    }

    /**
     * host:port, the value for the standin.device property.
     */
    public String address() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    /**
     * Stops the host; the cameras' open sessions end with it, as when the cameras go away.
     */
    @Override
    public void close() throws IOException {
        server.close();
        for (Socket s : open) {
            s.close();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "stand-in-device-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        DeviceSession session = null;
        open.add(socket);
        try (Socket s = socket) {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            String kind = in.readUTF();
            StandInDevice device;
            if ("PPCS".equals(kind)) {
                String did = in.readUTF();
                in.readByte();
                device = byDid.get(did);
            } else if ("RCLT".equals(kind)) {
                device = byUid.get(in.readUTF());
            } else if ("WRTC".equals(kind)) {
                device = byUfrag.get(in.readUTF());
            } else if ("SGNL".equals(kind)) {
                answer(byUid.get(in.readUTF()), in.readUTF(), out);
                return;
            } else {
                return;
            }
            out.writeInt(device == null ? ERROR_INVALID_ID : 0);
            out.flush();
            if (device == null) {
                return;
            }
            session = device.open((channel, message) -> {
                synchronized (out) {
                    out.writeByte(channel);
                    out.writeInt(message.length);
                    out.write(message);
                    out.flush();
                }
            });
            while (true) {
                int channel = in.readUnsignedByte();
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                session.receive(channel, bytes);
            }
        } catch (EOFException e) {
            // the app closed the session
        } catch (IOException e) {
            // connection lost
        } finally {
            open.remove(socket);
            if (session != null) {
                session.closed();
            }
        }
    }

    /**
     * The camera's answer to a WebRTC offer for its data channels: fresh ICE credentials, by
     * which its side of the connection is found here, and its one candidate, this host.
     */
    private void answer(StandInDevice device, String offer, DataOutputStream out) throws IOException {
        if (device == null || !offer.contains("m=application")) {
            out.writeInt(ERROR_INVALID_ID);
            out.flush();
            return;
        }
        String ufrag = Long.toHexString(random.nextLong());
        byUfrag.put(ufrag, device);
        out.writeInt(0);
        out.writeUTF("v=0\r\no=- " + Math.abs(random.nextLong()) + " 2 IN IP4 " + server.getInetAddress().getHostAddress() + "\r\n"
                + "s=-\r\nt=0 0\r\na=group:BUNDLE 0\r\nm=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\nc=IN IP4 0.0.0.0\r\n"
                + "a=ice-ufrag:" + ufrag + "\r\na=ice-pwd:" + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()) + "\r\n"
                + "a=setup:active\r\na=mid:0\r\na=sctp-port:5000\r\n"
                + "a=candidate:1 1 udp 2130706431 " + server.getInetAddress().getHostAddress() + " " + server.getLocalPort() + " typ host\r\n");
        out.flush();
    }
}
