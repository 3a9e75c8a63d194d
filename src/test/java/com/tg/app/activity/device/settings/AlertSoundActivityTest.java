/*
 * Opens the alarm sound screen from the settings hub for a device the rule provides, then checks
 * on that device's settings that the switch, the chosen tone, the tone file and the preview state
 * reached the camera. Tone tests clear the app-wide cloud tone list first and wait until four
 * tones are loaded, then open the list screen and tap rows by position once their holders are
 * bound. Waits go through the rule's await, with a message used when the condition is not met.
 */
package com.tg.app.activity.device.settings;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tg.app.R;
import com.tg.app.helper.AlarmToneHelper;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Alarm sound: the switch starts from the camera's AlertSound setting and sets it (32824); the
 * tone list holds the server's tones in the formats the camera names (1052), and a chosen tone's
 * file goes to the camera (1054), whose preview its play button stops (1056).
 */
@RunWith(RobolectricTestRunner.class)
public class AlertSoundActivityTest {
    /**
     * The device starts with AlertSound=yes, which the switch shows as on, and with
     * ExtInstructions=alarmtone.
     */
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule("camera", "AlertSound=yes", "ExtInstructions=alarmtone");

    /**
     * The hub's buzzer row is tapped, and the started Intent is accepted only once its
     * DeviceSettingsInfo has buzzerOn 1; the screen is built from that Intent.
     */
    private AlertSoundActivity open() throws InterruptedException {
        return Robolectric.buildActivity(AlertSoundActivity.class, SettingsDeviceRule.fromHub(R.id.rl_settings_buzzer,
                started -> started.<DeviceSettingsInfo>getParcelableExtra("settings_ext_device_info").buzzerOn == 1)).setup().get();
    }

    @Test
    public void switchesAlarmSoundOff() throws Exception {
        AlertSoundActivity sound = open();
        assertTrue(sound.buzzerSwitch.isChecked());
        // The click goes to the inner switch view, the view that handles taps.
        sound.buzzerSwitch.findViewById(R.id.sw_settings_content).performClick();
        // alertSound turning 0 on the device shows the command reached the camera, not just that
        // the switch changed.
        SettingsDeviceRule.await("alarm sound not off in the camera", () -> rule.device.settings.alertSound == 0);
    }

