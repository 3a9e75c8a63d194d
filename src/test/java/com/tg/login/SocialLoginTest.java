package com.tg.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.module.login.google.GoogleLoginActivity;
import com.brirolin.module.login.line.LineLoginActivity;
import com.brirolin.module.login.line.LineLoginProxy;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Social log-in: the LINE app's ID token is traded with the server for the app's session; Google
 * sign-in needs Google Play services on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends LoginTestBase {

    @Test
    public void lineIdTokenOpensASessionAndTheDeviceList() throws Exception {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(app.getPackageManager()).installPackage(line);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LineLoginProxy.startLineLogin(host, 8003);
        Intent started = shadowOf(host).getNextStartedActivity();
        LineLoginActivity login = Robolectric.buildActivity(LineLoginActivity.class, started).setup().get();
        Intent toLine = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("jp.naver.line.android", toLine.getPackage());

        LineLoginResult result = new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile("U1", "Line Name"),
                new LineIdToken("line-id-token-1"),
                new LineCredential(new LineAccessToken("at-1", 30L * 24 * 3600 * 1000, System.currentTimeMillis())), null);
        shadowOf(login).receiveResult(toLine, Activity.RESULT_OK, new Intent().putExtra("authentication_result", result));
        await(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("com.tg.app.activity.device.DeviceListActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceUtils.getString3(app, "pre_token").isEmpty());
        assertEquals("LOGIN_CHANNEL_LINE", PreferenceUtils.getString3(app, "LAST_LOGIN_CHANNEL"));
    }

    @Test
    public void googleLogInWithoutPlayServicesIsCancelledAndSaysSo() throws Exception {
        GoogleLoginActivity login = Robolectric.buildActivity(GoogleLoginActivity.class).setup().get();
        await(() -> ShadowToast.getLatestToast() != null);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals(login.getString(com.brirolin.module.login.google.R.string.google_app_not_installed), ShadowToast.getTextOfLatestToast());
    }
}
