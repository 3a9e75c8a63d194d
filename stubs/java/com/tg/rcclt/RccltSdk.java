/*
 * Stand-in for the vendor relay client SDK (native, one session per process), which can't be had
 * here. The session is a TCP connection to the stand-in device host on this machine
 * (stubs.device.DeviceHost) at the address in the system property "standin.device" (host:port,
 * default 127.0.0.1:32108); the relay hosts the app passes are not dialled. It opens with "RCLT"
 * and the device uuid, then carries [channel byte][length int][bytes]. The relay numbers the
 * device's channels from 1: command channel 0 stays 0, device channel n is SDK channel n - 1.
 * Control messages (8-byte header + payload) become RconnCmdPacket; media frames (16-byte header
 * + payload) become RconnFramePacket with the relay's media types (1 H.264, 13 HEVC, 12 MJPEG,
 * 10 JPEG, 2 G711A).
 */
package com.tg.rcclt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RccltSdk {
    public static final int ERR_NOT_CONNECTED = -1;
    public static final int ERR_CONNECT_FAILED = -2;
    public static final int ERR_CLOSED = -6;

    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final Map<Integer, Integer> TO_RELAY = new HashMap<>();
    private static final Map<Integer, Integer> FROM_RELAY = new HashMap<>();

    static {
        TO_RELAY.put(78, 1);
        TO_RELAY.put(80, 13);
        TO_RELAY.put(79, 12);
        TO_RELAY.put(10, 10);
        TO_RELAY.put(138, 2);
        for (Map.Entry<Integer, Integer> e : TO_RELAY.entrySet()) {
            FROM_RELAY.put(e.getValue(), e.getKey());
        }
    }

    private static Session session;

    public static class RconnCmdPacket {
        public int cmd;
        public byte[] data;
        public int dataLen;
    }

    public static class RconnFramePacket {
        public short mt;
        public byte[] data;
        public int dataLen;
        public int timestamp;
        public int flags;
    }

    /**
     * Connects to the device uid; 0 on success. Any session still open is closed first.
     */
    public static int rcltConnect(String[] hosts, int hostCount, String uid, String key, int recvBufferSize) {
        close();
        Socket socket = new Socket();
        try {
            String value = System.getProperty("standin.device", "127.0.0.1:32108");
            int colon = value.lastIndexOf(':');
            socket.connect(new InetSocketAddress(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1))), CONNECT_TIMEOUT_MS);
            socket.setTcpNoDelay(true);
            socket.setReceiveBufferSize(recvBufferSize);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.writeUTF("RCLT");
            out.writeUTF(uid);
            out.flush();
            socket.setSoTimeout(CONNECT_TIMEOUT_MS);
            int status = in.readInt();
            socket.setSoTimeout(0);
            if (status != 0) {
                socket.close();
                return status;
            }
            Session s = new Session(socket, in, out);
            synchronized (RccltSdk.class) {
                session = s;
            }
            s.start();
            return 0;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return ERR_CONNECT_FAILED;
        }
    }

    /**
     * 0 while a session is open, -1 without one.
     */
    public static synchronized int getSessionId() {
        return session == null ? -1 : 0;
    }

    public static void close() {
        Session s;
        synchronized (RccltSdk.class) {
            s = session;
            session = null;
        }
        if (s != null) {
            s.close();
        }
    }

    /**
     * 0 while the session is up, ERR_CLOSED once the device side has gone, -1 without a session.
     */
    public static int rcltStauts() {
        Session s = current();
        if (s == null) {
            return ERR_NOT_CONNECTED;
        }
        return s.closed ? ERR_CLOSED : 0;
    }

    public static int sendCmd(int sessionId, int channel, int type, byte[] data, int len) {
        ByteBuffer b = ByteBuffer.allocate(8 + len).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(type).putInt(len).put(data, 0, len);
        return send(sessionId, channel, b.array());
    }

    public static int sendFrame(int sessionId, int channel, int mediaType, byte[] data, int len, int timestamp, int flags) {
        Integer codec = FROM_RELAY.get(mediaType);
        ByteBuffer b = ByteBuffer.allocate(16 + len).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) (codec == null ? mediaType : codec)).put((byte) flags).put((byte) channel)
                .putInt(0).putInt(len).putInt(timestamp).put(data, 0, len);
        return send(sessionId, channel + 1, b.array());
    }

    /**
     * The next control message, or null when none arrives within timeoutMs.
     */
    public static RconnCmdPacket readCmd(int timeoutMs) {
        Session s = current();
        byte[] m = s == null ? null : s.poll(0, timeoutMs);
        if (m == null || m.length < 8) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
        RconnCmdPacket p = new RconnCmdPacket();
        p.cmd = b.getInt();
        p.dataLen = Math.min(b.getInt(), m.length - 8);
        p.data = new byte[p.dataLen];
        b.get(p.data);
        return p;
    }

    /**
     * The next media frame of a channel, or null when none arrives within timeoutMs.
     */
    public static RconnFramePacket readFrameData(int channel, int timeoutMs) {
        Session s = current();
        byte[] m = s == null ? null : s.poll(channel + 1, timeoutMs);
        if (m == null || m.length < 16) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
        int codec = m[0] & 0xff;
        Integer mediaType = TO_RELAY.get(codec);
        RconnFramePacket p = new RconnFramePacket();
        p.mt = (short) (mediaType == null ? codec : mediaType);
        p.flags = m[2] & 0xff;
        p.dataLen = Math.min(b.getInt(8), m.length - 16);
        p.timestamp = b.getInt(12);
        p.data = new byte[p.dataLen];
        System.arraycopy(m, 16, p.data, 0, p.dataLen);
        return p;
    }

    private static synchronized Session current() {
        return session;
    }

    private static int send(int sessionId, int channel, byte[] message) {
        Session s = current();
        if (s == null || sessionId != 0) {
            return ERR_NOT_CONNECTED;
        }
        if (s.closed) {
            return ERR_CLOSED;
        }
        try {
            synchronized (s.out) {
                s.out.writeByte(channel);
                s.out.writeInt(message.length);
                s.out.write(message);
                s.out.flush();
            }
            return message.length;
        } catch (IOException e) {
            s.closed = true;
            return ERR_CLOSED;
        }
    }

    private static final class Session {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        final Map<Integer, LinkedBlockingQueue<byte[]>> queues = new HashMap<>();
        volatile boolean closed;

        Session(Socket socket, DataInputStream in, DataOutputStream out) {
            this.socket = socket;
            this.in = in;
            this.out = out;
        }

        void start() {
            Thread t = new Thread(this::readLoop, "rcclt-session");
            t.setDaemon(true);
            t.start();
        }

        synchronized LinkedBlockingQueue<byte[]> queue(int channel) {
            return queues.computeIfAbsent(channel, c -> new LinkedBlockingQueue<>());
        }

        byte[] poll(int channel, int timeoutMs) {
            try {
                return queue(channel).poll(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }

        private void readLoop() {
            try {
                while (true) {
                    int channel = in.readUnsignedByte();
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    queue(channel).offer(bytes);
                }
            } catch (IOException e) {
                closed = true;
            }
        }

        void close() {
            closed = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
