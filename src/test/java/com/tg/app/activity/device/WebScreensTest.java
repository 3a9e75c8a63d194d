/*
 * Checks the web screens reached from the home screen, under Robolectric. The cloud service page
 * and the privacy page must load server URLs carrying the device, the user id and the stored
 * token. The cloud page's "android" JavaScript bridge must obey closeWebview only once the app's
 * own URL has started. The helper and cloud web views must use mixed-content compatibility mode.
 * The add-device helper page must hand a picked file, or null on cancel, to its file chooser
 * callback. openHome, shown, home, list, server and await come from HomeTestBase, and loaded
 * normalises the last URL a WebView was given so it can be compared with server.url().
 */
package com.tg.app.activity.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.WebActivity;
import com.tg.app.activity.account.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** The web pages the home screen opens: the cloud service shop and the legal pages. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends HomeTestBase {

    /** The page a web view was sent to, read as the browser reads it ("http:///host" is "http://host"). */
    private static Uri loaded(WebView web) {
        return Uri.parse(shadowOf(web).getLastLoadedUrl().replaceFirst("^(https?):///", "$1://"));
    }

    @Test
    public void cloudChipOpensTheCloudStoragePageOfTheDevice() throws Exception {
        openHome("uuid-porch");
        shown();
        // Position 0 is the first device card; shown() has laid the list out, so its view holder
        // exists.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_device_function_cloud_small).performClick();
        // The cloud screen is started from the home activity, so its intent is taken from that
        // shadow and replayed into a built activity.
        Intent next = shadowOf(home).getNextStartedActivity();
        CloudServiceActivity page = Robolectric.buildActivity(CloudServiceActivity.class, next).setup().get();

        Uri loaded = loaded(page.findViewById(R.id.cloud_service_webview));
        // The query is cleared so the base URL is compared apart from the parameters checked
        // below.
        assertEquals(server.url() + "/webview/cloud-storage", loaded.buildUpon().clearQuery().toString());
        assertEquals("uuid-porch", loaded.getQueryParameter("uuid"));
        assertEquals("10001", loaded.getQueryParameter("user_id"));
    }

    @Test
    public void aboutOpensThePrivacyPolicyTheServerNames() throws Exception {
        openHome("uuid-porch");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.policytv).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can still
        // take it on the next line.
        await(() -> shadowOf(about).peekNextStartedActivity() != null);
        WebActivity page = Robolectric.buildActivity(WebActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();

        Uri loaded = loaded(page.findViewById(R.id.webview));
        assertEquals(server.url() + "/webview/privacy", loaded.buildUpon().clearQuery().toString());
        // The token in the URL must equal the one stored under "pre_token".
        assertEquals(PreferenceUtils.getString(app, "pre_token"), loaded.getQueryParameter("token"));
    }

    /** The page's calls reach the app from the app's own pages only, not from a payment site the shop leads on to. */
    @Test
    public void onlyTheAppsOwnPageClosesTheCloudPage() throws Exception {
        openHome("uuid-porch");
        shown();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_device_function_cloud_small).performClick();
        CloudServiceActivity page = Robolectric.buildActivity(CloudServiceActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.cloud_service_webview);
        // The bridge registered under the name "android" is only held as an Object, so jsCallFunc
        // is looked up by reflection.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method call = bridge.getClass().getMethod("jsCallFunc", String.class);
        // setAccessible lets invoke reach the method even when the bridge class itself is not
        // public.
        call.setAccessible(true);

        // Calling onPageStarted directly tells the client which page is current without a real
        // navigation.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.payssion.com/checkout", null);
        call.invoke(bridge, "{\"funcName\":\"closeWebview\"}");
        // A closeWebview sent while the payment page is current leaves the activity running.
        assertFalse(page.isFinishing());

        // Restarting the app's own loaded URL makes the same call finish the activity.
        shadowOf(web).getWebViewClient().onPageStarted(web, loaded(web).toString(), null);
        call.invoke(bridge, "{\"funcName\":\"closeWebview\"}");
        assertTrue(page.isFinishing());
    }

    /** An https page of the app's own loads no plain-HTTP script, which anyone on the way could swap for one that reaches the page bridge. */
    @Test
    public void webPagesLoadNoPlainHttpScriptIntoSecurePages() throws Exception {
        openHome("uuid-porch");
        AddDeviceHelperActivity helper = Robolectric.buildActivity(AddDeviceHelperActivity.class,
                new Intent(app, AddDeviceHelperActivity.class).putExtra("key_weburl", server.url() + "/webview/new-feature")).setup().get();
        // The helper page is checked first and the cloud page after it; both must report
        // COMPATIBILITY_MODE.
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, ((WebView) helper.findViewById(R.id.webview)).getSettings().getMixedContentMode());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_device_function_cloud_small).performClick();
        CloudServiceActivity page = Robolectric.buildActivity(CloudServiceActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, ((WebView) page.findViewById(R.id.cloud_service_webview)).getSettings().getMixedContentMode());
    }

    /** The file a page of the add-device helper asks for reaches the page once picked; a cancelled pick answers it with none. */
    @Test
    public void aPickedFileReachesTheHelperPage() throws Exception {
        AddDeviceHelperActivity helper = Robolectric.buildActivity(AddDeviceHelperActivity.class,
                new Intent(app, AddDeviceHelperActivity.class).putExtra("key_weburl", server.url() + "/webview/new-feature")).setup().get();
        WebView web = helper.findViewById(R.id.webview);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A one-slot array lets the lambda store the callback's value, since locals captured by a
        // lambda must be effectively final.
        Uri[][] got = new Uri[1][];

        // Null params are passed; the helper then starts a picker for a result, which the next
        // line answers.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> got[0] = uris, null);
        // The picker's request intent is peeked, not taken, and answered with RESULT_OK and the
        // picked URI as its data.
        shadowOf(helper).receiveResult(shadowOf(helper).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> got[0] = uris, null);
        // A cancelled pick with null data must deliver null, overwriting the array left by the
        // first pick.
        shadowOf(helper).receiveResult(shadowOf(helper).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }
}
