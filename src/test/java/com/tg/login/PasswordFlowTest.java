/*
 * Robolectric tests that walk the password screens against the test server: one changes the
 * account password from the old-password screen, one sets a door lock's password after verifying
 * the account by code, and one checks the code button's countdown across a restart. Each test
 * first signs up and mostly logs in with inherited helpers. It then builds every next activity
 * from the intent the previous one started, fills its TGEditText fields and clicks. The server and
 * the screens answer asynchronously, so each step polls with await before it asserts.
 */
package com.tg.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.login.activity.LockBellSetPasswordActivity;
import com.tg.login.activity.LockBellSetPasswordSuccessActivity;
import com.tg.login.activity.OldPasswordActivity;
import com.tg.login.activity.SetPasswordActivity;
import com.tg.login.activity.UserVerifyActivity;
import com.tg.login.view.TGEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Changing the account password, and setting a door lock's password after verifying the account. */
@RunWith(RobolectricTestRunner.class)
public class PasswordFlowTest extends LoginTestBase {

    @Test
    public void oldPasswordThenNewPassword() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        OldPasswordActivity old = Robolectric.buildActivity(OldPasswordActivity.class).setup().get();
        ((TGEditText) old.findViewById(R.id.edt_password)).setText("secret123");
        old.findViewById(R.id.btn_old_next).performClick();
        // peekNextStartedActivity leaves the intent queued, so the poll does not consume it and
        // getNextStartedActivity can still take it on the next line.
        await(() -> shadowOf(old).peekNextStartedActivity() != null);
        Intent next = shadowOf(old).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());

        // Building SetPasswordActivity from the captured intent hands it whatever extras the
        // old-password screen put there.
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, next).setup().get();
        ((TGEditText) set.findViewById(R.id.editText)).setText("changed789");
        ((TGEditText) set.findViewById(R.id.editText2)).setText("changed789");
        set.findViewById(R.id.login).performClick();
        // The change reaches the server in the background, so this polls a log-in with the new
        // password; a failing request during polling counts as not yet.
        await(() -> {
            try {
                return call("/app/user/login", "{\"username\":\"a@b.example\",\"pwd\":\"changed789\"}").getInt("ok") == 1;
            } catch (Exception e) { return false; }
        });
        // The log-in is asserted once more so that a run where the wait ended without success
        // fails here rather than passing silently.
        assertEquals(1, call("/app/user/login", "{\"username\":\"a@b.example\",\"pwd\":\"changed789\"}").getInt("ok"));
    }

    @Test
    public void lockPasswordIsSentSignedForTheDevice() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        // logIn stored the session under pre_token; it is sent as the Authorization header to bind
        // the lock on the server directly, because the flow under test starts at the lock's page,
        // not at binding.
        String token = PreferenceUtils.getString(app, "pre_token");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/app/device/bind").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", token);
        c.getOutputStream().write("{\"uuid\":\"LOCK0001\",\"device_type\":\"lockbell\"}".getBytes());
        assertEquals(200, c.getResponseCode());

        // the lock's "password already set" page: forgot, verify the account by code, set a new one
        DeviceItem lockBell = new DeviceItem();
        // Only uuid is set; the item goes in as ext_device_info so that the later screens know
        // which device the password is for.
        lockBell.uuid = "LOCK0001";
        Intent start = new Intent(app, LockBellSetPasswordSuccessActivity.class)
                .putExtra("ext_device_info", lockBell).putExtra("start_type", "lock_bell_setting_password");
        LockBellSetPasswordSuccessActivity already = Robolectric.buildActivity(LockBellSetPasswordSuccessActivity.class, start).setup().get();
        already.findViewById(R.id.tv_forget).performClick();
        // The forgot link starts UserVerifyActivity right away, so its intent is taken without
        // waiting.
        UserVerifyActivity verify = Robolectric.buildActivity(UserVerifyActivity.class, shadowOf(already).getNextStartedActivity()).setup().get();
        TGEditText account = verify.findViewById(R.id.editText);
        account.setText("a@b.example");
        account.getCodeText().performClick();
        // sentCode returns what the server issued for this account in the FORGET scene, or null
        // until it has been sent.
        await(() -> server.sentCode("a@b.example", "FORGET") != null);
        ((TGEditText) verify.findViewById(R.id.editText2)).setText(server.sentCode("a@b.example", "FORGET"));
        verify.findViewById(R.id.login).performClick();
        await(() -> shadowOf(verify).peekNextStartedActivity() != null);

        LockBellSetPasswordActivity lock = Robolectric.buildActivity(LockBellSetPasswordActivity.class, shadowOf(verify).getNextStartedActivity()).setup().get();
        ((TGEditText) lock.findViewById(R.id.editText)).setText("123456");
        ((TGEditText) lock.findViewById(R.id.editText2)).setText("123456");
        lock.findViewById(R.id.login).performClick();
        // The lock screen finishes once the server has accepted the password.
        await(lock::isFinishing);

        assertTrue(lock.isFinishing());
        String sent = server.lockPassword("LOCK0001");
        assertNotNull(sent);
        // The server must have received something for the lock, and it must not be the typed
        // digits unchanged.
        assertTrue(!sent.equals("123456") && !sent.isEmpty());
    }

    @Test
    public void codeCanBeAskedAgainAfterReturningDuringCountdown() throws Exception {
        signUp("a@b.example", "secret123");
        // The controller is kept so that the same activity can be taken through pause, stop and
        // restart below.
        ActivityController<UserVerifyActivity> controller = Robolectric.buildActivity(UserVerifyActivity.class).setup();
        TGEditText account = controller.get().findViewById(R.id.editText);
        account.setText("a@b.example");
        account.getCodeText().performClick();
        // While the countdown runs, the code view is not clickable; polling waits for the server's
        // answer to start it.
        await(() -> !account.getCodeText().isClickable());
        assertFalse(account.getCodeText().isClickable()); // the countdown runs

        // the user looks at another app for a moment and comes back: the countdown is dropped
        controller.pause().stop().restart().start().resume();
        // After the restart the code view is clickable again, so a new code can be asked for.
        assertTrue(account.getCodeText().isClickable());
    }
}
