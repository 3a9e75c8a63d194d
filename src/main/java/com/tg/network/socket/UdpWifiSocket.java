package com.tg.network.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tg.appcommon.android.TgLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class UdpWifiSocket extends UdpSocketBase {

    private final Context context;

    public UdpWifiSocket(Context context) {
        this.context = context;

        TgLogger.infoWithProcess("UDPWifiSocket", "[UDPWifiSocket] new-instance");
        // The request is asynchronous, so startSocket may run before the process is bound to
        // Wi-Fi.
        bindWifiNetwork(context);
    }

    public static void bindWifiNetwork(Context context) {
        TgLogger.infoWithProcess("UDPWifiSocket", "[setCameraUseWifiData] ");
        /*为了让摄像机的Socket通过wifi通信，必须指定network为Wifi*/
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        try {
            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    TgLogger.infoWithProcess("UDPWifiSocket", "[setCameraUseWifiData][onAvailable] ");
                    // Unregistered on the first onAvailable, so each request binds the process
                    // only once.
                    connectivityManager.unregisterNetworkCallback(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Process-wide: every later socket the app opens uses this network, not
                        // only this one.
                        connectivityManager.bindProcessToNetwork(network);
                    } else {
                        //This method was deprecated in API level 23. This is not supported, new applications should use #bindProcessToNetwork API.
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                }
            });
        } catch (SecurityException e) {
            // Without the needed permission, nothing is bound and construction continues.
            TgLogger.infoWithProcess("UDPWifiSocket", "[setCameraUseWifiData] error = " + e);
        }
    }

    /**
     * 绑定当前wifi的IP创建Socket，并启动接收线程
     */
    @Override
    public void startSocket() {
        TgLogger.infoWithProcess("UDPWifiSocket", "[startUDPSocket] client = " + socket);
        if (socket != null) {
            return;
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            //获取当前wifi的ip
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            int ipAddress = dhcpInfo.ipAddress;
            ByteBuffer ipByteBuffer = ByteBuffer.allocate(4);
            ipByteBuffer.putInt(ipAddress);
            for (int i = 0; i < 2; i++) {
                byte temp = ipByteBuffer.get(i);
                ipByteBuffer.put(i, ipByteBuffer.get(3 - i));
                ipByteBuffer.put(3 - i, temp);
            }
            InetAddress ip = InetAddress.getByAddress(ipByteBuffer.array());
            socket = new DatagramSocket(port, ip);

            if (packet == null) {
                // receive() overwrites the packet's address and port with each sender's, so these
                // initial values matter only until the first datagram.
                packet = new DatagramPacket(buffer, BUFFER_SIZE, ip, port);
            }

            startSocketThread();
        } catch (SocketException | UnknownHostException e) {
            // On failure, no thread or timer starts and socket stays null.
            TgLogger.infoWithProcess("UDPWifiSocket", "[startUDPSocket] error = " + e);
        }
    }

    @Override
    protected InetAddress getBroadcastAddress() throws IOException {
        return InetAddress.getByName("255.255.255.255");
    }
}
