package com.tg.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.app.R;
import com.tg.app.activity.FeedBackActivity;
import com.tg.app.activity.account.ChangeNickNameActivity;
import com.tg.app.activity.account.HelpAndFeedbackActivity;
import com.tg.app.activity.account.OpenNotifyMessageActivity;
import com.tg.app.activity.account.QuestionAnswerActivity;
import com.tg.app.activity.account.QuestionTypeActivity;
import com.tg.app.activity.account.ReportDeviceLogsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.device.DeviceApHttp;
import stubs.device.DeviceLanAnnouncer;
import stubs.device.StandInDevice;

/** The account screens: nickname, help pages, feedback, notification permission, device-log report. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends LoginTestBase {

    @Test
    public void nicknameIsChangedOnTheServer() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        ChangeNickNameActivity screen = Robolectric.buildActivity(ChangeNickNameActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.change_nick_name_edit_text)).setText("Kim");
        screen.findViewById(R.id.toolbar_select).performClick();
        // Saving runs asynchronously, and the screen finishing marks its end.
        await(screen::isFinishing);

        assertEquals("Kim", PreferenceUtils.getString(app, "pre_user_nick_name"));
        // A fresh login must still leave Kim stored, so the value must also be what the server
        // hands back, not only the earlier local write.
        logIn("a@b.example", "secret123");
        assertEquals("Kim", PreferenceUtils.getString(app, "pre_user_nick_name"));
    }

    @Test
    public void helpCategoryLeadsToItsAnswerAndFeedbackIsSent() throws Exception {
        signUp("a@b.example", "secret123");
        logIn("a@b.example", "secret123");
        HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
        ViewGroup types = help.findViewById(R.id.typelayout);
        // Categories are loaded from the server and added as child views, so the wait ends once
        // the first one exists.
        await(() -> types.getChildCount() > 0);
        types.getChildAt(0).performClick();
        Intent typeIntent = shadowOf(help).getNextStartedActivity();
        QuestionTypeActivity type = Robolectric.buildActivity(QuestionTypeActivity.class, typeIntent).setup().get();
        ((ViewGroup) type.findViewById(R.id.typelayout)).getChildAt(0).performClick();
        QuestionAnswerActivity answer = Robolectric.buildActivity(QuestionAnswerActivity.class,
                shadowOf(type).getNextStartedActivity()).setup().get();
        // The first question of the first category, as served, is the nickname question.
        assertEquals("How do I change my nickname?", ((TextView) answer.findViewById(R.id.questiontv)).getText().toString());
        assertTrue(((TextView) answer.findViewById(R.id.answertv)).getText().toString().contains("nickname"));

        // doSubmit is called directly with a null view and must start FeedBackActivity, whose
        // intent is taken from the help screen.
        help.doSubmit(null);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_question)).setText("The night view is dark");
        feedback.findViewById(R.id.feedback_submit).performClick();
        await(feedback::isFinishing);
        // The server records submitted feedback texts in order, and this test's is the first.
        assertEquals("The night view is dark", server.feedbackQuestions().get(0));
    }

    @Test
    public void notificationScreenAsksForThePermission() {
        // the app's notifications are off: asking opens their settings
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        OpenNotifyMessageActivity screen = Robolectric.buildActivity(OpenNotifyMessageActivity.class).setup().get();
        screen.findViewById(R.id.login).performClick();
        // Idling the main looper runs the click's posted work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The settings screen is started for a result, so it is read from the for-result queue
        // rather than getNextStartedActivity.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void deviceLogIsFetchedFromTheCameraOnTheLanAndReported() throws Exception {
        DhcpInfo lan = new DhcpInfo();
        lan.ipAddress = 0x0100007F; // 127.0.0.1
        lan.netmask = 0x000000FF;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(lan);
        // The upload address is read from this preference, so the report goes to the test server's
        // upload path.
        PreferenceUtils.putString(app, ReportDeviceLogsActivity.PREF_LOG_UPLOAD_URL, server.url() + "/device_log_upload.php");
        StandInDevice camera = new StandInDevice("P2P-LOG-0501", "CAM000000501", "pw0501", false, 1_700_000_000_000L);
        // One recorded motion event gives the camera a log to compare with what the server
        // receives.
        camera.recordEvent(1_700_000_600_000L, 10, StandInDevice.RECORD_MOTION);
        ActivityController<ReportDeviceLogsActivity> screen = null;
        // The announcer on UDP 7998 and the device's HTTP service on port 20202 are closed when
        // the try block ends, before finally destroys the screen.
        try (DeviceLanAnnouncer lanReply = DeviceLanAnnouncer.start(camera, "127.0.0.1", 7998);
             DeviceApHttp web = DeviceApHttp.start(camera, "127.0.0.1", 20202)) {
            screen = Robolectric.buildActivity(ReportDeviceLogsActivity.class).setup();
            RecyclerView list = screen.get().findViewById(R.id.recyclerView);
            await(() -> list.getAdapter().getItemCount() > 1); // a header, then the cameras found
            // measure(0, 0) is UNSPECIFIED on both sides; the layout at 1000 by 2000 then gives
            // the rows their view holders.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            // Position 0 is the header, so position 1 is the first camera found.
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_device_report).performClick();
            BooleanSupplier reported = () -> server.deviceLog("CAM000000501") != null && ShadowToast.getLatestToast() != null;
            // Each await lasts about 10 s, and the loop stops once both the server has the log and
            // a toast is shown.
            for (int i = 0; i < 3 && !reported.getAsBoolean(); i++) await(reported); // once took over 10 s in a full run

            assertEquals(camera.log(), server.deviceLog("CAM000000501"));
            // The toast text is read from its custom view's xlui_toast_text.
            TextView said = ShadowToast.getLatestToast().getView().findViewById(com.module.appcommon.R.id.xlui_toast_text);
            assertEquals(app.getString(R.string.device_report_succeed), said.getText().toString());
        } finally {
            if (screen != null) screen.destroy(); // its search holds UDP 7998 until then
        }
    }

    @Test
    public void deviceLogReportAnsweredWithAWebPageSaysItFailed() throws Exception {
        DhcpInfo lan = new DhcpInfo();
        lan.ipAddress = 0x0100007F; // 127.0.0.1
        lan.netmask = 0x000000FF;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(lan);
        // the upload address answers an HTML page, not the upload's JSON
        PreferenceUtils.putString(app, ReportDeviceLogsActivity.PREF_LOG_UPLOAD_URL, server.url() + "/webview/upload");
        StandInDevice camera = new StandInDevice("P2P-LOG-0502", "CAM000000502", "pw0502", false, 1_700_000_000_000L);
        ActivityController<ReportDeviceLogsActivity> screen = null;
        try (DeviceLanAnnouncer lanReply = DeviceLanAnnouncer.start(camera, "127.0.0.1", 7998);
             DeviceApHttp web = DeviceApHttp.start(camera, "127.0.0.1", 20202)) {
            screen = Robolectric.buildActivity(ReportDeviceLogsActivity.class).setup();
            RecyclerView list = screen.get().findViewById(R.id.recyclerView);
            await(() -> list.getAdapter().getItemCount() > 1);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_device_report).performClick();
            // The same three-round wait as the success test, here for any toast.
            for (int i = 0; i < 3 && ShadowToast.getLatestToast() == null; i++) await(() -> ShadowToast.getLatestToast() != null);

            TextView said = ShadowToast.getLatestToast().getView().findViewById(com.module.appcommon.R.id.xlui_toast_text);
            // An HTML answer to the upload must produce the failure text.
            assertEquals(app.getString(R.string.device_report_failed), said.getText().toString());
        } finally {
            if (screen != null) screen.destroy();
        }
    }
}
