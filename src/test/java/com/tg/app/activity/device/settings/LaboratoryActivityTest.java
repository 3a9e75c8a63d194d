package com.tg.app.activity.device.settings;

import android.view.View;
import android.widget.ListView;

import com.tg.app.R;
import com.tg.app.activity.device.DeviceSettingsActivity;
import com.tg.data.http.entity.LaboratoryInfoBean;
import com.zaldefen.view.SettingItemSwitchViewEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Laboratory: a Wi-Fi camera's page lists the server's trial features; one joined is still
 * joined when the page is reopened, and only a tap joins or quits one.
 */
@RunWith(RobolectricTestRunner.class)
public class LaboratoryActivityTest {
    @Rule
    public SettingsDeviceRule rule = new SettingsDeviceRule("wifi");

    @Test
    public void keepsAJoinedFeature() throws Exception {
        DeviceSettingsActivity hub = SettingsDeviceRule.hub(SettingsDeviceRule.listed);
        assertTrue(hub.findViewById(R.id.rl_settings_laboratory).isShown());
        ListView list = open(hub);
        SettingItemSwitchViewEx first = (SettingItemSwitchViewEx) list.getChildAt(0);
        assertFalse(first.isChecked());
        first.switchView.performClick();
        // the join goes out on its own thread: the page is reopened once the server has it
        String feature = ((LaboratoryInfoBean) list.getAdapter().getItem(0)).value;
        SettingsDeviceRule.await("join not sent", () -> Boolean.TRUE.equals(((Map<?, ?>) rule.ask("/app/laboratory/status")).get(feature)));

        Object joined = rule.ask("/app/laboratory/status");
        // reopening the page, with no tap, leaves the server's features as they were and shows them
        for (int visit = 0; visit < 3; visit++) {
            list = open(hub);
            assertEquals("visit " + visit, joined, rule.ask("/app/laboratory/status"));
            assertTrue(((LaboratoryInfoBean) list.getAdapter().getItem(0)).status);
        }
        ((SettingItemSwitchViewEx) list.getChildAt(0)).switchView.performClick();
        SettingsDeviceRule.await("quit not sent", () -> Boolean.FALSE.equals(((Map<?, ?>) rule.ask("/app/laboratory/status")).get(feature)));
        assertFalse(((LaboratoryInfoBean) open(hub).getAdapter().getItem(0)).status);
    }

    /** Opens the page from the hub and lays its list out once the features are read. */
    private static ListView open(DeviceSettingsActivity hub) throws InterruptedException {
        LaboratoryActivity lab = SettingsDeviceRule.tap(hub, R.id.rl_settings_laboratory, LaboratoryActivity.class);
        ListView list = lab.findViewById(R.id.double_light_list);
        SettingsDeviceRule.await("features not read", () -> list.getAdapter().getCount() > 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list;
    }
}
