/*
 * LAN variant of the discovery socket. It listens on the configured port with broadcast enabled
 * and sends searches to the subnet broadcast address computed from the Wi-Fi DHCP info.
 * startSocket creates the socket and the shared packet, then startSocketThread in the base runs
 * this receiveLoop on its own thread and starts the search timer. receiveLoop parses "REPLY *
 * CTP/1.0" replies into a UDPDevice and hands it to the listener when the reply has a valid
 * serial.
 */
package com.tg.network.socket;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.appbase.custom.base.UDPDevice;
import com.tg.appcommon.android.TgLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class UdpLanSocket extends UdpSocketBase {

    private final WifiManager wifiManager;

    private static final String LOG_TAG = "UDPLanSocket";

    public UdpLanSocket(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 创建Datagram来接收数据
     * 线程的执行在{@link UdpSocketBase}
     */
    @Override
    public void startSocket() {
        // A socket already exists, so a second call does not open another one; stop() nulls it to
        // allow a restart.
        if (socket != null) {
            return;
        }

        try {
            // Binds to the wildcard address on port, so setPort must be called before this.
            socket = new DatagramSocket(port);
            socket.setBroadcast(true);

            // stop() nulls the packet, so a restart builds a new one over the same buffer.
            if (packet == null) {
                packet = new DatagramPacket(buffer, BUFFER_SIZE);
            }
            // If the socket can't be created, the error is printed and neither the thread nor the
            // timer starts.
            startSocketThread();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * 只用实现receiveLoop接收函数
     */
    @Override
    protected void receiveLoop() {
        DatagramSocket current = null;
        while (running) {
            try {
                // The socket is read once per pass so that, on an error, it can be compared with
                // the current field. If stop() and a restart have replaced it, this loop returns
                // without stopping the new socket.
                current = socket;
                if (current != null && !current.isClosed()) {
                    current.receive(packet);
                }

                // 更新收到数据的时刻
                lastReceiveTime = System.currentTimeMillis();
            } catch (IOException e) {
                TgLogger.error(LOG_TAG, "UDP数据包接收失败！线程停止");
                if (current == socket) {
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

            // Decoded with the platform default charset, using only the bytes actually received.
            String msg = new String(received.getData(), 0, received.getLength());

            TgLogger.debugLegacy(msg);
            if (msg.contains("REPLY * CTP/1.0")) {
                //解析返回的信息CID,状态等；
                msg = msg.replace("REPLY * CTP/1.0\r\n", "");
                // After the header is removed, each line is a "-key value" field, for example
                // "-state 0x1F", which becomes "1F" and then parses to 31.
                String[] split = msg.split("\r\n");
                Log.d(LOG_TAG, msg);
                UDPDevice deviceInfo = new UDPDevice();
                for (String device : split) {
                    // Keys are tested in this order, and a matching line is stripped of its key
                    // and trimmed. A serial that is not exactly 12 characters ends the parse; with
                    // no serial set, nothing is reported.
                    if (device.contains("-sn")) {
                        String sn = device.replace("-sn", "").trim();
                        if (TextUtils.isEmpty(sn) || sn.length() != 12) {
                            break;
                        }
                        deviceInfo.sn = sn;
                    } else if (device.contains("-state")) {
                        String state = device.replace("-state", "").replace("0x", "").trim();
                        if (!TextUtils.isEmpty(state)) {
                            try {
                                deviceInfo.state = Integer.parseInt(state, 16);
                            } catch (NumberFormatException e) {
                                Log.d(LOG_TAG, "Invalid state: " + state);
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
                            // Only the part before the first comma is kept: "abc,def" becomes
                            // "abc". A leading comma (index 0) keeps the whole string.
                            int commaIndex = p2pid.indexOf(",");
                            if (commaIndex > 0) {
                                p2pid = p2pid.substring(0, commaIndex);
                            }
                            deviceInfo.p2pid = p2pid;
                        }
                    }
                }

                //解析完成；
                if (!TextUtils.isEmpty(deviceInfo.sn) && deviceListener != null) {
                    deviceListener.onDeviceFound(deviceInfo);
                }
            }

            if (null != received) {
                // receive() shrinks the packet length to the datagram's size. Without this reset,
                // later datagrams would be cut to that smaller length.
                received.setLength(BUFFER_SIZE);
            }
        }

        // Reached only after running turns false.
        TgLogger.error(LOG_TAG, "UDP数据包接收失败！线程停止");
    }

    @Override
    protected InetAddress getBroadcastAddress() throws IOException {
        // 已经连接WIFI时，可以采用用如下方式获取
        // getDhcpInfo可能返回null
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        if (dhcp == null) {
            Log.d(LOG_TAG, "Could not get dhcp info");
            // A null address makes sendMessage skip the send.
            return null;
        }

        int ipInt = dhcp.ipAddress;// IP地址
        int maskInt = dhcp.netmask; // 子网掩码
        int broadcastInt = (ipInt & maskInt) | ~maskInt;  // 广播地址 = IP地址 按位Or 掩码的反码

        // dhcpInfo的字节为低端序(little-endian)，整型值低位byte放在右侧
        // 网络协议使用高端序(big-endian)，整型值低位byte放在左侧
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // k=0 takes the lowest byte, which in DHCP order is the first octet, so the array
            // comes out in network order: 192, 168, 1, 255.
            quads[k] = (byte) ((broadcastInt >> k * 8) & 0xFF);
        }

        return InetAddress.getByAddress(quads);
    }
}
