/*
 * Part of the stand-in camera (see StandInDevice): the web service a camera runs on its own
 * hotspot while it waits to be added, at port 20202. POST /setwifi with
 * {"ssid","key","userid","bind_token"} makes the device join that Wi-Fi and report the bind token
 * to the stand-in server (StandInDevice.joinWifi). GET /getlog answers the camera's log
 * (StandInDevice.log), which the app's device-log report fetches on the LAN.
 * In-process: try (DeviceApHttp ap = DeviceApHttp.start(device, "127.0.0.1", 20202)) { ... }
 */
package stubs.device;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceApHttp implements AutoCloseable {
    private final HttpServer server;

    public static DeviceApHttp start(StandInDevice device, String address, int port) throws IOException {
        return new DeviceApHttp(device, address, port);
    }

    private DeviceApHttp(StandInDevice device, String address, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 10);
        server.createContext("/setwifi", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String ssid = field(body, "ssid");
            String token = field(body, "bind_token");
            int status = 200;
            if (!"POST".equals(exchange.getRequestMethod()) || ssid == null || token == null) {
                status = 400;
            } else {
                try {
                    device.joinWifi(ssid, field(body, "userid"), token);
                } catch (IOException e) {
                    status = 502;
                }
            }
            byte[] answer = (status == 200 ? "{\"result\":0}" : "{\"result\":-1}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.createContext("/getlog", exchange -> {
            byte[] log = device.log().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, log.length);
            exchange.getResponseBody().write(log);
            exchange.close();
        });
        server.start();
    }

    /** The string value of key in a flat JSON object, or null. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
