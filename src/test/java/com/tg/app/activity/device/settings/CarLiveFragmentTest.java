package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appbase.custom.base.DeviceFeatureSettings;
import com.appbase.custom.base.ServiceBought;
import com.brirolin.module.device.feature.DeviceFeature;
import com.brirolin.module.device.feature.DeviceFeatureObjectBox;
import com.brirolin.base.toolkit.AppContext;
import com.tg.app.LampRouteHelper;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.data.bean.DeviceItem;
import com.tg.map.view.TGMapView;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A car camera's live screen shows the car's map under the video. */
@RunWith(RobolectricTestRunner.class)
public class CarLiveFragmentTest {
    @Rule
    public final SettingsDeviceRule lamp = new SettingsDeviceRule();

    @Test
    public void carLiveShowsTheMap() throws Exception {

        AppContext.setApplication(RuntimeEnvironment.getApplication());
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        LampRouteHelper.navigateToLamp(); // the map module, as the app's start registers it
        DeviceItem item = new DeviceItem();
        item.uuid = SettingsDeviceRule.UUID;
        item.name = "Car";
        item.device_type = "drwifi";
        item.is_online = 1;
        item.server_bought = new ServiceBought();
        // what the app keeps of the lamp's features from an earlier connection
        DeviceFeatureObjectBox.init(RuntimeEnvironment.getApplication());
        DeviceFeatureSettings.DeviceFeatureSettingsResp resp = new DeviceFeatureSettings.DeviceFeatureSettingsResp();
        resp.uuid = SettingsDeviceRule.UUID;
        resp.feature = new HashMap<>(lamp.device.settings.features);
        DeviceFeature feature = DeviceFeature.newDeviceFeature(resp);
        feature.uuid = SettingsDeviceRule.UUID;
        DeviceFeatureObjectBox.getDeviceFeature().put(feature);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraViewActivity.class).putExtra("ext_device_info", item);
        CameraViewActivity activity = Robolectric.buildActivity(CameraViewActivity.class, intent).setup().get();
        FrameLayout mapLayout = activity.findViewById(R.id.fl_map_container);
        assertEquals(View.VISIBLE, mapLayout.getVisibility());
        assertNotNull(find(mapLayout, TGMapView.class));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
