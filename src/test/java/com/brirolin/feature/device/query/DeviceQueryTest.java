package com.brirolin.feature.device.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.core.backend.service.response.RxResponse;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.bean.DeviceItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiUrl;
import api.RetrofitClient;
import stubs.server.StandInAccount;
import stubs.server.StandInServer;

/**
 * The device list as the home screen loads it: a page of the account's devices from the server,
 * each merged with its service status.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceQueryTest {
    private StandInServer server;
    private StandInAccount account;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setApplication(app);
        AppContextHolder.setApplication(app);
        PreferenceUtils.putString(app, HostConfig.PREF_HOST_URL, server.url());
        ApiUrl.host = server.url();
        RetrofitClient.reset();
        account = StandInAccount.register(server, "list@b.example", "secret1");
        HttpConfigurations.getInstance().setUserToken(account.token);
    }

    @After
    public void tearDown() {
        HttpConfigurations.getInstance().setUserToken(null);
        RetrofitClient.reset();
        server.close();
    }

    @Test
    public void pageHoldsTheBoundDevicesWithTheirServiceStatus() throws Exception {
        long porch = account.bind("uuid-porch", "camera");
        account.bind("uuid-door", "doorbell");

        RxResponse<DevicePaginationResp> page = DeviceQuery.INSTANCE.queryPage(1, 100, null).blockingFirst();

        assertTrue(page.errorMsg, page.isSuccess);
        assertEquals(Integer.valueOf(2), page.content.getTotal());
        DeviceItem first = page.content.getDevices().get(0);
        assertEquals(porch, first.id);
        assertEquals("uuid-porch", first.uuid);
        assertEquals("camera", first.device_type);
        assertNotNull("service status not merged", first.deviceServiceResp);
        assertEquals(0, first.server_bought.server);
    }

    @Test
    public void laterPageHoldsTheRest() throws Exception {
        account.bind("uuid-1", "camera");
        account.bind("uuid-2", "camera");
        account.bind("uuid-3", "camera");

        RxResponse<DevicePaginationResp> page = DeviceQuery.INSTANCE.queryPage(2, 2, null).blockingFirst();

        assertTrue(page.errorMsg, page.isSuccess);
        assertEquals(Integer.valueOf(3), page.content.getTotal());
        assertEquals(1, page.content.getDevices().size());
        assertEquals("uuid-3", page.content.getDevices().get(0).uuid);
    }

    @Test
    public void refusedTokenGivesAFailedPageNotAnError() {
        HttpConfigurations.getInstance().setUserToken("stale-token");

        RxResponse<DevicePaginationResp> page = DeviceQuery.INSTANCE.queryPage(1, 100, null).blockingFirst();

        assertFalse(page.isSuccess);
        assertEquals("token invalid or missing", page.errorMsg);
    }
}
