/*
 * Stand-in for a camera's Bluetooth side while it waits to be set up (no device can be had here):
 * it advertises as "AICAM_<uuid tail>" and offers a GATT service with a notify characteristic and
 * a write characteristic. A write to the latter is the Wi-Fi packet the app encodes
 * (AVIOCTRLDEFs.EcpQrcodeContent: SSID 64 bytes, password 64, user id int LE, bind token 48);
 * the camera keeps what it got and, when it knows the backend, joins the network and reports
 * itself there with the bind token (POST /stand-in/device/match {uuid, bind_token, user_id}),
 * as the real camera does once it is online.
 */
package stubs.ble;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class StandInBleCamera implements BleRadio.Peripheral {

    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /** What the camera got in its Wi-Fi packet. */
    public static final class WifiConfig {
        public final String ssid, password, bindToken;
        public final int userId;

        WifiConfig(String ssid, String password, int userId, String bindToken) {
            this.ssid = ssid;
            this.password = password;
            this.userId = userId;
            this.bindToken = bindToken;
        }
    }

    public final String uuid;
    private final String address;
    private final String backendUrl;
    private volatile WifiConfig received;
    private volatile int reportCode = -1;

    /**
     * @param backendUrl the stand-in server's base URL the camera reports to once it got its
     *                   Wi-Fi, or null for a camera that stays offline
     */
    public StandInBleCamera(String uuid, String address, String backendUrl) {
        this.uuid = uuid;
        this.address = address;
        this.backendUrl = backendUrl;
    }

    @Override
    public String name() {
        return "AICAM_" + uuid.substring(Math.max(0, uuid.length() - 6));
    }

    @Override
    public String address() {
        return address;
    }

    @Override
    public Map<UUID, Map<UUID, Integer>> services() {
        Map<UUID, Integer> chars = new LinkedHashMap<>();
        chars.put(NOTIFY, 0x10 | 0x08);   // PROPERTY_NOTIFY | PROPERTY_WRITE
        chars.put(WRITE, 0x08);           // PROPERTY_WRITE
        Map<UUID, Map<UUID, Integer>> services = new LinkedHashMap<>();
        services.put(SERVICE, chars);
        return services;
    }

    @Override
    public int onWrite(UUID service, UUID character, byte[] value) {
        if (!WRITE.equals(character)) {
            return 3; // GATT_WRITE_NOT_PERMITTED: the notify channel takes no packets
        }
        if (value == null || value.length < 64 + 64 + 4 + 48) {
            return 13; // GATT_INVALID_ATTRIBUTE_LENGTH
        }
        String ssid = field(value, 0, 64);
        String password = field(value, 64, 64);
        int userId = ByteBuffer.wrap(value, 128, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        String token = field(value, 132, 48);
        received = new WifiConfig(ssid, password, userId, token);
        if (backendUrl != null) {
            Thread t = new Thread(() -> report(userId, token), "stand-in-ble-camera");
            t.setDaemon(true);
            t.start();
        }
        return 0;
    }

    public WifiConfig received() {
        return received;
    }

    /** HTTP status of the report to the backend, -1 before it is made. */
    public int reportCode() {
        return reportCode;
    }

    private void report(int userId, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backendUrl + "/stand-in/device/match").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            String body = "{\"uuid\":\"" + uuid + "\",\"bind_token\":\"" + token + "\",\"user_id\":\"" + userId + "\"}";
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            reportCode = c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            reportCode = 0;
        }
    }

    private static String field(byte[] buf, int from, int size) {
        int end = from;
        while (end < from + size && buf[end] != 0) {
            end++;
        }
        return new String(buf, from, end - from, StandardCharsets.UTF_8);
    }
}
