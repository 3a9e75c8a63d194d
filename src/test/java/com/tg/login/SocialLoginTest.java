/*
 * Robolectric tests of the social log-in paths. For LINE and Facebook, a test installs the
 * provider's package, starts the module's proxy from a bare host activity and captures the intent
 * sent to the provider. It feeds back a successful result, then checks that the login activity
 * finishes with RESULT_OK, starts the device list and stores both a session token and the log-in
 * channel. The WeChat test starts from the login screen, hands over an answer in the WeChat SDK's
 * format and follows the bind screen through a code check to the device list. The Google test
 * checks that the activity cancels itself when Play services are absent.
 */
package com.tg.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.CheckBox;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.module.login.facebook.FacebookLoginActivity;
import com.brirolin.module.login.facebook.FacebookLoginProxy;
import com.brirolin.module.login.google.GoogleLoginActivity;
import com.norrator.rabitcam.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.login.activity.LoginActivity;
import com.tg.login.activity.RegisterActivity;
import com.tg.login.view.TGEditText;
import com.tg.wxapi.WeChatHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.facebook.login.LoginManager;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Date;

/**
 * Social log-in: the LINE app's ID token is traded with the server for the app's session; Google
 * sign-in needs Google Play services on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends LoginTestBase {

    @Test
    public void lineIdTokenOpensASessionAndTheDeviceList() throws Exception {
        // A package named jp.naver.line.android makes the phone look as if the LINE app is
        // installed, so the log-in is sent to that app, as the assertion below checks.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(app.getPackageManager()).installPackage(line);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The proxy starts LineLoginActivity from the host with request code 8003; that start is
        // taken from the host's shadow.
        LineLoginProxy.startLineLogin(host, 8003);
        Intent started = shadowOf(host).getNextStartedActivity();
        LineLoginActivity login = Robolectric.buildActivity(LineLoginActivity.class, started).setup().get();
        Intent toLine = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("jp.naver.line.android", toLine.getPackage());

        // The token's lifetime is 30 days in milliseconds: 30 × 24 × 3600 × 1000 = 2,592,000,000,
        // which is above the int maximum of 2,147,483,647, hence the 30L that keeps the product a
        // long.
        LineLoginResult result = new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile("U1", "Line Name"),
                new LineIdToken("line-id-token-1"),
                new LineCredential(new LineAccessToken("at-1", 30L * 24 * 3600 * 1000, System.currentTimeMillis())), null);
        // receiveResult hands the result to the login activity's onActivityResult as though LINE
        // had answered, under the extra key the LINE SDK reads.
        shadowOf(login).receiveResult(toLine, Activity.RESULT_OK, new Intent().putExtra("authentication_result", result));
        await(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("com.tg.app.activity.device.DeviceListActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A non-empty pre_token means the server accepted the ID token and returned a session.
        assertFalse(PreferenceUtils.getString(app, "pre_token").isEmpty());
        assertEquals("LOGIN_CHANNEL_LINE", PreferenceUtils.getString(app, "LAST_LOGIN_CHANNEL"));
    }

    @Test
    public void facebookSignInOpensASessionAndTheDeviceList() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // The Facebook app is installed, yet the intent checked below goes to the SDK's own
        // FacebookActivity.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        // the phone starts the manifest's providers, Robolectric does not: the Facebook SDK's own start
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.tg.app.FacebookInitProvider");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 8001; the proxy starts FacebookLoginActivity from the host, which is then
        // built from that intent.
        FacebookLoginProxy.startLoginActivity(host, 8001);
        FacebookLoginActivity login = Robolectric.buildActivity(FacebookLoginActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Intent toFacebook = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), toFacebook.getComponent().getClassName());

        // the SDK's screen answers with the person's Facebook token
        LoginClient.Request request = toFacebook.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // The token uses the SDK's configured application id and expires an hour ahead (3,600,000
        // ms).
        AccessToken token = new AccessToken("fb-token-1", FacebookSdk.getApplicationId(), "fb-user-1", Collections.singleton("public_profile"), null, null,
                null, new Date(System.currentTimeMillis() + 3600_000L), null, null);
        shadowOf(login).receiveResult(toFacebook, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
        await(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("com.tg.app.activity.device.DeviceListActivity", shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceUtils.getString(app, "pre_token").isEmpty());
        assertEquals("LOGIN_CHANNEL_FACEBOOK", PreferenceUtils.getString(app, "LAST_LOGIN_CHANNEL"));
        // Logging out clears the SDK's current token, so that it does not carry over into later
        // tests in the same process.
        LoginManager.getInstance().logOut();
    }

    @Test
    public void weChatUserIsBoundToTheAccountThenOpensTheDeviceList() throws Exception {
        // The account created here is the one the WeChat user is bound to later.
        signUp("a@b.example", "secret123");
        // the last log-in was through WeChat: the login screen asks WeChat again
        PreferenceUtils.putBoolean(app, "pre_auto_login", true);
        // Building LoginActivity with these flags sends the WeChat request; the activity stays
        // open and is looked up by name further down.
        PreferenceUtils.putBoolean(app, "pre_auto_login_type", true);
        Robolectric.buildActivity(LoginActivity.class).setup();
        try {
            // WeChat answers in its SDK's message format with the code of a WeChat user the server does not know yet
            Bundle answer = new Bundle();
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = "wx-user-1";
            resp.toBundle(answer);
            // The arguments address WXEntryActivity in this app; MMessageActV2.send starts it
            // through the application context, whose shadow captures the intent.
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = app.getPackageName();
            args.targetClassName = WXEntryActivity.class.getName();
            args.token = "com.tencent.mm.openapi.token";
            args.content = "weixin://sendresp";
            args.bundle = answer;
            MMessageActV2.send(app, args);
            // The token extra is set on the captured intent to the same string as args.token
            // before WXEntryActivity is built from it.
            Intent fromWeChat = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
            await(entry::isFinishing);

            // the bind screen is started from the open login screen the app finds by name; an earlier
            // test's may still be open, and its starts go to its own test's instrumentation
            Activity parent = AppContextHolder.getInstance().getActivityByName(LoginActivity.class.getSimpleName());
            // Each activity keeps its own mInstrumentation; its shadow records the starts that
            // this login screen made, and getNextStartedActivity is called on it reflectively.
            ShadowInstrumentation starts = Shadow.extract(ReflectionHelpers.<Instrumentation>getField(parent, "mInstrumentation"));
            Intent bind = ReflectionHelpers.callInstanceMethod(starts, "getNextStartedActivity");
            assertEquals(RegisterActivity.class.getName(), bind.getComponent().getClassName());
            // The WeChat code reaches the bind screen as start_bind_info.
            assertEquals("wx-user-1", bind.getStringExtra("start_bind_info"));
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, bind).setup().get();
            TGEditText account = register.findViewById(R.id.editText);
            account.setText("a@b.example");
            account.getCodeText().performClick();
            // the countdown starts once the screen has read the answer that the account exists
            await(() -> !account.getCodeText().isClickable());
            ((TGEditText) register.findViewById(R.id.editText2)).setText(server.sentCode("a@b.example", "BIND"));
            ((CheckBox) register.findViewById(R.id.protocol_checkbox)).setChecked(true);
            // The code was read for the BIND scene, and the agreement box was ticked before
            // confirming.
            register.findViewById(R.id.login).performClick();
            await(register::isFinishing);

            assertEquals("com.tg.app.activity.device.DeviceListActivity", shadowOf(register).getNextStartedActivity().getComponent().getClassName());
            assertEquals(10001, PreferenceUtils.getInt(app, "pre_user_id"));
            // Asking the server again with the same code must now report the WeChat user as bound.
            assertEquals("true", call("/app/user/openid/wechat", "{\"code\":\"wx-user-1\"}").getJSONObject("data").optString("bind"));
        } finally {
            // WeChatHelper is switched off in finally, so this happens even when an assertion
            // above fails.
            WeChatHelper.setEnabled(false);
        }
    }

    @Test
    public void googleLogInWithoutPlayServicesIsCancelledAndSaysSo() throws Exception {
        // Robolectric offers no Google Play services, so the activity gives up at start, shows a
        // toast and finishes; the wait is on that toast.
        GoogleLoginActivity login = Robolectric.buildActivity(GoogleLoginActivity.class).setup().get();
        await(() -> ShadowToast.getLatestToast() != null);

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertEquals(login.getString(com.brirolin.module.login.google.R.string.google_app_not_installed), ShadowToast.getTextOfLatestToast());
    }
}
