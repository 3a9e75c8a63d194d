/*
 * Robolectric tests of the code screen in its two modes, registration and forgotten password,
 * followed by the set-password screen, all against the test server. enterCode drives
 * RegisterActivity up to the click on its confirm button, and setPassword drives
 * SetPasswordActivity from the intent that RegisterActivity started. canLogIn checks the result
 * directly on the server. Every step that waits on the network polls with await before asserting.
 */
package com.tg.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.tg.login.activity.RegisterActivity;
import com.tg.login.activity.SetPasswordActivity;
import com.tg.login.view.TGEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register and reset a password with a verification code, then set the password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFlowTest extends LoginTestBase {

    /** Asks for a code for the account on the code screen and types the given code, or the one sent. */
    private RegisterActivity enterCode(String startType, String account, String scene, String code) throws Exception {
        // start_type picks the screen's mode; scene is the server's name for the code's purpose,
        // used only to read back the code it sent.
        Intent start = new Intent(app, RegisterActivity.class).putExtra("start_type", startType);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, start).setup().get();
        TGEditText accountField = register.findViewById(R.id.editText);
        accountField.setText(account);
        ((CheckBox) register.findViewById(R.id.protocol_checkbox)).setChecked(true);
        accountField.getCodeText().performClick();
        await(() -> server.sentCode(account, scene) != null);
        ((TGEditText) register.findViewById(R.id.editText2)).setText(code != null ? code : server.sentCode(account, scene));
        register.findViewById(R.id.login).performClick();
        // Returns without waiting, so callers await either the started activity or a toast.
        return register;
    }

    private void setPassword(Intent setPassword, String pwd) throws Exception {
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class, setPassword).setup().get();
        ((TGEditText) screen.findViewById(R.id.editText)).setText(pwd);
        ((TGEditText) screen.findViewById(R.id.editText2)).setText(pwd);
        screen.findViewById(R.id.login).performClick();
    }

    private boolean canLogIn(String account, String pwd) throws Exception {
        // The JSON is built by concatenation, so account and password must not contain quotes or
        // backslashes.
        return call("/app/user/login", "{\"username\":\"" + account + "\",\"pwd\":\"" + pwd + "\"}").getInt("ok") == 1;
    }

    @Test
    public void registerWithTheCodeThenSetThePassword() throws Exception {
        RegisterActivity register = enterCode("register_user", "new@b.example", "REGISTER", null);
        await(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());

        setPassword(next, "newpass123");
        await(() -> {
            try { return canLogIn("new@b.example", "newpass123"); } catch (Exception e) { return false; }
        });
        assertEquals(true, canLogIn("new@b.example", "newpass123"));
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        RegisterActivity register = enterCode("register_user", "new@b.example", "REGISTER", "000000");
        // Waits until at least two toasts have shown; the latest is the one checked below.
        await(() -> ShadowToast.shownToastCount() >= 2);
        if ("000000".equals(server.sentCode("new@b.example", "REGISTER"))) return; // the one code in a million
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());
        // A refused code must not open the set-password screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordIsResetWithTheCode() throws Exception {
        // Forgotten password needs an existing account, so it is created first with a different
        // password.
        signUp("a@b.example", "secret123");
        RegisterActivity forgot = enterCode("forget_password", "a@b.example", "FORGET", null);
        await(() -> shadowOf(forgot).peekNextStartedActivity() != null);
        setPassword(shadowOf(forgot).getNextStartedActivity(), "another456");
        await(() -> {
            try { return canLogIn("a@b.example", "another456"); } catch (Exception e) { return false; }
        });
        assertEquals(true, canLogIn("a@b.example", "another456"));
    }
}
