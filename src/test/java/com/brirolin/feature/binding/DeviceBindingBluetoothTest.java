package com.brirolin.feature.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.core.data.structure.Ret;
import com.brirolin.feature.binding.connect.bt.DeviceBindingBluetooth;
import com.brirolin.feature.binding.prepare.BindingConfigParser;
import com.brirolin.feature.binding.prepare.DeviceBindingPreparer;
import com.brirolin.feature.binding.query.DeviceBinder;
import com.brirolin.feature.binding.query.DeviceBindingQuery;
import com.tg.login.LoginTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import api.ApiUrl;
import app.auth.AuthManager;
import app.auth.Token;
import stubs.ble.BleRadio;
import stubs.ble.StandInBleCamera;

/**
 * Binding over Bluetooth with the v2 API: pre-bind token from the server, the Wi-Fi packet written
 * to the camera's GATT characteristic, the camera reports the token, the status poll gives its id,
 * and the bind names it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingBluetoothTest extends LoginTestBase {

    /**
     * The camera record the tests inspect after the send: what it received and the code of its
     * report.
     */
    private StandInBleCamera camera;

    @Before
    public void putCameraInRange() throws Exception {
        // BleRadio is shared state, so it is cleared first; otherwise cameras added by earlier
        // tests would still be in range.
        BleRadio.reset();
        PreferenceUtils.putString(app, HostConfig.PREF_OPEN_API_URL, server.url());
        camera = new StandInBleCamera("CAM0077", "AA:BB:CC:00:00:77", server.url());
        BleRadio.add(camera);
        signUp("bt@b.example", "secret1");
        logIn("bt@b.example", "secret1");
        ApiUrl.openApiHost = server.url();
        AtomicReference<Resp<Token>> session = new AtomicReference<>();
        // The session token is requested in the setup, so every test starts with a token before
        // any binding call.
        AuthManager.INSTANCE.requestToken(HttpConfigurations.getInstance().getUserToken(), session::set);
        await(() -> session.get() != null);
    }

    @Test
    public void wifiGoesOverBluetoothAndTheDeviceIsBound() throws Exception {
        AtomicReference<Resp<String>> config = new AtomicReference<>();
        DeviceBindingPreparer.INSTANCE.prepareBinding("HomeNet", "pass1234", config::set);
        await(() -> config.get() != null);
        assertTrue(config.get().getMessage(), config.get().getSuccess());

        AtomicReference<Ret> sent = new AtomicReference<>();
        // Addressed by the same MAC the camera was added under; another address would find no
        // device.
        new DeviceBindingBluetooth(app, "AA:BB:CC:00:00:77").connectAndBind(config.get().getData(), sent::set);
        await(() -> sent.get() != null);
        assertTrue(sent.get().getMessage(), sent.get().getSuccess());
        StandInBleCamera.WifiConfig got = camera.received();
        assertEquals("HomeNet", got.ssid);
        assertEquals("pass1234", got.password);
        assertEquals(HttpConfigurations.getInstance().getUserId(), got.userId);
        // The camera must have received the header of the prepared config as its bind token, so
        // the server can match its report to this user.
        assertEquals(BindingConfigParser.INSTANCE.getHeader(config.get().getData()), got.bindToken);

        // The report code leaves -1 once the camera has reported, and only then can the status
        // query match it.
        await(() -> camera.reportCode() != -1);
        AtomicReference<Resp<String>> matched = new AtomicReference<>();
        new DeviceBindingQuery().startQuery(config.get().getData(), matched::set);
        await(() -> matched.get() != null);
        assertTrue(matched.get().getSuccess());

        AtomicReference<Ret> bound = new AtomicReference<>();
        // The uuid the query returned is bound under the name "Porch", which the detail call then
        // reads back from the server.
        DeviceBinder.INSTANCE.bindDevice(matched.get().getData(), "Porch", bound::set);
        await(() -> bound.get() != null);
        assertTrue(bound.get().getSuccess());
        JSONObject detail = call("/app/device/detail", "{\"token\":\"" + HttpConfigurations.getInstance().getUserToken()
                + "\",\"uuid\":\"CAM0077\"}").getJSONObject("data");
        assertEquals("Porch", detail.getString("name"));
    }

    /**
     * Removing the camera puts its MAC out of range while its record stays, so received() can
     * still be checked.
     */
    @Test
    public void nothingIsSentWhenTheCameraIsOutOfRange() throws Exception {
        BleRadio.remove("AA:BB:CC:00:00:77");
        DeviceBindingBluetooth binding = new DeviceBindingBluetooth(app, "AA:BB:CC:00:00:77");
        AtomicReference<Ret> sent = new AtomicReference<>();
        // The config string is written by hand, its parts split by newlines, instead of coming
        // from the preparer.
        binding.bind("tok\nHomeNet\npass1234\n7", sent::set);
        // The result is read with no wait, so the out-of-range failure must reach the callback
        // before bind returns.
        assertFalse(sent.get().getSuccess());
        assertEquals(5, sent.get().getCode());
        assertEquals(null, camera.received());
    }
}
