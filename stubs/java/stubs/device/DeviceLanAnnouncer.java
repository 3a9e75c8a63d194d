/*
 * Part of the stand-in camera (see StandInDevice): a wired camera on the LAN waiting to be added.
 * It gives the reply the app's LAN search (UDP port 7998, "SEARCH * CTP/1.0") reads:
 * "REPLY * CTP/1.0" with its serial (-sn, the 12-character uuid), state (0 = not added), address
 * and P2P id. On one machine the app's search socket holds UDP port 7998 alone (bound on all
 * addresses, without address reuse), so no camera here can hear the search itself; the camera
 * sends its reply to that port once a second instead.
 * In-process: try (DeviceLanAnnouncer lan = DeviceLanAnnouncer.start(device, "127.0.0.1", 7998)) { ... }
 */
package stubs.device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public final class DeviceLanAnnouncer implements AutoCloseable {
    private final DatagramSocket socket;
    private volatile boolean running = true;

    public static DeviceLanAnnouncer start(StandInDevice device, String appAddress, int appPort) throws IOException {
        return new DeviceLanAnnouncer(device, appAddress, appPort);
    }

    private DeviceLanAnnouncer(StandInDevice device, String appAddress, int appPort) throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        InetAddress app = InetAddress.getByName(appAddress);
        byte[] reply = ("REPLY * CTP/1.0\r\n-sn " + device.uid + "\r\n-state 0x0\r\n-ip "
                + socket.getLocalAddress().getHostAddress() + "\r\n-p2pid " + device.did + "\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8);
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    socket.send(new DatagramPacket(reply, reply.length, app, appPort));
                    Thread.sleep(1000);
                } catch (IOException | InterruptedException e) {
                    return;
                }
            }
        }, "stand-in-device-lan");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() {
        running = false;
        socket.close();
    }
}
