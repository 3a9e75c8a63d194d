/*
 * Robolectric test of DriveHttpApi's trip, position and fence calls against a test server started
 * fresh for each test. setUp registers and logs in an account through raw HTTP, binds a car device
 * and hands the token to HttpConfigurations, so that the API's own requests are authenticated;
 * tearDown clears the token and closes the server. The test posts GPS fixes through the server's
 * device endpoint, then reads them back through DriveHttpApi. Answers collects each callback
 * result, and await spins the main looper until one arrives.
 */
package com.tg.mapex.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appbase.custom.base.DrivePostion;
import com.brirolin.base.toolkit.AppContext;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.data.http.entity.AllDriveRecord;
import com.tg.data.http.entity.DriveRecord;
import com.tg.data.http.entity.FenceBean;
import com.tg.data.http.entity.FenceList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import api.ApiUrl;
import api.RetrofitClient;
import stubs.server.StandInServer;

/** Trips, the current position and fences of a car, as the car screens ask for them. */
@RunWith(RobolectricTestRunner.class)
public class DriveHttpApiTest {
    /**
     * A new server per test, started in setUp and closed in tearDown.
     */
    private StandInServer server;

    /** Keeps every answer; an error is kept as its code. */
    private static class Answers<T> extends DriveHttpApi.ResultCallback<T> {
        /**
         * Success data and error codes land in one list; await stops once it is non-empty, and the
         * test reads index 0.
         */
        final List<Object> got = new ArrayList<>();

        @Override protected void onSuccess(T data) { got.add(data); }
        @Override protected void onError(int error, String errorInfo) { got.add(error); }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port; its URL becomes ApiUrl.host, and RetrofitClient
        // is reset so it is rebuilt for that host.
        server = StandInServer.start(0);
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        ApiUrl.host = server.url();
        RetrofitClient.reset();
        // The code must be requested before registering, since the register call carries the code
        // the server issued for the REGISTER scene.
        call("/app/user/captcha/send", null, "{\"username\":\"a@b.example\",\"scene\":\"REGISTER\"}");
        call("/app/user/register", null, "{\"username\":\"a@b.example\",\"pwd\":\"secret1\",\"captcha\":\""
                + server.sentCode("a@b.example", "REGISTER") + "\"}");
        String token = call("/app/user/login", null, "{\"username\":\"a@b.example\",\"pwd\":\"secret1\"}")
                .getJSONObject("data").getString("token");
        call("/app/device/bind", token, "{\"uuid\":\"CAR0001\",\"device_type\":\"car\"}");
        // DriveHttpApi's requests take the token from HttpConfigurations, not from the raw calls
        // above.
        HttpConfigurations.getInstance().setUserToken(token);
    }

    @After
    public void tearDown() {
        HttpConfigurations.getInstance().setUserToken(null);
        // Reset again so that the next test does not reuse a client bound to this server's port.
        RetrofitClient.reset();
        server.close();
    }

    /**
     * Raw POST used for setup and for feeding fixes; the Authorization header is added only when a
     * token is given.
     */
    private JSONObject call(String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Each fix posts a position for CAR0001 with a fixed speed and direction; ts orders the fixes
     * and separates trips.
     */
    private void fix(double lat, double lng, long ts) throws Exception {
        call("/stand-in/device/gps", null, "{\"uuid\":\"CAR0001\",\"lat\":" + lat + ",\"lng\":" + lng
                + ",\"speed\":10,\"direction\":90,\"ts\":" + ts + "}");
    }

    /**
     * Up to 500 rounds of 20 ms, about 10 seconds, running queued main-looper work each round so
     * callbacks posted there can run. On timeout it returns quietly, and the following get(0)
     * throws.
     */
    private static void await(Answers<?> answers) throws InterruptedException {
        for (int i = 0; i < 500 && answers.got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void tripsPositionAndFence() throws Exception {
        Answers<DrivePostion> none = new Answers<>();
        DriveHttpApi.getDrivePosition("CAR0001", none);
        await(none);
        // An error arrives as its integer code through onError.
        assertEquals(50404, none.got.get(0)); // nothing reported yet

        fix(22.5000, 114.0000, 1_000_000);
        fix(22.5010, 114.0000, 1_000_010);
        // The gaps are 10 and then 890 between fixes, so the server splits them into two trips,
        // the first holding two fixes.
        fix(22.6000, 114.1000, 1_000_900); // a long stop, then a new trip

        Answers<AllDriveRecord> list = new Answers<>();
        // Page 1 with up to 10 records.
        DriveHttpApi.getAllDriveRecords(false, "CAR0001", 1, 10, list);
        await(list);
        AllDriveRecord all = (AllDriveRecord) list.got.get(0);
        assertEquals(2, all.getTotal());
        DriveRecord first = all.getItems().get(1); // newest first

        Answers<DriveRecord> detail = new Answers<>();
        DriveHttpApi.getDriveRecord(first, true, detail);
        await(detail);
        DriveRecord trip = (DriveRecord) detail.got.get(0);
        assertEquals(2, trip.getGps_set().size());
        // The two fixes differ by 0.001 degrees of latitude, and one degree is about 111.2 km, so
        // the trip is about 0.1112 km.
        assertEquals(0.1112, trip.getDistance(), 0.0005); // km between the two fixes

        Answers<DrivePostion> now = new Answers<>();
        DriveHttpApi.getDrivePosition("CAR0001", now);
        await(now);
        // The current position is the last fix posted, at latitude 22.6.
        assertEquals(22.6, ((DrivePostion) now.got.get(0)).getLatitude(), 1e-9);

        Answers<FenceBean> saved = new Answers<>();
        // Radius 500 and the switch on; the centre string gives longitude, then latitude, of the
        // first fix.
        DriveHttpApi.saveFence("CAR0001", true, 500, null, "114.0,22.5", saved);
        await(saved);
        Answers<FenceList> fences = new Answers<>();
        DriveHttpApi.getFenceList("CAR0001", fences);
        await(fences);
        FenceBean fence = ((FenceList) fences.got.get(0)).getItems().get(0);
        assertEquals(500, fence.getRadius());
        // The switch passed as true comes back as 1.
        assertEquals(1, fence.getSwitchOn());
    }
}
