package com.brirolin.feature.device.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.app.helper.DeviceHelper;
import com.tg.data.bean.DeviceItem;
import com.tg.login.LoginTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubs.server.StandInAccount;

/**
 * The device list as the home screen loads it: a page of the account's devices from the server,
 * each merged with its service status.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceQueryTest extends LoginTestBase {
    /**
     * Signed in afresh before each test, so every test starts with its own account and no devices.
     */
    private StandInAccount account;

    @Before
    public void setUp() throws Exception {
        account = signedIn("list@b.example", "secret1");
    }

    @Test
    public void pageHoldsTheBoundDevicesWithTheirServiceStatus() throws Exception {
        // bind returns the server's id for the device, which the first entry's id must match.
        long porch = account.bind("uuid-porch", "camera");
        account.bind("uuid-door", "doorbell");

        // Page 1 of size 100 holds both devices; blockingFirst takes the single response the query
        // emits.
        RxResponse<DevicePaginationResp> page = DeviceQuery.INSTANCE.queryPage(1, 100, null).blockingFirst();

        assertTrue(page.errorMsg, page.isSuccess);
        assertEquals(Integer.valueOf(2), page.content.getTotal());
        // Entries come in bind order, so the porch camera is first.
        DeviceItem first = page.content.getDevices().get(0);
        assertEquals(porch, first.id);
        assertEquals("uuid-porch", first.uuid);
        assertEquals("camera", first.device_type);
        assertNotNull("service status not merged", first.deviceServiceResp);
        // The merged status reports no service bought for a fresh device.
        assertEquals(0, first.server_bought.server);
    }

    @Test
    public void deviceSharedToTheAccountIsListedAsShared() throws Exception {
        StandInAccount owner = StandInAccount.register(server, "owner@b.example", "secret1");
        long porch = owner.bind("uuid-porch", "camera");
        // The owner shares by the listed account's name, so the device reaches the signed-in user
        // as a share.
        StandInAccount.call(server, "/device/share", "{\"token\":\"" + owner.token + "\",\"device_id\":\"" + porch + "\",\"account\":\"list@b.example\"}");

        DeviceItem shared = DeviceQuery.INSTANCE.queryDeviceByUuid("uuid-porch").blockingFirst().content;

        assertTrue(shared.isShare());
    }

    @Test
    public void entryCarriesTheDevicesLatestPictureAsALinkAPlainGetReads() throws Exception {
        account.bind("uuid-porch", "camera");
        // The picture is first stored under an event id, and the alarm then points at it through
        // the server's media URL.
        StandInAccount.call(server, "/stand-in/device/cloud-upload", "{\"uuid\":\"uuid-porch\",\"ossid\":\"ev1\",\"path\":\"2026/12/16/10/pic_1-0.jpg\",\"data\":\""
                + Base64.getEncoder().encodeToString("picture".getBytes(StandardCharsets.UTF_8)) + "\"}");
        StandInAccount.call(server, "/stand-in/device/alarm", "{\"uuid\":\"uuid-porch\",\"tag\":\"motion\",\"ossid\":\"ev1\",\"image_path\":\""
                + server.url() + "/cloud-media/uuid-porch/ev1/2026/12/16/10/pic_1-0.jpg\"}");

        DeviceItem porch = DeviceQuery.INSTANCE.queryDeviceByUuid("uuid-porch").blockingFirst().content;

        // as the list's image loader reads the thumbnail: a GET with no storage keys
        try (InputStream in = new URL(porch.image_path).openStream()) {
            assertEquals("picture", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void lockBellWithAStoredLockPasswordOffersItsUnlock() throws Exception {
        account.bind("uuid-lock", "lockbell");
        // A lock password stored on the server for the lock bell is what makes the unlock offer
        // show.
        StandInAccount.call(server, "/app/user/device/set/pwd", "{\"token\":\"" + account.token + "\",\"uuid\":\"uuid-lock\",\"password\":\"a1b2c3\"}");

        DeviceItem lock = DeviceQuery.INSTANCE.queryDeviceByUuid("uuid-lock").blockingFirst().content;

        assertTrue(DeviceHelper.hasDoorlockPassword(lock));
    }

    @Test
    public void laterPageHoldsTheRest() throws Exception {
        account.bind("uuid-1", "camera");
        account.bind("uuid-2", "camera");
        account.bind("uuid-3", "camera");

        // Three devices at page size 2: page 1 holds entries 0 and 1, page 2 only entry 2, which
        // is uuid-3; the total still counts all 3.
        RxResponse<DevicePaginationResp> page = DeviceQuery.INSTANCE.queryPage(2, 2, null).blockingFirst();

        assertTrue(page.errorMsg, page.isSuccess);
        assertEquals(Integer.valueOf(3), page.content.getTotal());
        assertEquals(1, page.content.getDevices().size());
        assertEquals("uuid-3", page.content.getDevices().get(0).uuid);
    }

    @Test
    public void refusedTokenGivesAFailedPageNotAnError() {
        // A token the server refuses; the query must turn the refusal into a failed page that
        // blockingFirst returns, not into a thrown error.
        HttpConfigurations.getInstance().setUserToken("stale-token");

        RxResponse<DevicePaginationResp> page = DeviceQuery.INSTANCE.queryPage(1, 100, null).blockingFirst();

        assertFalse(page.isSuccess);
        assertEquals("token invalid or missing", page.errorMsg);
    }
}
