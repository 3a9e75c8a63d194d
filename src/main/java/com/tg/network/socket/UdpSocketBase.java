/*
 * Shared engine for UDP device discovery with the "SEARCH * CTP/1.0" request. A subclass's
 * startSocket creates the socket and packet and then calls startSocketThread, which sets running,
 * starts a thread for receiveLoop and starts a one-second SocketTimer. Each tick measures the time
 * since lastReceiveTime: after 10 s it broadcasts a search through sendMessage, and after 120 s it
 * only resets the time. stop clears running, nulls the packet, interrupts the thread, closes the
 * socket and cancels the timer. The receive thread, the timer thread and the sender thread all
 * read these shared fields.
 */
package com.tg.network.socket;

import android.text.TextUtils;
import android.util.Log;

import com.appbase.custom.base.UDPDevice;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.appcommon.android.TgLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public abstract class UdpSocketBase {

    /**
     * Chosen with setPort instead of DEFAULT_PORT.
     */
    public static final int ALT_PORT = 7997;  // 对应另一个UDP端口
    public static final int DEFAULT_PORT = 7998;  // 默认第1个UDP端口
    protected static final int BUFFER_SIZE = 1024;
    // 搜索设备的间隔时间
    protected static final long SEARCH_INTERVAL_MS = 10 * 1000;
    /**
     * The blank line (two CRLFs) ends the request.
     */
    protected static final String SEARCH_MESSAGE = "SEARCH * CTP/1.0\r\n\r\n";
    // 超时时间，超过则视为对方已下线
    protected static final long TIMEOUT_MS = 120 * 1000;
    /**
     * Used both as the local listening port and as the destination port of every broadcast.
     */
    protected int port = DEFAULT_PORT;
    /**
     * Every packet this instance creates shares this one buffer.
     */
    protected final byte[] buffer = new byte[BUFFER_SIZE];
    /**
     * The single packet reused by the receive loop; stop() nulls it.
     */
    protected DatagramPacket packet;
    protected boolean running = false;
    protected SocketTimer timer;
    // 最后收到数据包的时间，用作超时处理
    protected long lastReceiveTime = System.currentTimeMillis();

    protected Thread socketThread;
    protected DatagramSocket socket;
    protected OnDeviceFoundListener deviceListener;


    private void startTimer() {
        timer = new SocketTimer();
        timer.setTickListener(new SocketTimer.OnTickListener() {
            @Override
            public void onTick() {
                TgLogger.debug("TGUDPSocket", "timer is onSchedule...");
                // 距离上次收到数据的时长
                long duration = System.currentTimeMillis() - lastReceiveTime;
                TgLogger.debug("TGUDPSocket", "duration:" + duration);
                // Example: between 10 s and 120 s without data, every tick sends a search, so
                // about one per second. At 125 s the time is reset and no search is sent. Searches
                // resume once 10 s have passed again.
                if (duration > TIMEOUT_MS) {//持续2分钟没有收到数据，视为对方已下线
                    TgLogger.debug("TGUDPSocket", "超时，对方已经下线");
                    lastReceiveTime = System.currentTimeMillis();
                } else if (duration > SEARCH_INTERVAL_MS) {
                    sendMessage(SEARCH_MESSAGE);
                }
            }
        });
        // First tick after 1 s, then one every 1 s.
        timer.schedule(1000, 1000);
    }

    /**
     * The cancelled SocketTimer can't be reused; startTimer builds a new one on the next start.
     */
    private void stopTimer() {
        TgLogger.infoWithProcess("TGUDPSocket", "[exitTimer] ");
        if (timer != null) {
            timer.cancel();
        }
    }

    private void closeSocket() {
        TgLogger.infoWithProcess("TGUDPSocket", "[closeClient] ");
        if (socket != null) {
            socket.close();
            // Nulling the field lets startSocket's null check allow a restart.
            socket = null;
        }
    }

    /**
     * running is cleared first so the loop ends. Closing the socket makes a blocked receive()
     * throw, which wakes the receive thread.
     */
    public void stop() {
        TgLogger.infoWithProcess("TGUDPSocket", "[stopUDPSocket] ");
        running = false;
        packet = null;
        if (socketThread != null) {
            socketThread.interrupt();
        }
        closeSocket();
        stopTimer();
    }

    /**
     * 接收UDP数据包，交由子类实现具体运行的处理方式
     */
    protected void receiveLoop() {

        DatagramSocket own = socket;
        while (running) {
            try {
                if (socket != null && !socket.isClosed()) {
                    socket.receive(packet);
                }

                // 更新收到数据的时刻
                lastReceiveTime = System.currentTimeMillis();
            } catch (IOException e) {
                TgLogger.error("TGUDPSocket", "UDP数据包接收失败！线程停止 " + e);
                // A socket that stop() closed before a restart is no longer the search's socket:
                // stopping again would close the restarted one and cancel its timer.
                if (socket == own) {
                    stop();
                }
                e.printStackTrace();
                return;
            }

            DatagramPacket received = packet;
            // The packet is null after stop(), or the datagram was empty; the loop goes back and
            // rechecks running.
            if (received == null || received.getLength() == 0) {
                continue;
            }

            // Decoded with the platform default charset, using only the received length.
            String msg = new String(received.getData(), 0, received.getLength());
            TgLogger.infoWithProcess("TGUDPSocket", "receiveMessage  = " + msg);
            if (msg.contains("REPLY * CTP/1.0")) {
                //解析返回的信息CID,状态等；
                msg = msg.replace("REPLY * CTP/1.0\r\n", "");
                // Each remaining line is a "-key value" field, matched in the order below.
                String[] split = msg.split("\r\n");
                Log.d("TGUDPSocket", msg);
                UDPDevice deviceInfo = new UDPDevice();
                for (String device : split) {
                    if (device.contains("-sn")) {
                        String sn = device.replace("-sn", "").trim();
                        // A serial that is not exactly 12 characters ends the parse. A reply
                        // without a valid serial is logged but not reported.
                        if (TextUtils.isEmpty(sn) || sn.length() != 12) {
                            break;
                        }
                        deviceInfo.sn = sn;
                    } else if (device.contains("-state")) {
                        String state = device.replace("-state", "").replace("0x", "").trim();
                        if (!TextUtils.isEmpty(state)) {
                            try {
                                // The value is parsed as hexadecimal after "0x" is removed, so
                                // "0x1F" gives 31.
                                deviceInfo.state = Integer.parseInt(state, 16);
                            } catch (NumberFormatException e) {
                                TgLogger.error("TGUDPSocket", "invalid state = " + state);
                            }
                        }
                    } else if (device.contains("-ip")) {
                        String ip = device.replace("-ip", "").trim();
                        if (!TextUtils.isEmpty(ip)) {
                            deviceInfo.ip = ip;
                        }
                    } else if (device.contains("-p2pid")) {
                        String p2pid = device.replace("-p2pid", "").trim();
                        if (!TextUtils.isEmpty(p2pid)) {
                            int commaIndex = p2pid.indexOf(",");
                            // Keeps only the text before the first comma; a leading comma keeps
                            // the whole value.
                            if (commaIndex > 0) {
                                p2pid = p2pid.substring(0, commaIndex);
                            }
                            deviceInfo.p2pid = p2pid;
                        }
                    }
                }

                TgLogger.infoWithProcess("TGUDPSocket", "[receiveMessage] device = " + deviceInfo);
                //解析完成；
                if (!TextUtils.isEmpty(deviceInfo.sn) && deviceListener != null) {
                    // The listener is called on the receive thread.
                    deviceListener.onDeviceFound(deviceInfo);
                }
            }

            if (null != received) {
                // Restores the full capacity that receive() shrank to the last datagram's size.
                received.setLength(BUFFER_SIZE);
            }
        }

        TgLogger.error("TGUDPSocket", "UDP数据包接收失败！线程停止");
    }

    /**
     * The subclass must set socket and packet before calling this. The thread starts before the
     * timer, so searches begin once the thread is listening.
     */
    protected void startSocketThread() {
        TgLogger.infoWithProcess("TGUDPSocket", "[startSocketThread] ");
        Thread clientThread = new Thread(new Runnable() {
            @Override
            public void run() {
                TgLogger.infoWithProcess("TGUDPSocket", "[startSocketThread] clientThread is running...");
                receiveLoop();
                TgLogger.infoWithProcess("TGUDPSocket", "[startSocketThread] clientThread is stop");
            }
        });

        socketThread = clientThread;
        running = true;
        clientThread.start();
        startTimer();
    }

    /**
     * Implementations return early when a socket already exists and call startSocketThread on
     * success.
     */
    public abstract void startSocket();

    /**
     * May return null; sendMessage then skips the send.
     */
    protected abstract InetAddress getBroadcastAddress() throws IOException;

    /**
     * 向对应网段的广播地址发送数据包
     */
    public void sendMessage(final String message) {
        // Sends run off the calling thread. With no socket or no broadcast address, nothing is
        // sent but the attempt is still logged.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress address = getBroadcastAddress();
                    // message.length() counts chars, which match the byte count only for ASCII
                    // text such as SEARCH_MESSAGE.
                    DatagramPacket clientPacket = new DatagramPacket(message.getBytes(), message.length(), address, port);
                    if (socket != null && address != null) {
                        socket.send(clientPacket);
                    }
                    TgLogger.infoWithProcess("TGUDPSocket", "发送请求 message = " + message);
                    TgLogger.infoWithProcess("TGUDPSocket", "发送请求 clientPort = " + port);
                } catch (IOException e) {
                    TgLogger.infoWithProcess("TGUDPSocket", "发送请求 e = " + e);
                    e.printStackTrace();
                }
            }
        });
    }

    public void setDeviceListener(OnDeviceFoundListener deviceListener) {
        this.deviceListener = deviceListener;
    }

    /**
     * Set this before startSocket, because the socket is bound to this port.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Sends one search right away, outside the timer's schedule.
     */
    public void sendSearch() {
        sendMessage(SEARCH_MESSAGE);
    }

    public interface OnDeviceFoundListener {
        void onDeviceFound(UDPDevice deviceInfo);
    }
}
