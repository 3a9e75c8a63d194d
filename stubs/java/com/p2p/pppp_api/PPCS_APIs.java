/*
 * Stand-in for the vendor P2P SDK (PPCS), which is native and can't be had here. A session is a
 * TCP connection to the stand-in device host on this machine (stubs.device.DeviceHost), found at
 * the address in the system property "standin.device" (host:port, default 127.0.0.1:32108) in
 * place of the SDK's rendezvous servers; the init string and any server string the app passes are
 * not dialled. On the wire, the session opens with "PPCS", the device id and the connect mode, the
 * host answers 0 or a PPCS error code, and then both sides send [channel byte][length int][bytes].
 * Each channel reads as a byte stream, as in the real SDK: PPCS_Read fills exactly the size asked
 * or returns ERROR_PPCS_TIME_OUT with the count it got.
 */
package com.p2p.pppp_api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PPCS_APIs {
    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_ALREADY_INITIALIZED = -2;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_ID = -4;
    public static final int ERROR_PPCS_INVALID_PARAMETER = -5;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    public static final int ERROR_PPCS_MAX_SESSION = -17;

    static final int MAX_SESSIONS = 128;
    static final int CHANNELS = 8;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private static boolean initialized;
    private static final Session[] sessions = new Session[MAX_SESSIONS];

    public static synchronized int PPCS_Initialize(byte[] parameter) {
        if (initialized) {
            return ERROR_PPCS_ALREADY_INITIALIZED;
        }
        initialized = true;
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_DeInitialize() {
        synchronized (PPCS_APIs.class) {
            initialized = false;
        }
        for (int i = 0; i < MAX_SESSIONS; i++) {
            PPCS_ForceClose(i);
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Connect(String did, byte mode, int udpPort) {
        return connect(did, mode);
    }

    public static int PPCS_ConnectByServer(String did, byte mode, int udpPort, String server) {
        return connect(did, mode);
    }

    public static int PPCS_Check(int handle, st_PPCS_Session info) {
        Session s = session(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (s.closedRemote) {
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
        InetSocketAddress remote = (InetSocketAddress) s.socket.getRemoteSocketAddress();
        info.skt = handle;
        info.remoteIP = remote.getAddress().getHostAddress();
        info.remotePort = remote.getPort();
        info.myLocalIP = s.socket.getLocalAddress().getHostAddress();
        info.myLocalPort = s.socket.getLocalPort();
        info.myWanIP = info.myLocalIP;
        info.myWanPort = info.myLocalPort;
        info.connectTime = (int) ((System.currentTimeMillis() - s.openedAt) / 1000);
        info.did = s.did;
        info.bCorD = 0;
        info.bMode = 0;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /**
     * Reads exactly size[0] bytes of the channel, waiting at most timeoutMs. On timeout size[0]
     * holds the count read and ERROR_PPCS_TIME_OUT is returned; once the device has closed and the
     * channel is drained, ERROR_PPCS_SESSION_CLOSED_REMOTE.
     */
    public static int PPCS_Read(int handle, byte channel, byte[] buf, int[] size, int timeoutMs) {
        Session s = session(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (channel < 0 || channel >= CHANNELS || size == null || size[0] < 0 || size[0] > buf.length) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        int wanted = size[0];
        int got = 0;
        long deadline = System.currentTimeMillis() + timeoutMs;
        ChannelBuffer cb = s.in[channel];
        synchronized (cb) {
            while (got < wanted) {
                int n = cb.take(buf, got, wanted - got);
                got += n;
                if (got == wanted) {
                    break;
                }
                if (s.closedLocal) {
                    size[0] = got;
                    return ERROR_PPCS_INVALID_SESSION_HANDLE;
                }
                if (s.closedRemote) {
                    size[0] = got;
                    return got > 0 ? ERROR_PPCS_TIME_OUT : ERROR_PPCS_SESSION_CLOSED_REMOTE;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    size[0] = got;
                    return ERROR_PPCS_TIME_OUT;
                }
                try {
                    cb.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    size[0] = got;
                    return ERROR_PPCS_TIME_OUT;
                }
            }
        }
        size[0] = got;
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Write(int handle, byte channel, byte[] buf, int len) {
        Session s = session(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (channel < 0 || channel >= CHANNELS || len < 0 || len > buf.length) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        if (s.closedRemote) {
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
        try {
            synchronized (s.out) {
                s.out.writeByte(channel);
                s.out.writeInt(len);
                s.out.write(buf, 0, len);
                s.out.flush();
            }
            return len;
        } catch (IOException e) {
            s.markClosedRemote();
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
    }

    /**
     * Writes go straight to the socket, so nothing waits in the write buffer; the read size is
     * what the channel holds unread.
     */
    public static int PPCS_Check_Buffer(int handle, byte channel, int[] writeSize, int[] readSize) {
        Session s = session(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (s.closedRemote) {
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
        if (writeSize != null) {
            writeSize[0] = 0;
        }
        if (readSize != null) {
            ChannelBuffer cb = s.in[channel];
            synchronized (cb) {
                readSize[0] = cb.available();
            }
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Close(int handle) {
        Session s = remove(handle);
        if (s == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        s.close();
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_ForceClose(int handle) {
        Session s = remove(handle);
        if (s != null) {
            s.close();
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    /**
     * Probes the rendezvous address: reachable means the internet, name and server-hello flags
     * are set; the local address of the probe stands for both LAN and WAN address.
     */
    public static int PPCS_NetworkDetect(st_PPCS_NetInfo info, int udpPort) {
        InetSocketAddress address = deviceAddress();
        info.bFlagHostResolved = (byte) (address.isUnresolved() ? 0 : 1);
        try (Socket probe = new Socket()) {
            probe.connect(address, CONNECT_TIMEOUT_MS);
            info.bFlagInternet = 1;
            info.bFlagServerHello = 1;
            info.MyLanIP = probe.getLocalAddress().getHostAddress();
            info.MyWanIP = info.MyLanIP;
        } catch (IOException e) {
            info.bFlagInternet = 0;
            info.bFlagServerHello = 0;
        }
        info.NAT_Type = 0;
        return ERROR_PPCS_SUCCESSFUL;
    }

    // ---- sessions ----

    static InetSocketAddress deviceAddress() {
        String value = System.getProperty("standin.device", "127.0.0.1:32108");
        int colon = value.lastIndexOf(':');
        return new InetSocketAddress(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1)));
    }

    private static int connect(String did, byte mode) {
        synchronized (PPCS_APIs.class) {
            if (!initialized) {
                return ERROR_PPCS_NOT_INITIALIZED;
            }
        }
        if (did == null || did.isEmpty()) {
            return ERROR_PPCS_INVALID_ID;
        }
        Socket socket = new Socket();
        try {
            socket.connect(deviceAddress(), CONNECT_TIMEOUT_MS);
            socket.setTcpNoDelay(true);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.writeUTF("PPCS");
            out.writeUTF(did);
            out.writeByte(mode);
            out.flush();
            socket.setSoTimeout(CONNECT_TIMEOUT_MS);
            int status = in.readInt();
            socket.setSoTimeout(0);
            if (status != 0) {
                socket.close();
                return status;
            }
            synchronized (PPCS_APIs.class) {
                for (int i = 0; i < MAX_SESSIONS; i++) {
                    if (sessions[i] == null) {
                        Session s = new Session(did, socket, in, out);
                        sessions[i] = s;
                        s.startReader();
                        return i;
                    }
                }
            }
            socket.close();
            return ERROR_PPCS_MAX_SESSION;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return ERROR_PPCS_TIME_OUT;
        }
    }

    private static synchronized Session session(int handle) {
        if (handle < 0 || handle >= MAX_SESSIONS) {
            return null;
        }
        return sessions[handle];
    }

    private static synchronized Session remove(int handle) {
        if (handle < 0 || handle >= MAX_SESSIONS) {
            return null;
        }
        Session s = sessions[handle];
        sessions[handle] = null;
        return s;
    }

    /**
     * Unread bytes of one channel.
     */
    static final class ChannelBuffer {
        private byte[] data = new byte[0];
        private int start;
        private int end;

        void append(byte[] bytes) {
            if (end + bytes.length > data.length) {
                int live = end - start;
                byte[] next = data;
                if (live + bytes.length > data.length) {
                    next = new byte[Math.max(data.length * 2, live + bytes.length)];
                }
                System.arraycopy(data, start, next, 0, live);
                data = next;
                start = 0;
                end = live;
            }
            System.arraycopy(bytes, 0, data, end, bytes.length);
            end += bytes.length;
        }

        int take(byte[] into, int offset, int max) {
            int n = Math.min(max, end - start);
            System.arraycopy(data, start, into, offset, n);
            start += n;
            return n;
        }

        int available() {
            return end - start;
        }
    }

    static final class Session {
        final String did;
        final Socket socket;
        final DataInputStream socketIn;
        final DataOutputStream out;
        final ChannelBuffer[] in = new ChannelBuffer[CHANNELS];
        final long openedAt = System.currentTimeMillis();
        volatile boolean closedRemote;
        volatile boolean closedLocal;

        Session(String did, Socket socket, DataInputStream socketIn, DataOutputStream out) {
            this.did = did;
            this.socket = socket;
            this.socketIn = socketIn;
            this.out = out;
            for (int i = 0; i < CHANNELS; i++) {
                in[i] = new ChannelBuffer();
            }
        }

        void startReader() {
            Thread reader = new Thread(this::readLoop, "PPCS-session-" + did);
            reader.setDaemon(true);
            reader.start();
        }

        private void readLoop() {
            try {
                while (true) {
                    int channel = socketIn.readUnsignedByte();
                    int len = socketIn.readInt();
                    byte[] bytes = new byte[len];
                    socketIn.readFully(bytes);
                    if (channel >= CHANNELS) {
                        continue;
                    }
                    ChannelBuffer cb = in[channel];
                    synchronized (cb) {
                        cb.append(bytes);
                        cb.notifyAll();
                    }
                }
            } catch (IOException e) {
                markClosedRemote();
            }
        }

        void markClosedRemote() {
            closedRemote = true;
            wakeReaders();
        }

        void close() {
            closedLocal = true;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            wakeReaders();
        }

        private void wakeReaders() {
            for (ChannelBuffer cb : in) {
                synchronized (cb) {
                    cb.notifyAll();
                }
            }
        }
    }
}
