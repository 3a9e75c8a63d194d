/*
 * Checks the app's start. The manifest's Application is TgApplication, it registers AppModuleImpl,
 * and the launcher intent opens LoginActivity with both fields and the login button visible. A
 * second onCreate with a stored session and hub URL restores the token and user id and takes the
 * API host from the hub. A request with a refused token brings up the logout dialog. Tests that
 * set the user token clear it in finally, because HttpConfigurations is shared across tests.
 */
package com.tg.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.core.backend.service.environment.HostConfig;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.tg.app.helper.AppModuleImpl;
import com.tg.appcommon.helper.LogoutManager;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.http.entity.UserDeviceListBean;
import com.tg.login.R;
import com.tg.login.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;

import api.ApiUrl;
import api.RetrofitClient;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import stubs.server.StandInServer;
import tg.http.biz.BizApiProvider;

/** The app's start: the Application named in the manifest, its init, and the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRegistersTheAppModuleAndOpensTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TgApplication);
        // Registered while the Application is created, before any test code runs.
        assertSame(AppModuleImpl.INSTANCE, ModuleProvider.getCarModule());

        // Resolved from the manifest's launcher entry, so this checks which screen the app
        // actually opens first.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.editText).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.editText2).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());
    }

    @Test
    public void nextStartRestoresTheSessionAndTakesTheHostsFromTheHub() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (StandInServer server = StandInServer.start(0)) {
            Application app = RuntimeEnvironment.getApplication();
            // what an earlier run stored: the accepted terms, the session and the hub setting
            PreferenceUtils.putBoolean(app, "pre_protocol", true);
            PreferenceUtils.putString(app, "pre_token", "token-1");
            PreferenceUtils.putInt(app, "pre_user_id", 10001);
            PreferenceUtils.putString(app, HostConfig.PREF_HUB_URL, server.url());
            // Cleared so that the wait below ends only once the start has set the host again from
            // the hub's answer.
            ApiUrl.host = null;

            // Called a second time on the same Application to replay a start that finds the stored
            // preferences.
            app.onCreate();
            // Up to 250 rounds, about 5 s, ending as soon as ApiUrl.host equals the server's URL.
            for (int i = 0; i < 250 && !server.url().equals(ApiUrl.host); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            assertEquals("token-1", HttpConfigurations.getInstance().getUserToken());
            assertEquals(10001, HttpConfigurations.getInstance().getUserId());
            assertEquals(server.url(), ApiUrl.host);
            // Only checked for being set, since its value comes from the hub's answer.
            assertNotNull(ApiUrl.staticHost);
        } finally {
            HttpConfigurations.getInstance().setUserToken(null);
        }
    }

    @Test
    public void refusedTokenEndsTheSessionWithTheLogoutDialog() throws Exception {
        try (StandInServer server = StandInServer.start(0)) {
            // Points the API at the server and rebuilds the clients so the request below goes
            // there.
            ApiUrl.host = server.url();
            RetrofitClient.reset();
            PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "pre_protocol", true);
            Robolectric.buildActivity(LoginActivity.class).setup();
            // A token the fresh server has never issued, so it refuses the request.
            HttpConfigurations.getInstance().setUserToken("stale-token");
            // LogoutManager is process-wide: a logout dialog that an earlier test's late calls left
            // showing would keep this one from showing
            Field leftover = LogoutManager.class.getDeclaredField("dialog");
            leftover.setAccessible(true);
            leftover.set(LogoutManager.getInstance(), null);

            // Subscribed on io and observed on the main thread. The data callback does nothing
            // because only the logout dialog is checked.
            BizApiProvider.getApi().getUserDeviceList(new HashMap<>()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ClientObserver<UserDeviceListBean>() {
                        @Override
                        protected void onData(UserDeviceListBean content) {
                        }
                    });
            String loggedOut = RuntimeEnvironment.getApplication().getString(com.module.appcommon.R.string.user_has_logged_out);
            // Up to 750 rounds, about 15 s, idling the main looper until the latest dialog's title
            // reads user_has_logged_out.
            for (int i = 0; i < 750 && !loggedOut.equals(latestDialogTitle()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            assertEquals(loggedOut, latestDialogTitle());
        } finally {
            HttpConfigurations.getInstance().setUserToken(null);
            RetrofitClient.reset();
        }
    }

    /**
     * Returns the latest dialog's txt_title text, or null when no dialog exists or it has no such
     * view.
     */
    private static String latestDialogTitle() {
        TextView title = ShadowDialog.getLatestDialog() == null ? null
                : ShadowDialog.getLatestDialog().findViewById(com.module.appcommon.R.id.txt_title);
        return title == null ? null : title.getText().toString();
    }
}
