/*
 * Opens a car camera's live view through the rule's openLiveView with "Car" and "drwifi", after
 * LampRouteHelper.navigateToLamp, which each test calls before opening. The first test finds a
 * TGMapView inside the visible map container. The second buys a primary car service on the rule's
 * server before opening and waits for the remaining viewing time. The third grants microphone
 * access and waits for laid-out talk and map views and a connected camera. Then it long-presses
 * talk and waits for played samples on the device and a shown breathing light.
 */
package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tg.app.LampRouteHelper;
import com.tg.app.R;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.map.view.TGMapView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BoughtService;

/** A car camera's live screen shows the car's map under the video, and its talk button under the map. */
@RunWith(RobolectricTestRunner.class)
public class CarLiveFragmentTest {
    /**
     * The same SettingsDeviceRule as in the other tests; this one provides the server, the device
     * and openLiveView.
     */
    @Rule
    public final SettingsDeviceRule lamp = new SettingsDeviceRule();

    @Test
    public void carLiveShowsTheMap() throws Exception {

        LampRouteHelper.navigateToLamp(); // the map module, as the app's start registers it
        CameraViewActivity activity = lamp.openLiveView("Car", "drwifi");
        FrameLayout mapLayout = activity.findViewById(R.id.fl_map_container);
        assertEquals(View.VISIBLE, mapLayout.getVisibility());
        // find searches the map container's view tree for a TGMapView; the test needs one, not
        // just the container.
        assertNotNull(SettingsDeviceRule.find(mapLayout, TGMapView.class));
    }

    @Test
    public void primaryCarServiceShowsTheViewingTimeLeft() throws Exception {
        // The service is bought on the server before the live view opens, so it exists when the
        // screen starts.
        BoughtService.buy(lamp.server, SettingsDeviceRule.UUID, "car", 7, "primary");
        LampRouteHelper.navigateToLamp();
        CameraViewActivity activity = lamp.openLiveView("Car", "drwifi");
        TextView left = activity.findViewById(R.id.tv_camera_player_watch_time);
        SettingsDeviceRule.await("no viewing time shown", () -> left.isShown() && left.getText().length() > 0);
        // The exact English text is compared, so a changed string resource breaks this test.
        assertEquals("30 minutes of viewing left", left.getText().toString());
    }

    @Test
    public void holdingTheCarsTalkButtonPlaysTheMicrophoneOnTheCamera() throws Exception {
        // Granted on the application's shadow before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LampRouteHelper.navigateToLamp();
        CameraViewActivity activity = lamp.openLiveView("Car", "drwifi");
        View talk = activity.findViewById(R.id.btn_camera_live_speaking);
        View map = activity.findViewById(R.id.fl_map_container);
        // The long press is sent only once both views have a height and the camera reports
        // connected, so it does not hit a screen still laying out or connecting.
        SettingsDeviceRule.await("the map and the talk button have no height or no camera",
                () -> talk.isShown() && talk.getHeight() > 0 && map.getHeight() > 0 && activity.getCamera().isConnected());
        talk.performLongClick();
        // Waits on the device's count of played talk samples reaching 8000, not merely on the
        // press being accepted.
        SettingsDeviceRule.await("the camera played no talk", () -> lamp.device.talkSamplesPlayed() >= 8000);
        View light = activity.findViewById(R.id.camera_live_light_view);
        SettingsDeviceRule.await("no breathing light while talking", () -> light.isShown() && light.getHeight() > 0);
    }
}
