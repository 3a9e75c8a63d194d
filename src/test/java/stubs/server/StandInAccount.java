package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Test set-up against the stand-in server, from outside the app: an account registered and logged
 * in, its devices bound, and device alarms raised, over plain HTTP.
 */
public final class StandInAccount {
    public final StandInServer server;
    public final String token;

    private StandInAccount(StandInServer server, String token) {
        this.server = server;
        this.token = token;
    }

    public static StandInAccount register(StandInServer server, String username, String pwd) throws Exception {
        call(server, "/app/user/captcha/send", "{\"username\":\"" + username + "\",\"scene\":\"REGISTER\"}");
        String code = server.sentCode(username, "REGISTER");
        call(server, "/app/user/register", "{\"username\":\"" + username + "\",\"pwd\":\"" + pwd + "\",\"captcha\":\"" + code + "\"}");
        Map<?, ?> login = (Map<?, ?>) call(server, "/app/user/login", "{\"username\":\"" + username + "\",\"pwd\":\"" + pwd + "\"}");
        return new StandInAccount(server, (String) login.get("token"));
    }

    /** Binds a device and gives its id. */
    public long bind(String uuid, String deviceType) throws Exception {
        Map<?, ?> d = (Map<?, ?>) call(server, "/app/device/bind", "{\"token\":\"" + token + "\",\"uuid\":\"" + uuid + "\",\"device_type\":\"" + deviceType + "\"}");
        return ((Number) d.get("id")).longValue();
    }

    /**
     * Binds the stand-in camera to this account as adding it does: the camera registers its P2P id
     * and view password with the server and reports itself switched on; gives the device's id.
     */
    public long bindCamera(stubs.device.StandInDevice camera, String deviceType) throws Exception {
        long id = bind(camera.uid, deviceType);
        camera.register(server.url());
        call(server, "/stand-in/device/status", "{\"uuid\":\"" + camera.uid + "\",\"type\":\"DEVICE_OPEN\"}");
        return id;
    }

    /** The device raises an alarm; gives the message id. */
    public long alarm(String uuid, String tag, long startTs) throws Exception {
        Map<?, ?> m = (Map<?, ?>) call(server, "/stand-in/device/alarm", "{\"uuid\":\"" + uuid + "\",\"tag\":\"" + tag + "\",\"start_ts\":" + startTs + "}");
        return ((Number) m.get("msg_id")).longValue();
    }

    /** What the push cloud holds for a push id: {channel, title, summary, extra}. */
    public List<?> pushes(String pushId) throws Exception {
        return (List<?>) call(server, "/stand-in/push/outbox", "{\"push_id\":\"" + pushId + "\"}");
    }

    /** POSTs JSON and gives the envelope's data; a refused call throws with the server's message. */
    public static Object call(StandInServer server, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream os = c.getOutputStream()) {
            os.write(json.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(b);
        }
        Map<?, ?> env = (Map<?, ?>) StandInServer.Json.read(b.toString(StandardCharsets.UTF_8));
        if (((Number) env.get("ok")).intValue() != 1) throw new IllegalStateException(path + ": " + env.get("msg"));
        return env.get("data");
    }
}
