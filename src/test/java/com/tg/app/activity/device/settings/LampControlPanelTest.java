package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.brirolin.feature.device.query.DeviceQuery;
import com.tg.data.bean.DeviceItem;
import com.tg.lamp.view.LampSittingView;
import com.tg.lamp.view.LampWifiView;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.TGTabSwitchView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.BoughtService;

/** The lamp's live screen: its light switch goes to the lamp as a light command, and brings its brightness slider; its sitting reminder (Simplified Chinese only) switches the lamp's. */
@RunWith(RobolectricTestRunner.class)
public class LampControlPanelTest {
    @Rule
    public final SettingsDeviceRule lamp = new SettingsDeviceRule("LampCamWifi", "AlertSound=yes"); // the reminder needs the lamp's buzzer

    @Test
    public void lightSwitchReachesTheLamp() throws Exception {
        CameraViewActivity activity = lamp.openLiveView("Desk", "LampCamWifi");
        LampWifiView panel = SettingsDeviceRule.find(activity.getWindow().getDecorView(), LampWifiView.class);
        assertNotNull(panel);
        SettingItemSwitchView light = panel.findViewById(R.id.lamp_wifi_light_state);
        assertFalse("the brightness slider shows with the light off", panel.findViewById(R.id.sb_single).isShown());
        light.switchView.performClick();
        assertTrue(panel.findViewById(R.id.sb_single).isShown());
        SettingsDeviceRule.await("light command", () -> lamp.device.settings.lightFlags != null);
        assertEquals(5, lamp.device.settings.lightFlags[2]);

        // one tab a page: the last tab opens the sitting page
        ViewGroup tabs = SettingsDeviceRule.find(activity.getWindow().getDecorView(), TGTabSwitchView.class).findViewById(R.id.ll_tab_content);
        ViewPager pages = (ViewPager) panel.getParent();
        tabs.getChildAt(2).performClick();
        assertEquals(2, pages.getCurrentItem());
        assertFalse("the reminder shows in English", SettingsDeviceRule.find(activity.getWindow().getDecorView(), LampSittingView.class).wifiLightState.isShown());
    }
    @Test
    @Config(qualifiers = "zh-rCN") // the reminder is offered in Simplified Chinese only
    public void sittingReminderIsTheLamps() throws Exception {
        // a lamp with its study service bought, as the device list hands it on
        BoughtService.buy(lamp.server, SettingsDeviceRule.UUID, "ai", 7, "");
        DeviceItem listed = DeviceQuery.INSTANCE.queryDeviceByUuid(SettingsDeviceRule.UUID).blockingFirst().content;
        CameraViewActivity activity = lamp.openLiveView(listed);
        LampSittingView sitting = sittingPage(activity);
        assertTrue("the reminder's switch does not show", sitting.wifiLightState.isShown());
        assertEquals(activity.getString(R.string.sitting_reminder_on), ((TextView) sitting.wifiLightState.findViewById(R.id.tv_item_text_name)).getText().toString());
        sitting.wifiLightState.switchView.performClick();
        SettingsDeviceRule.await("reminder not switched on", () -> lamp.device.settings.sittingOn == 1);
        activity.finish();

        // opened again, the live view asks the lamp (1154, sitting mode) and shows its reminder on
        CameraViewActivity again = lamp.openLiveView(listed);
        LampSittingView shown = sittingPage(again);
        SettingsDeviceRule.await("reminder not read", () -> shown.wifiLightState.isChecked());
        shown.wifiLightState.switchView.performClick();
        SettingsDeviceRule.await("reminder not switched off", () -> lamp.device.settings.sittingOn == 0);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void addSoundOpensTheLampsSoundList() throws Exception {
        // the live view of a lamp whose settings were never opened: the app keeps no settings record of it
        CameraViewActivity activity = lamp.openLiveView(DeviceQuery.INSTANCE.queryDeviceByUuid(SettingsDeviceRule.UUID).blockingFirst().content);
        LampSittingView sitting = sittingPage(activity);
        assertTrue(sitting.addText.isShown());
        sitting.addText.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertSoundListActivity.class.getName(), started.getComponent().getClassName());
        AlertSoundListActivity list = Robolectric.buildActivity(AlertSoundListActivity.class, started).setup().get();
        assertTrue(list.findViewById(R.id.recyclerView_alert_sound).isShown());
    }

    /** Opens the panel's last tab, the sitting page. */
    private static LampSittingView sittingPage(CameraViewActivity activity) {
        ((ViewGroup) SettingsDeviceRule.find(activity.getWindow().getDecorView(), TGTabSwitchView.class).findViewById(R.id.ll_tab_content)).getChildAt(2).performClick();
        return SettingsDeviceRule.find(activity.getWindow().getDecorView(), LampSittingView.class);
    }
}
