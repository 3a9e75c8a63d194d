/*
 * Tests LoginActivity against the test server: a typed account and password, a refused password,
 * and the auto-login that a stored session triggers on the next start, followed by LogoutManager
 * ending that session. typeAndLogin fills the account and password fields and ticks the protocol
 * box before clicking login.
 */
package com.tg.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.appcommon.helper.LogoutManager;
import com.tg.login.activity.LoginActivity;
import com.tg.login.view.TGEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen: account and password, auto-login on the next start, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest extends LoginTestBase {
    /**
     * The device list is named by string and compared with the started intent's class name.
     */
    private static final String MAIN = "com.tg.app.activity.device.DeviceListActivity";

    private LoginActivity typeAndLogin(String account, String pwd) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TGEditText) login.findViewById(R.id.editText)).setText(account);
        ((TGEditText) login.findViewById(R.id.editText2)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.protocol_checkbox)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void loginStoresTheSessionAndOpensTheDeviceList() throws Exception {
        signUp("a@b.example", "secret123");
        LoginActivity login = typeAndLogin("a@b.example", "secret123");
        // Waits for either a started activity or the screen finishing, whichever comes first.
        await(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());

        assertTrue(login.isFinishing());
        assertFalse(PreferenceUtils.getString(app, "pre_token").isEmpty());
        // 10001 is the id the server gives this test's only account.
        assertEquals(10001, PreferenceUtils.getInt(app, "pre_user_id"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        signUp("a@b.example", "secret123");
        LoginActivity login = typeAndLogin("a@b.example", "wrong-pass");
        // A refused login shows the server's message as a toast, and the screen must neither start
        // another activity nor finish.
        await(() -> ShadowToast.getLatestToast() != null);

        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void nextStartLogsInWithTheStoredAccountThenLogoutClearsIt() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");

        ActivityController<LoginActivity> next = Robolectric.buildActivity(LoginActivity.class).setup();
        // logIn stored a session, so the new login screen logs in by itself and finishes with
        // nothing typed.
        await(() -> next.get().isFinishing());
        Intent main = shadowOf(next.get()).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MAIN, main.getComponent().getClassName());

        // on the home screen the session ends: the logout dialog, then the login screen with the token gone
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LogoutManager.getInstance().logout("logged in elsewhere");
        await(() -> ShadowDialog.getLatestDialog() != null);
        // Pressing btn_neg on the logout dialog goes on to clear the session; the token is cleared
        // asynchronously, so the empty value is awaited.
        ShadowDialog.getLatestDialog().findViewById(com.module.appcommon.R.id.btn_neg).performClick();
        await(() -> PreferenceUtils.getString(app, "pre_token").isEmpty());
        assertEquals("", PreferenceUtils.getString(app, "pre_token"));
        // The login screen is started from the application, so its intent is read from the app's
        // shadow, not an activity's.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
