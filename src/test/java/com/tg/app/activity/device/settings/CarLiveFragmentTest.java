package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.FrameLayout;

import com.tg.app.LampRouteHelper;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.map.view.TGMapView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A car camera's live screen shows the car's map under the video. */
@RunWith(RobolectricTestRunner.class)
public class CarLiveFragmentTest {
    @Rule
    public final SettingsDeviceRule lamp = new SettingsDeviceRule();

    @Test
    public void carLiveShowsTheMap() throws Exception {

        LampRouteHelper.navigateToLamp(); // the map module, as the app's start registers it
        CameraViewActivity activity = lamp.openLiveView("Car", "drwifi");
        FrameLayout mapLayout = activity.findViewById(R.id.fl_map_container);
        assertEquals(View.VISIBLE, mapLayout.getVisibility());
        assertNotNull(SettingsDeviceRule.find(mapLayout, TGMapView.class));
    }
}
