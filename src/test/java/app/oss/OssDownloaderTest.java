/*
 * Tests OssDownloader end to end against a local StandInServer. setUp creates an account through
 * raw HTTP calls, binds camera CAM0001 and hands the token to the app's client. Each test first
 * stores DATA under PATH for one storage id and provider. The downloader then fetches keys for
 * that id, builds a provider helper and reports onOssInitSuccess, after which getFile delivers
 * bytes or a state code to the Recorder. The tests check which helper class was picked, that the
 * downloaded bytes equal DATA, and recovery after the server expires the keys.
 */
package app.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.core.backend.service.http.HttpConfigurations;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiUrl;
import api.RetrofitClient;
import app.transfer.DataListener;
import stubs.server.StandInServer;

/**
 * OssDownloader fetches the device's storage keys from the server and downloads a recording
 * through the helper of the device's provider: Aliyun OSS and S3 (the real SDKs) from the
 * stand-in server, Tencent COS (its stand-in) from the stand-in server too.
 */
@RunWith(RobolectricTestRunner.class)
public class OssDownloaderTest {
    private static final long TIME = new GregorianCalendar(2026, 11, 16, 10, 30, 5).getTimeInMillis();
    /**
     * The object key is the recording's local start time to the second plus .data; getFile has to
     * reach the same key from a timestamp.
     */
    private static final String PATH = new SimpleDateFormat("yyyy/MM/dd/HH/mm-ss").format(TIME) + ".data";
    private static final byte[] DATA = "five seconds of video".getBytes(StandardCharsets.UTF_8);

    private StandInServer server;
    private Application app;

    /** Records what the helpers report; "ready" is onOssInitSuccess, called once a client is built. */
    private static class Recorder implements DataListener {
        /**
         * data collects each onData payload; states collects onStateChanged types, with -1 for
         * onError.
         */
        final List<byte[]> data = new ArrayList<>();
        final List<Integer> states = new ArrayList<>();
        int ready;

        @Override public void onStateChanged(String path, int type) { states.add(type); }
        @Override public void onData(byte[] bytes, long timestamp) { data.add(bytes); }
        @Override public void onError(String msg) { states.add(-1); }
        @Override public void onOssInitSuccess() { ready++; }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        ApiUrl.host = server.url();
        RetrofitClient.reset();
        // Registration needs the code the server recorded for this user and scene, then login
        // returns the token used to bind the camera.
        call("/app/user/captcha/send", null, "{\"username\":\"a@b.example\",\"scene\":\"REGISTER\"}");
        call("/app/user/register", null, "{\"username\":\"a@b.example\",\"pwd\":\"secret1\",\"captcha\":\""
                + server.sentCode("a@b.example", "REGISTER") + "\"}");
        String token = call("/app/user/login", null, "{\"username\":\"a@b.example\",\"pwd\":\"secret1\"}")
                .getJSONObject("data").getString("token");
        call("/app/device/bind", token, "{\"uuid\":\"CAM0001\",\"device_type\":\"camera\"}");
        // The raw calls pass the token themselves; the downloader's requests take it from
        // HttpConfigurations.
        HttpConfigurations.getInstance().setUserToken(token);
    }

    @After
    public void tearDown() {
        HttpConfigurations.getInstance().setUserToken(null);
        RetrofitClient.reset();
        server.close();
    }

    /**
     * POSTs JSON with an optional Authorization header and parses the reply; HttpURLConnection
     * throws on an error status, so a failed step stops setUp.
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

    /** The camera uploads a recording to its storage provider. */
    private void upload(String ossId, String provider) throws Exception {
        call("/stand-in/device/cloud-upload", null, "{\"uuid\":\"CAM0001\",\"ossid\":\"" + ossId + "\",\"path\":\""
                + PATH + "\",\"provider\":\"" + provider + "\",\"data\":\"" + Base64.getEncoder().encodeToString(DATA) + "\"}");
    }

    /**
     * Up to 500 rounds of 20 ms, about ten seconds; on timeout it returns quietly and the
     * following assertions fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aliyunDownloadsAndRenewsExpiredKeys() throws Exception {
        upload("oss1", "aliyun");
        Recorder recorder = new Recorder();
        OssDownloader downloader = new OssDownloader(app, "1", "oss1", recorder);
        await(() -> recorder.ready == 1);
        assertEquals(AliyunOssHelper.class, downloader.helper.getClass());
        // Two seconds past the start still returns this recording.
        downloader.getFile(TIME + 2000);
        await(() -> recorder.data.size() == 1);
        assertArrayEquals(DATA, recorder.data.get(0));

        // After the keys expire, the next download reports state 403 and the downloader builds a
        // new client, so ready reaches 2; the repeated getFile then succeeds with the renewed
        // keys.
        server.expireStorageKeys();
        downloader.getFile(TIME);
        await(() -> recorder.ready == 2 && !recorder.states.isEmpty());
        assertEquals(Integer.valueOf(403), recorder.states.get(0));
        downloader.getFile(TIME);
        await(() -> recorder.data.size() == 2);
        assertArrayEquals(DATA, recorder.data.get(1));
        downloader.onDestroy();
    }

    @Test
    public void ctyunDownloadsThroughS3() throws Exception {
        upload("oss2", "ctyun");
        Recorder recorder = new Recorder();
        OssDownloader downloader = new OssDownloader(app, "1", "oss2", recorder);
        await(() -> recorder.ready == 1);
        assertEquals(CtyunOssHelper.class, downloader.helper.getClass());
        downloader.getFile(TIME);
        // Waits for either result so an error ends the wait at once; an empty states list then
        // means no error was reported.
        await(() -> !recorder.data.isEmpty() || !recorder.states.isEmpty());
        assertEquals(0, recorder.states.size());
        assertArrayEquals(DATA, recorder.data.get(0));
        downloader.onDestroy();
    }

    @Test
    public void tencentDownloadsThroughCos() throws Exception {
        upload("oss3", "tencent");
        Recorder recorder = new Recorder();
        OssDownloader downloader = new OssDownloader(app, "1", "oss3", recorder);
        await(() -> recorder.ready == 1);
        // The tencent provider is served by ConnectionController.
        assertEquals(ConnectionController.class, downloader.helper.getClass());
        downloader.getFile(TIME);
        await(() -> !recorder.data.isEmpty() || !recorder.states.isEmpty());
        assertEquals(0, recorder.states.size());
        assertArrayEquals(DATA, recorder.data.get(0));
        downloader.onDestroy();
    }
}
