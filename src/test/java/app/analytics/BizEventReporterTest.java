/*
 * Robolectric test that BizEventReporter logs each event under its event id, with the value when
 * one is given, checked by reading the captured log lines.
 */
package app.analytics;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brirolin.core.trouble.shooting.logging.LogUploader;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BizEventReporterTest {

    @Test
    public void reportsEventsThroughUmeng() {
        Context context = RuntimeEnvironment.getApplication();
        // the log switch of the developer tools is on: the app's start keeps the console quiet otherwise
        LogUploader.INSTANCE.enableDebugMode(true);

        // Each AnalyticsEventNames constant must log as the id string matched below. For example,
        // appLogDirSizeKb with 512 logs as "eventId = App_Log_Dir_Size_KB , value = 512".
        BizEventReporter.reportEventValue(context, AnalyticsEventNames.appLogDirSizeKb, 512);
        BizEventReporter.reportEvent(context, AnalyticsEventNames.messageListAiAdClick);

        // anyMatch with contains lets other lines share the tag and allows extra text around the
        // match.
        assertTrue(ShadowLog.getLogsForTag("TG#AcmeBizEventReport").stream().anyMatch(
                l -> l.msg.contains("eventId = App_Log_Dir_Size_KB , value = 512")));
        assertTrue(ShadowLog.getLogsForTag("TG#AcmeBizEventReport").stream().anyMatch(
                l -> l.msg.contains("eventId = Message_List_No_Event_Super_AI_AD_Click")));
    }
}