    @Test
    public void sendsServerToneToCamera() throws Exception {
        // Starting from an empty list means the count of 4 waited for below comes only from this
        // test's load.
        AlarmToneHelper.getInstance().setCloudList(new ArrayList<>()); // the app's tone list lives as long as the app
        AlertSoundActivity sound = open();
        View toneRow = sound.findViewById(R.id.rl_settings_change_alert_sound);
        assertTrue("tone row hidden", toneRow.isShown());
        SettingsDeviceRule.await("server's tones not listed", () -> AlarmToneHelper.getInstance().getAllList().size() == 4);
        AlertSoundListActivity list = SettingsDeviceRule.tap(sound, R.id.rl_settings_change_alert_sound, AlertSoundListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView_alert_sound);
        SettingsDeviceRule.await("tones not shown", () -> rows.findViewHolderForAdapterPosition(2) != null);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The tone number the camera records matches the tapped row's position, 2.
        SettingsDeviceRule.await("tone not sent", () -> rule.device.settings.alarmTone == 2);
        // The file the camera got starts with a RIFF header, the start of a WAV file.
        assertEquals("RIFF", new String(rule.device.settings.toneFile, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(2, rule.device.settings.toneCodec);
        // Every source reports a 2000 ms length, so the phone's own player can prepare the tone's
        // url.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0)); // the phone plays the url too
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_alarm_item_play).performClick();
        // Tapping play on the row being previewed stops the camera's preview.
        SettingsDeviceRule.await("preview not stopped", () -> !rule.device.settings.tonePlaying);
    }

    @Test
    public void failedToneDownloadKeepsTheToneBefore() throws Exception {
        AlarmToneHelper.getInstance().setCloudList(new ArrayList<>());
        AlertSoundActivity sound = open();
        SettingsDeviceRule.await("server's tones not listed", () -> AlarmToneHelper.getInstance().getAllList().size() == 4);
        AlertSoundListActivity list = SettingsDeviceRule.tap(sound, R.id.rl_settings_change_alert_sound, AlertSoundListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView_alert_sound);
        SettingsDeviceRule.await("tones not shown", () -> rows.findViewHolderForAdapterPosition(2) != null);
        // Read before the url is broken, so it is the tone chosen before the failed tap.
        String before = AlarmToneHelper.getInstance().getSelectAlarmTone();
        // The first url of tone 2 is replaced after its row is shown; port 1 on the loopback
        // address takes no connection.
        AlarmToneHelper.getInstance().getAllList().get(2).getUrls().set(0, "http://127.0.0.1:1/tone.wav"); // the network fails

        rows.findViewHolderForAdapterPosition(2).itemView.performClick();

        SettingsDeviceRule.await("tone the camera never got still chosen", () -> before.equals(AlarmToneHelper.getInstance().getSelectAlarmTone()));
        // The camera's tone is still 0, so nothing was sent.
        assertEquals(0, rule.device.settings.alarmTone);
    }

    /**
     * The save button follows the text: enabled for "hi", disabled once only spaces are left.
     */
    @Test
    public void spokenAlertOfOnlySpacesCannotBeSaved() throws Exception {
        AlertSoundActivity sound = open();
        AlertSoundListActivity list = SettingsDeviceRule.tap(sound, R.id.rl_settings_change_alert_sound, AlertSoundListActivity.class);
        CustomAlertSoundActivity custom = SettingsDeviceRule.tap(list, R.id.tv_add_alert, CustomAlertSoundActivity.class);
        // Switches to the standard-voice tab, where the text box lives.
        custom.findViewById(R.id.tv_2).performClick();
        EditText text = custom.findViewById(R.id.et_text);
        View save = custom.findViewById(R.id.login);
        text.setText("hi");
        assertTrue(save.isEnabled());
        text.setText("   ");
        assertFalse("a blank alert could be saved", save.isEnabled());
    }

    @Test
    @Config(qualifiers = "zh-rCN") // the tabs show in Simplified Chinese only
    public void tabsOpenTheirOwnPanels() throws Exception {
        AlertSoundActivity sound = open();
        AlertSoundListActivity list = SettingsDeviceRule.tap(sound, R.id.rl_settings_change_alert_sound, AlertSoundListActivity.class);
        CustomAlertSoundActivity custom = SettingsDeviceRule.tap(list, R.id.tv_add_alert, CustomAlertSoundActivity.class);
        View personal = custom.findViewById(R.id.custom_view_personal), standard = custom.findViewById(R.id.custom_view_standard);
        custom.findViewById(R.id.tv_2).performClick(); // the standard voices
        assertTrue(standard.isShown());
        assertFalse(personal.isShown());
        custom.findViewById(R.id.tv_1).performClick(); // the recorder
        assertTrue(personal.isShown());
        assertFalse(standard.isShown());
    }

    /**
     * No assertion: the test passes if neither play click throws while the players refuse calls
     * made in the wrong state.
     */
    @Test
    public void previewsSecondToneWhileFirstLoads() throws Exception {
        AlarmToneHelper.getInstance().setCloudList(new ArrayList<>());
        AlertSoundActivity sound = open();
        SettingsDeviceRule.await("server's tones not listed", () -> AlarmToneHelper.getInstance().getAllList().size() == 4);
        AlertSoundListActivity list = SettingsDeviceRule.tap(sound, R.id.rl_settings_change_alert_sound, AlertSoundListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView_alert_sound);
        SettingsDeviceRule.await("tones not shown", () -> rows.findViewHolderForAdapterPosition(3) != null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // the phone's player refuses a call in the wrong state, as a real one does
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_alarm_item_play).performClick();
        // The second play comes straight after the first, while the first player is still loading.
        rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_alarm_item_play).performClick(); // before the first has loaded
    }
}
