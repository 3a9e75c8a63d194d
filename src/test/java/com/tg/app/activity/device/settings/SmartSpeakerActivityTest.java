/*
 * Checks the settings hub's smart speaker row against the server. With no speaker linked the row
 * is hidden. After the server links one speaker, a freshly opened hub shows the row, and the row's
 * screen lists that speaker and opens its web page in the cloud service screen.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.device.DeviceSettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Smart speakers: a Wi-Fi camera linked to no speaker has no speaker row; once linked, the row
 * lists the speaker, whose page opens from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartSpeakerActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule("wifi");

    @Test
    public void listsTheLinkedSpeakers() throws Exception {
        DeviceSettingsActivity hub = SettingsDeviceRule.hub(SettingsDeviceRule.listed);
        // The row is hidden only once the hub has heard back about linked speakers, so the hiding
        // is awaited rather than checked at once.
        SettingsDeviceRule.await("speaker row without speakers", () -> hub.findViewById(R.id.rl_settings_smart_speaker).getVisibility() == View.GONE);
        assertFalse("hub closed", hub.isFinishing());

        StandInAccount.call(rule.server, "/stand-in/device/smart-speaker", "{\"uuid\":\"" + SettingsDeviceRule.UUID + "\",\"name\":\"Amazon Alexa\"}");
        // A second hub is opened because the first has already read an empty list; the new one
        // reads the list that now holds the linked speaker.
        DeviceSettingsActivity again = SettingsDeviceRule.hub(SettingsDeviceRule.listed);
        SmartSpeakerActivity speakers = SettingsDeviceRule.tap(again, R.id.rl_settings_smart_speaker, SmartSpeakerActivity.class);
        ListView list = speakers.findViewById(R.id.user_list);
        SettingsDeviceRule.await("speakers not read", () -> list.getAdapter().getCount() == 1);
        assertTrue(again.findViewById(R.id.rl_settings_smart_speaker).isShown());
        // The row view for position 0 is built from the adapter and passed with the click, as a
        // tap on the list would supply it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(speakers).getNextStartedActivity();
        assertEquals(CloudServiceActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("key_weburl"), page.getStringExtra("key_weburl").contains("/webview/smart-speaker/amazon-alexa"));
    }
}
