package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A service bought in the shop, for tests only: writes the stand-in server's record of bought
 * services in this JVM, which the server reads for the device's services and the device list.
 */
public final class BoughtService {
    private BoughtService() {
    }

    /** Buys a service (storage, ai, sim or car) for a device for saveDays, now; level for ai, sim and car. */
    public static void buy(StandInServer server, String uuid, String service, int saveDays, String level) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("save_days", saveDays);
        data.put("bought_at", System.currentTimeMillis() / 1000);
        if (service.equals("storage")) {
            data.put("recording_mode", "event");
            data.put("built_in", false);
        } else {
            data.put("level", level);
        }
        synchronized (server) {
            server.boughtServices.computeIfAbsent(uuid, k -> new LinkedHashMap<>()).put(service, data);
        }
    }
}
